/*
 * Checks MainActivity's tabs, add button, exit on back, ad dialog, clipboard invites and RxBus
 * messages. setUp points the app at StandIn. Each test then opens the main screen through
 * StartTest, either as a full controller or with StartTest.showMain. Login state and books are
 * kept in the PreferenceRepository singleton, which logIn fills the way the app does. Exits go
 * through System.exit, so assertExits installs a SecurityManager that turns exit into an exception
 * the test can assert on, and it puts the old manager back afterwards.
 */
package cn.ixtatia.bookkeeping.android.ui.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;

import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.Ui;
import cn.ixtatia.bookkeeping.android.ui.bookkeeping.AddActivity;
import cn.ixtatia.bookkeeping.android.ui.user.LoginActivity;
import cn.ixtatia.bookkeeping.android.widget.dialog.AdDialog;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.StandIn;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import cn.ixtatia.bookkeeping.data.bean.UserInfoBean;
import cn.ixtatia.bookkeeping.data.source.BookRepository;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;

import static cn.ixtatia.bookkeeping.data.StandIn.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's jobs, on the screen the start opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The same singleton the screen reads, so values set here before launch are what it sees.
     */
    private final PreferenceRepository prefs = PreferenceRepository.INSTANCE;

    @Before
    public void setUp() throws Exception {
        StandIn.pointApp();
    }

    /** Logs a new user in and stores the user and the user's books the way the app does. */
    public static UserInfoBean logIn() {
        // StandIn.login makes a new user each time, so a test that calls it twice holds two
        // different users.
        UserInfoBean user = StandIn.login();
        PreferenceRepository.INSTANCE.setUserInfo(user);
        // The stored book list is what getSelectedBook and the screen read, so it is filled before
        // any launch.
        PreferenceRepository.INSTANCE.setUserBookList(ok(BookRepository.INSTANCE.getAllBook().blockingFirst()));
        return user;
    }

    private static boolean back(MainActivity main) {
        // The key goes through dispatchKeyEvent, and its return value tells whether the screen
        // handled it.
        return main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static DialogFragment dialog(MainActivity main, String tag) {
        // Dialogs are shown asynchronously, so the fragment is awaited by tag before it is cast.
        Ui.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The bar's add button (the seek tab has a button of the same id). */
    private static void add(MainActivity main) {
        ((View) main.findViewById(R.id.btHome).getParent()).findViewById(R.id.btAdd).performClick();
    }

    private static String started(MainActivity main) {
        // Consumes the next recorded start, so each call reads a different Intent.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    /** Runs the step with System.exit blocked, and checks that it tried to exit. */
    private static void assertExits(org.junit.function.ThrowingRunnable step) {
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, so only exit is blocked and the manager can still be
        // replaced in the finally block.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status is put in the message. The exception leaves System.exit, so the
                // process keeps running.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertThrows(SecurityException.class, step);
        } finally {
            // The old manager is restored even when the assertion fails, so later tests are not
            // affected.
            System.setSecurityManager(before);
        }
    }

    @Test
    public void theBottomButtonsSwitchTabsAndTheTabSurvivesRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, StartTest.launch()).setup();
        MainActivity main = controller.get();
        ViewPager pager = main.findViewById(R.id.vpContent);
        Ui.waitFor(() -> pager.getAdapter().getCount() == 4);
        int[] buttons = {R.id.btStatistics, R.id.btSeek, R.id.btMine, R.id.btHome};
        // Clicking buttons[i] must show pager tab tabs[i], so btHome, clicked last, returns to tab
        // 0.
        int[] tabs = {1, 2, 3, 0};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(tabs[i], pager.getCurrentItem());
            assertTrue(main.findViewById(buttons[i]).isSelected());
            // (i + 3) % 4 is the button clicked just before, so the check proves its selection was
            // cleared; for i = 0 that is btHome.
            assertFalse(main.findViewById(buttons[(i + 3) % 4]).isSelected());
        }

        main.findViewById(R.id.btMine).performClick();
        // Recreating after choosing Mine must restore tab 3 and its selected button.
        MainActivity again = controller.recreate().get();
        ViewPager restored = again.findViewById(R.id.vpContent);
        Ui.waitFor(() -> restored.getAdapter().getCount() == 4);
        assertEquals(3, restored.getCurrentItem());
        assertTrue(again.findViewById(R.id.btMine).isSelected());
    }

    @Test
    public void addPlaysTheClickSoundWhenSoundIsOnAndOpensAdd() {
        logIn();
        prefs.setSound(true);
        MainActivity main = StartTest.showMain(StartTest.launch());
        add(main);
        // soundPool is read by reflection, and its shadow records which resources were played.
        SoundPool sounds = ReflectionHelpers.getField(main, "soundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.s_01));
        // When logged in, add opens AddActivity.
        assertEquals(AddActivity.class.getName(), started(main));
    }

    @Test
    public void addLoggedOutWithSoundOffOpensLoginSilently() {
        prefs.setSound(false);
        MainActivity main = StartTest.showMain(StartTest.launch());
        add(main);
        SoundPool sounds = ReflectionHelpers.getField(main, "soundPool");
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.s_01));
        // Logged out, add opens LoginActivity instead, and with sound off nothing is played.
        assertEquals(LoginActivity.class.getName(), started(main));
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = StartTest.showMain(StartTest.launch());
        back(main);
        // The first back only shows a toast and keeps the screen open.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // The second back calls System.exit, which assertExits catches, and the screen is
        // finishing.
        assertExits(() -> back(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void withAdsOnBackShowsTheExitAdDialog() {
        // With setNeedUpload set on StandIn.SERVER, back shows the "ad" dialog in place of the
        // toast.
        StandIn.SERVER.setNeedUpload(true);
        MainActivity main = StartTest.showMain(StartTest.launch());
        back(main);
        AdDialog ad = (AdDialog) dialog(main, "ad");
        assertTrue(ad.getDialog().isShowing());
        // The dialog's container holds exactly one child view.
        assertEquals(1, ((ViewGroup) ad.getDialog().findViewById(R.id.container)).getChildCount());
        assertFalse(main.isFinishing());
        ad.getDialog().findViewById(R.id.tvConfirm).performClick();
        // The confirm click queues the exit on the main looper, so it happens only when the looper
        // idles.
        assertExits(() -> shadowOf(Looper.getMainLooper()).idle());
        assertTrue(main.isFinishing());
    }

    /** Shown without a view of its own, the ad dialog loads a banner. */
    @Test
    public void theAdDialogWithoutAViewLoadsABanner() {
        MainActivity main = StartTest.showMain(StartTest.launch());
        // Made with newInstance and no view, the dialog must fill its container by itself, which
        // the wait below checks.
        AdDialog.newInstance().show(main.getSupportFragmentManager(), "banner");
        AdDialog ad = (AdDialog) dialog(main, "banner");
        Ui.waitFor(() -> ((ViewGroup) ad.getDialog().findViewById(R.id.container)).getChildCount() == 1);
    }

    private static void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The invite is read from the clipboard's primary clip when the main screen opens.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    @Test
    public void aClipboardInviteOpensTheInviteAndJoiningSelectsTheBook() {
        // The first user owns the shared book and makes its invite. logIn below then switches to a
        // second user who joins it.
        StandIn.login();
        long shared = ok(BookRepository.INSTANCE.createBook("logo_02.png", "Trip", 1, "Y", "300").blockingFirst()).getId();
        // The invite code sits between two ￥ signs with other text around it, so the code is cut
        // out of the text.
        copy("join me ￥" + ok(BookRepository.INSTANCE.inviteCreate(shared).blockingFirst()) + "￥ now");
        logIn();
        MainActivity main = StartTest.showMain(StartTest.launch());

        dialog(main, "info").getDialog().findViewById(R.id.tvJoin).performClick();
        // Joining reloads the stored book list, now the user's own book plus the shared one, and
        // selects the shared book.
        Ui.waitFor(() -> prefs.getUserBookList().size() == 2);
        assertEquals(shared, prefs.getSelectedBook().getId());
        assertEquals("成功加入：《Trip》", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joiningABookOneIsInShowsTheServersMessage() {
        UserInfoBean user = logIn();
        // The invite is for the user's own book, so joining fails.
        copy("￥" + ok(BookRepository.INSTANCE.inviteCreate(user.getDefaultBook()).blockingFirst()) + "￥");
        MainActivity main = StartTest.showMain(StartTest.launch());

        dialog(main, "info").getDialog().findViewById(R.id.tvJoin).performClick();
        TextView message = dialog(main, "error").getDialog().findViewById(R.id.ivTitle);
        // The server's error text is shown as is in the "error" dialog.
        assertEquals("you are already a member of this book", message.getText().toString());
        // A failed join keeps the default book selected.
        assertEquals(user.getDefaultBook(), prefs.getSelectedBook().getId());
    }

    @Test
    public void anInviteAnsweredAfterTheUserLeftShowsOnReturn() {
        UserInfoBean user = logIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, StartTest.launch()).setup();
        controller.pause();
        copy("￥" + ok(BookRepository.INSTANCE.inviteCreate(user.getDefaultBook()).blockingFirst()) + "￥");
        // the lookup goes out on resume, and its answer comes once the state is saved
        controller.resume().pause().saveInstanceState(new Bundle()).stop();
        // The "info" dialog fragment is already added while the screen is stopped.
        DialogFragment invite = dialog(controller.get(), "info");
        controller.start().resume();
        // Once the screen starts and resumes again, the dialog is showing.
        assertTrue(invite.getDialog().isShowing());
    }

    @Test
    public void message23LogsOutAndCloses() {
        logIn();
        MainActivity main = StartTest.showMain(StartTest.launch());
        // AUTO_LOGIN_OUT clears the login and finishes the screen.
        RxBus.getInstance().post(new RxMessages(RxMessages.AUTO_LOGIN_OUT));
        Ui.waitFor(main::isFinishing);
        assertFalse(prefs.isLogin());
    }

    @Test
    public void message53ReloadsTheBookList() {
        logIn();
        MainActivity main = StartTest.showMain(StartTest.launch());
        // A second book is created behind the screen's back, so the stored list still holds one
        // until the message arrives.
        ok(BookRepository.INSTANCE.createBook("logo_02.png", "Trip", 1, "N", "300").blockingFirst());
        RxBus.getInstance().post(new RxMessages(RxMessages.BOOK_NEED_RELOAD));
        // BOOK_NEED_RELOAD fetches the book list again into the preferences, and the screen stays
        // open.
        Ui.waitFor(() -> prefs.getUserBookList().size() == 2);
        assertFalse(main.isFinishing());
    }
}
