/*
 * Drives the app's cold start under Robolectric and checks where it ends up. launch() builds
 * LauncherActivity, waits for the dialog fragment tagged "agreement", clicks agree, and returns
 * the intent the launcher started before finishing. showMain() builds MainActivity from that
 * intent and waits until its ViewPager adapter holds four pages. Other test classes reuse both
 * static helpers, so launch() comes first and its intent must be passed to showMain(). Anything on
 * StandIn.SERVER, such as ad plans, has to be set before launch(), because the launcher reads it
 * while starting.
 */
package cn.ixtatia.bookkeeping.android.ui.main;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.Ui;
import cn.ixtatia.bookkeeping.android.ad.AdListFragment;
import cn.ixtatia.bookkeeping.android.home.HomeFragment;
import cn.ixtatia.bookkeeping.android.mine.MineFragment;
import cn.ixtatia.bookkeeping.android.ui.statistics.StatisticsFragment;
import cn.ixtatia.bookkeeping.android.ui.web.AdWebActivity;
import cn.ixtatia.bookkeeping.data.StandIn;
import cn.ixtatia.bookkeeping.data.bean.AdBean;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start as Android runs it: the application, then the launcher, then the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test and before any activity is built, so the requests the launcher
        // makes during setup() already reach StandIn.
        StandIn.pointApp();
    }

    /** Launches the app, agrees on first launch, and answers the intent that opens the main screen. */
    public static Intent launch() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The dialog may be added after setup() returns, so without this wait the lookup below
        // could return null.
        Ui.waitFor(() -> launcher.getSupportFragmentManager().findFragmentByTag("agreement") != null);
        DialogFragment agreement = (DialogFragment) launcher.getSupportFragmentManager().findFragmentByTag("agreement");
        // Agreeing is what lets the launcher move on; the declining test shows that tv_disagree
        // keeps the dialog up and starts nothing.
        agreement.getDialog().findViewById(R.id.tv_agree).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        Ui.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        // The launcher finishes itself once it hands over, so the returned intent is the only way
        // on to the main screen.
        assertTrue(launcher.isFinishing());
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call on
        // the same launcher would not see it again.
        return shadowOf(launcher).getNextStartedActivity();
    }

    public static MainActivity showMain(Intent intent) {
        // Building from the launcher's intent keeps its extras, such as main_ad, for MainActivity
        // to read during setup().
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ViewPager pager = main.get().findViewById(R.id.vpContent);
        // The tests index pages 0 to 3 only, so four is the count that makes every tab reachable.
        Ui.waitFor(() -> pager.getAdapter().getCount() == 4);
        return main.get();
    }

    @Test
    public void startReachesTheMainScreenWithItsFourTabs() {
        MainActivity main = showMain(launch());
        ViewPager pager = main.findViewById(R.id.vpContent);
        // Expected page classes in order; with no seek ads set, page 2 is SeekFragment, whereas
        // the ad test below finds AdListFragment there.
        Class<?>[] tabs = {HomeFragment.class, StatisticsFragment.class, cn.ixtatia.bookkeeping.android.ui.seek.SeekFragment.class, MineFragment.class};
        for (int i = 0; i < 4; i++) {
            assertEquals(tabs[i], ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass());
        }
        // The main screen opens on page 0, and its home button must show as selected to match.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.btHome).isSelected());
    }

    @Test
    public void decliningKeepsTheAgreementWithItsMessage() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Ui.waitFor(() -> launcher.getSupportFragmentManager().findFragmentByTag("agreement") != null);
        DialogFragment agreement = (DialogFragment) launcher.getSupportFragmentManager().findFragmentByTag("agreement");
        agreement.getDialog().findViewById(R.id.tv_disagree).performClick();
        // The toast is the only sign that declining was handled, so it is awaited before the
        // dialog and started activities are checked.
        Ui.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(agreement.getDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("需要同意后"));
        // Null here means declining never started the main screen.
        assertEquals(null, shadowOf(launcher).peekNextStartedActivity());
    }

    @Test
    public void configAndSeekAdsAreLoadedAndTheLaunchAdIsHandedOn() {
        // Plans are put on the server before launch(), so the launcher picks them up: the launch
        // ad has id 11 and the seek ad has id 22.
        StandIn.SERVER.setNeedUpload(true);
        StandIn.SERVER.setLaunchAd(StubServer.adPlan(1, "launch", 11, "a.png", "http://127.0.0.1/a"));
        StandIn.SERVER.setSeekAds(StubServer.adPlan(2, "seek", 22, "b.png", "http://127.0.0.1/b"));
        Intent intent = launch();
        // The launch ad travels to MainActivity as the serializable extra main_ad; id 11 is the
        // third argument given to adPlan above.
        assertEquals(Long.valueOf(11), ((AdBean) intent.getSerializableExtra("main_ad")).getId());

        MainActivity main = showMain(intent);
        // Setting up MainActivity with that extra immediately starts AdWebActivity for the ad.
        assertEquals(AdWebActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ViewPager pager = main.findViewById(R.id.vpContent);
        // With seek ads on the server, page 2 holds AdListFragment in place of SeekFragment.
        assertEquals(AdListFragment.class, ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(2).getClass());
    }
}
