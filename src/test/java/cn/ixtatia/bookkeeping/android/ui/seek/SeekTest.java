/*
 * Exercises tab 2 of the main screen, reached through StartTest.launch() and showMain(). With no
 * seek ads the tab is SeekFragment: its add button opens AddSeekActivity, and its list takes
 * deposits through an on-screen keypad. With seek ads it shows a help dialog first and then lists
 * the ads. The helpers move between screens as the app does: seekTab() clicks btSeek and waits for
 * page 2's fragment to resume, next() builds whatever activity the previous one started from its
 * intent, and texts() gathers the text under a view through Ui. Saved wishes are read back through
 * PreferenceRepository and through the string stored by PreferenceLocalDataSource.
 */
package cn.ixtatia.bookkeeping.android.ui.seek;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.contrarywind.view.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.Ui;
import cn.ixtatia.bookkeeping.android.home.HomePresenter;
import cn.ixtatia.bookkeeping.android.ui.main.MainActivity;
import cn.ixtatia.bookkeeping.android.ui.main.StartTest;
import cn.ixtatia.bookkeeping.android.ui.web.AdWebActivity;
import cn.ixtatia.bookkeeping.data.StandIn;
import cn.ixtatia.bookkeeping.data.bean.SeekBean;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;
import cn.ixtatia.bookkeeping.data.source.local.PreferenceLocalDataSource;
import cn.ixtatia.bookkeeping.json.JsonUtils;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tab 2: the wish list with its add screen and deposits, or the seek ads.
 */
@RunWith(RobolectricTestRunner.class)
public class SeekTest {

    @Before
    public void setUp() throws Exception {
        StandIn.pointApp();
    }

    /** The main screen on tab 2; answers the tab's fragment once its view is there. */
    private static Fragment seekTab(MainActivity main) {
        main.findViewById(R.id.btSeek).performClick();
        // getItem(2) must return the same fragment the pager shows; the wait below only succeeds
        // on that instance.
        Fragment tab = ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.vpContent)).getAdapter()).getItem(2);
        // Waiting for both the view and the resumed state lets callers query views and child
        // fragments as soon as this returns.
        Ui.waitFor(() -> tab.getView() != null && tab.isResumed());
        return tab;
    }

    private static List<String> texts(View view) {
        return Ui.texts(view, new ArrayList<>());
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails on the class name first, rather than building an activity the test did not expect.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the started intent carries its extras into the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void aWishAddedWithItsAmountLogoAndDateIsListed() throws Exception {
        MainActivity main = StartTest.showMain(StartTest.launch());
        Fragment tab = seekTab(main);
        assertEquals(SeekFragment.class, tab.getClass());
        tab.getView().findViewById(R.id.btAdd).performClick();
        AddSeekActivity add = next(main, AddSeekActivity.class);

        ((EditText) add.findViewById(R.id.etName)).setText("Bike");
        add.findViewById(R.id.vMoney).performClick();
        // Taps the app's keypad digits 1, 2, 0, 0, which the money field shows as 1200.
        Ui.keys(R.id.bt1, R.id.bt2, R.id.bt0, R.id.bt0);
        assertEquals("1200", ((TextView) add.findViewById(R.id.tvMoney)).getText().toString());

        // Set before opening the logo picker, so its list loads these three names as three rows.
        StandIn.SERVER.setResources("logo_01.png", "logo_02.png", "logo_03.png");
        add.findViewById(R.id.ivMore).performClick();
        SeekLogoActivity logos = next(add, SeekLogoActivity.class);
        Ui.waitFor(() -> logos.findViewById(R.id.rvCategoryList) != null
                && ((RecyclerView) logos.findViewById(R.id.rvCategoryList)).getChildCount() == 3);
        ((RecyclerView) logos.findViewById(R.id.rvCategoryList)).getChildAt(2).performClick();
        assertTrue(logos.isFinishing());
        // Idling the main looper lets the finished picker's result reach AddSeekActivity before
        // the date is changed.
        shadowOf(Looper.getMainLooper()).idle();

        add.findViewById(R.id.vTimeTopPadding).performClick();
        ViewGroup picker = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The first wheel is the year; moving it on by one makes the date start with the current
        // year plus 1 and a dash, as checked below.
        WheelView years = Ui.wheels(picker, new ArrayList<>()).get(0);
        years.setCurrentItem(years.getCurrentItem() + 1);
        // Confirms the picker by clicking its button by text, so the chosen date is written to
        // tvTime.
        Ui.clickText(picker, "确定");
        String date = ((TextView) add.findViewById(R.id.tvTime)).getText().toString();
        assertTrue(date.startsWith((Calendar.getInstance().get(Calendar.YEAR) + 1) + "-"));

        add.findViewById(R.id.btSave).performClick();
        assertEquals("许愿成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        SeekBean seek = PreferenceRepository.INSTANCE.getSeekList().get(0);
        assertEquals("Bike", seek.getName());
        assertEquals("logo_03.png", seek.getLogo());
        // The stored time, formatted with HomePresenter.DATE_FORMAT, must equal the text tvTime
        // showed, so the date survives the round trip.
        assertEquals(date, HomePresenter.DATE_FORMAT.format(new Date(seek.getTime())));
        // Storage and the tab list update asynchronously, so each is awaited on its own.
        Ui.waitFor(() -> PreferenceLocalDataSource.INSTANCE.getKeySeek().contains("Bike"));
        Ui.waitFor(() -> texts(tab.getView()).contains("Bike"));
        // A new wish shows nothing saved yet out of its 1200.
        assertTrue(texts(tab.getView()).contains("0/1200"));
    }

    @Test
    public void aWishWithoutNameOrAmountIsRefused() {
        // Built without an intent; save checks the name first and then the amount, and each
        // refusal leaves the screen open with nothing stored.
        AddSeekActivity add = Robolectric.buildActivity(AddSeekActivity.class).setup().get();
        add.findViewById(R.id.btSave).performClick();
        assertEquals("心愿名称不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.etName)).setText("Bike");
        add.findViewById(R.id.btSave).performClick();
        assertEquals("请输入存钱金额！", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertTrue(PreferenceRepository.INSTANCE.getSeekList().isEmpty());
    }

    /** Sums with lone "." operands work out; after a dismissal mid-sum the done key confirms again. */
    @Test
    public void depositsRaiseWhatTheWishHolds() throws Exception {
        SeekBean wish = new SeekBean();
        wish.setName("Bike");
        wish.setTotal(new BigDecimal(100));
        wish.setLogo("001_fef08e.png");
        wish.setTime(System.currentTimeMillis());
        // Stored before the main screen is built, so the tab lists this one wish on its first
        // load.
        PreferenceRepository.INSTANCE.addSeek(wish);
        MainActivity main = StartTest.showMain(StartTest.launch());
        RecyclerView list = seekTab(main).getView().findViewById(R.id.rvSeekList);
        Ui.waitFor(() -> list.getChildCount() == 1);

        list.getChildAt(0).performClick();
        // Keys ". + . + 5": each lone point counts as zero, so the sum is 5; while an operator is
        // pending, the done key shows "=" instead of its confirm text.
        Ui.keys(R.id.btPoint, R.id.btAdd, R.id.btPoint, R.id.btAdd, R.id.bt5);
        assertEquals("=", ((TextView) Ui.top().findViewById(R.id.btDone)).getText().toString());
        // The first press evaluates the sum to 5, and the second confirms it as the deposit.
        Ui.keys(R.id.btDone, R.id.btDone);
        Ui.waitFor(() -> texts(list).contains("5/100"));
        Ui.waitFor(() -> PreferenceLocalDataSource.INSTANCE.getKeySeek().contains("money"));
        // Parses the stored JSON to check that the money persisted for the wish is 5.
        StandIn.assertMoney("5", JsonUtils.parseList(PreferenceLocalDataSource.INSTANCE.getKeySeek(), SeekBean.class).get(0).getMoney());

        list.getChildAt(0).performClick();
        // Leaves "5 + 3" pending, then dismisses the keypad with a back press before it is
        // evaluated.
        Ui.keys(R.id.bt5, R.id.btAdd, R.id.bt3);
        View keyboard = Ui.top();
        // Sends both down and up events, as a real back press would.
        keyboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        keyboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // The looper was idled first, so the dismissal has finished and the keypad is detached.
        assertFalse(keyboard.isAttachedToWindow());
        list.getChildAt(0).performClick();
        // The reopened keypad shows its confirm text rather than "=", so the pending operator was
        // dropped; confirming raises the total by 5, to 10/100.
        assertEquals("确定", ((TextView) Ui.top().findViewById(R.id.btDone)).getText().toString());
        Ui.keys(R.id.btDone);
        Ui.waitFor(() -> texts(list).contains("10/100"));
    }

    @Test
    public void theSeekAdsAreListedAndOpenOnceTheHelpIsClosed() {
        StandIn.SERVER.setSeekAds(StubServer.adPlan(2, "seek", 22, "b.png", "http://127.0.0.1/b"));
        Intent intent = StartTest.launch();
        MainActivity main = StartTest.showMain(intent);
        Fragment tab = seekTab(main);
        // The help dialog is added under the tag seek_help on the first visit.
        Ui.waitFor(() -> tab.getChildFragmentManager().findFragmentByTag("seek_help") != null);
        DialogFragment help = (DialogFragment) tab.getChildFragmentManager().findFragmentByTag("seek_help");
        Ui.waitFor(() -> help.getDialog() != null && help.getDialog().isShowing());
        help.getDialog().findViewById(R.id.tvConfirm).performClick();
        // The ads are checked only after the help is gone, as the test name requires.
        Ui.waitFor(() -> !help.isAdded());

        RecyclerView ads = tab.getView().findViewById(R.id.rvAdList);
        Ui.waitFor(() -> ads.getChildCount() == 1);
        assertTrue(texts(ads).contains("seek"));
        // Counts the reports before the click, so only the report the click adds is examined.
        int reports = StandIn.SERVER.adReports().size();
        ads.getChildAt(0).performClick();
        assertEquals(AdWebActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Ui.waitFor(() -> StandIn.SERVER.adReports().size() == reports + 1);
        // The report's second value is the ad id 22 given to adPlan above.
        assertArrayEquals(new long[]{1, 22}, StandIn.SERVER.adReports().get(reports));

        // A second main screen built from the same intent must not show the help again once it has
        // been closed.
        Fragment again = seekTab(StartTest.showMain(intent));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(again.getChildFragmentManager().findFragmentByTag("seek_help"));
    }
}
