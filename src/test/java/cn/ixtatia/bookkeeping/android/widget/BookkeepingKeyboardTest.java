package cn.ixtatia.bookkeeping.android.widget;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.ui.bookkeeping.AddActivity;
import cn.ixtatia.bookkeeping.data.StandIn;
import cn.ixtatia.bookkeeping.data.source.BookRepository;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The entry screen's keypad, where sums can be typed.
 */
@RunWith(RobolectricTestRunner.class)
public class BookkeepingKeyboardTest {

    private static void keys(int... ids) {
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int id : ids) {
            windows.get(windows.size() - 1).findViewById(id).performClick();
        }
    }

    /** A lone "." works out as 0; a dismissal in the middle of a sum leaves the done key confirming. */
    @Test
    public void sumsWithALonePointWorkOutAndADismissalEndsTheSum() throws Exception {
        StandIn.pointApp();
        PreferenceRepository.INSTANCE.setUserInfo(StandIn.login());
        PreferenceRepository.INSTANCE.setUserBookList(StandIn.ok(BookRepository.INSTANCE.getAllBook().blockingFirst()));
        Activity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        TextView money = add.findViewById(R.id.tvMoney);

        money.performClick();
        keys(R.id.btPoint, R.id.btAdd, R.id.bt3, R.id.btDone);
        assertEquals("3", money.getText().toString());
        keys(R.id.btAdd, R.id.bt2);
        money.performClick();
        money.performClick();
        keys();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        assertEquals("确定", ((TextView) windows.get(windows.size() - 1).findViewById(R.id.btDone)).getText().toString());
    }
}
