package cn.ixtatia.bookkeeping.android.widget;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.Ui;
import cn.ixtatia.bookkeeping.android.ui.bookkeeping.AddActivity;
import cn.ixtatia.bookkeeping.data.StandIn;
import cn.ixtatia.bookkeeping.data.source.BookRepository;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;

import static org.junit.Assert.assertEquals;

/**
 * The entry screen's keypad, where sums can be typed.
 */
@RunWith(RobolectricTestRunner.class)
public class BookkeepingKeyboardTest {

    /** A lone "." works out as 0, in either operand; a dismissal in the middle of a sum leaves the done key confirming. */
    @Test
    public void sumsWithALonePointWorkOutAndADismissalEndsTheSum() throws Exception {
        StandIn.pointApp();
        PreferenceRepository.INSTANCE.setUserInfo(StandIn.login());
        PreferenceRepository.INSTANCE.setUserBookList(StandIn.ok(BookRepository.INSTANCE.getAllBook().blockingFirst()));
        Activity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        TextView money = add.findViewById(R.id.tvMoney);

        money.performClick();
        Ui.keys(R.id.btPoint, R.id.btAdd, R.id.bt3, R.id.btDone);
        assertEquals("3", money.getText().toString());
        Ui.keys(R.id.btAdd, R.id.btPoint, R.id.btAdd, R.id.btPoint, R.id.bt5, R.id.btDel, R.id.btDone);
        assertEquals("3", money.getText().toString());
        Ui.keys(R.id.btAdd, R.id.bt2);
        money.performClick();
        money.performClick();
        assertEquals("确定", ((TextView) Ui.top().findViewById(R.id.btDone)).getText().toString());
    }
}
