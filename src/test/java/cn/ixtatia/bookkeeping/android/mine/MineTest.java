/*
 * Tests the Mine tab of the main screen. The header is checked as it follows login and logout
 * messages, and the list rows for sharing, rating, settings and wishes are checked for what they
 * open. Each test builds its preconditions (a user, seek ads, a saved wish) before or during
 * showMine, then posts the RxBus messages the app itself would send. Started screens are read one
 * at a time from the main activity. A SoundPool shadow counts plays so the sound setting can be
 * checked through the bar's add button.
 */
package cn.ixtatia.bookkeeping.android.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.Ui;
import cn.ixtatia.bookkeeping.android.ui.book.MyBooksActivity;
import cn.ixtatia.bookkeeping.android.ui.calendar.CalendarActivity;
import cn.ixtatia.bookkeeping.android.ui.main.MainActivity;
import cn.ixtatia.bookkeeping.android.ui.main.StartTest;
import cn.ixtatia.bookkeeping.android.ui.message.MessageActivity;
import cn.ixtatia.bookkeeping.android.ui.seek.AddSeekActivity;
import cn.ixtatia.bookkeeping.android.ui.setting.SettingActivity;
import cn.ixtatia.bookkeeping.android.ui.user.UserInfoActivity;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.StandIn;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import cn.ixtatia.bookkeeping.data.bean.SeekBean;
import cn.ixtatia.bookkeeping.data.bean.UserInfoBean;
import cn.ixtatia.bookkeeping.data.source.BookRepository;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Mine tab of the main screen, and the settings it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    private MainActivity main;
    private MineFragment fragment;
    private View mine;

    @Before
    public void setUp() throws Exception {
        StandIn.pointApp();
    }

    private void showMine() {
        main = StartTest.showMain(StartTest.launch());
        main.findViewById(R.id.btMine).performClick();
        // Mine is page 3. The code relies on getItem returning the attached fragment whose view it
        // waits for.
        fragment = (MineFragment) ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.vpContent)).getAdapter()).getItem(3);
        // isShown also requires every ancestor to be visible, so the wait ends only once the tab
        // has really switched.
        Ui.waitFor(() -> fragment.getView() != null && fragment.getView().isShown());
        mine = fragment.getView();
    }

    private String text(int id) {
        return ((TextView) mine.findViewById(id)).getText().toString();
    }

    private ViewGroup row(int index) {
        return (ViewGroup) ((ViewGroup) mine.findViewById(R.id.llItems)).getChildAt(index);
    }

    private String started() {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void headerFollowsLoginAndLogoutAndOpensProfileAndShortcuts() throws Exception {
        showMine();
        assertEquals("未登录", text(R.id.tvUserName));
        // The drawable's resource id shows which avatar image is displayed: the placeholder while
        // logged out.
        assertEquals(R.drawable.user_01img02, shadowOf(((ImageView) mine.findViewById(R.id.sdvUserAvatar)).getDrawable()).getCreatedFromResId());

        UserInfoBean user = StandIn.login();
        // The user and the book list are stored the way a login does, and then LOGIN is posted so
        // the fragment reads them again.
        PreferenceRepository.INSTANCE.setUserInfo(user);
        PreferenceRepository.INSTANCE.setUserBookList(StandIn.ok(BookRepository.INSTANCE.getAllBook().blockingFirst()));
        RxBus.getInstance().post(new RxMessages(RxMessages.LOGIN));
        Ui.waitFor(() -> text(R.id.tvUserName).equals(user.getName()));
        assertEquals(R.drawable.user_01img01, shadowOf(((ImageView) mine.findViewById(R.id.sdvUserAvatar)).getDrawable()).getCreatedFromResId());

        int[] clicks = {R.id.sdvUserAvatar, R.id.tvUserName, R.id.vMyBook, R.id.vMyMessage, R.id.vBookDetail};
        Class<?>[] screens = {UserInfoActivity.class, UserInfoActivity.class, MyBooksActivity.class, MessageActivity.class, CalendarActivity.class};
        // The arrays are paired by index: each click must start the screen at the same position.
        for (int i = 0; i < clicks.length; i++) {
            mine.findViewById(clicks[i]).performClick();
            assertEquals(screens[i].getName(), started());
        }

        // The preferences are cleared before LOGIN_OUT is posted, so the header reads the
        // logged-out state.
        PreferenceRepository.INSTANCE.loginOut();
        RxBus.getInstance().post(new RxMessages(RxMessages.LOGIN_OUT));
        Ui.waitFor(() -> text(R.id.tvUserName).equals("未登录"));
    }

    @Test
    public void rowsShareAfterTheStoragePermissionRateInTheMarketAndOpenSettings() {
        // The recorded share is cleared, so a share left from an earlier test cannot satisfy the
        // checks below.
        ShareAction.resetLastShared();
        showMine();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) mine.findViewById(R.id.llItems)).getChildCount(); i++) {
            titles.add(((TextView) row(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        // Without seek ads the list has only these three rows, and the wish list stays hidden.
        assertEquals("[分享给好友, 给个好评, 设置]", titles.toString());
        assertEquals(View.GONE, mine.findViewById(R.id.rvSeekList).getVisibility());

        row(0).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The share row asks for more than one permission, and storage is the second one.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[1]);
        // The result is fed back as if the user granted both permissions, which lets the invite
        // dialog open.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Ui.waitFor(() -> fragment.getChildFragmentManager().findFragmentByTag("invite") != null);
        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("invite");
        // The ivPyq button shares to the WeChat moments platform.
        dialog.getDialog().findViewById(R.id.ivPyq).performClick();
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.lastShared().getPlatform());
        assertEquals("记账", ((UMWeb) ShareAction.lastShared().getMedia()).getTitle());

        row(1).performClick();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The rating row opens the market page for the app's own package.
        assertEquals("market://details?id=cn.ixtatia.bookkeeping", market.getDataString());

        row(2).performClick();
        assertEquals(SettingActivity.class.getName(), started());
    }

    @Test
    public void withAdsTheWishRowCountsTheWishesAndListsThem() {
        StandIn.SERVER.setNeedUpload(true);
        // With a seek ad in place, a fourth row for wishes appears.
        StandIn.SERVER.setSeekAds(StubServer.adPlan(3, "seek", 33, "c.png", "http://127.0.0.1/c"));
        showMine();
        assertEquals("我的心愿", ((TextView) row(3).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("还没有 “存钱愿望” 哦，点击添加？", ((TextView) row(3).findViewById(R.id.tvContent)).getText().toString());

        // what AddSeekActivity does when a wish is saved
        SeekBean seek = new SeekBean();
        seek.setName("bike");
        seek.setTotal(new BigDecimal("800"));
        PreferenceRepository.INSTANCE.addSeek(seek);
        RxBus.getInstance().post(new RxMessages(RxMessages.SEEK_CHANGE));
        Ui.waitFor(() -> ((TextView) row(3).findViewById(R.id.tvContent)).getText().toString().equals("有 1 个存钱心愿了，继续努力！"));
        assertEquals(1, ((RecyclerView) mine.findViewById(R.id.rvSeekList)).getAdapter().getItemCount());

        row(3).performClick();
        assertEquals(AddSeekActivity.class.getName(), started());
    }

    @Test
    public void withAdsAWishOnTheMineTabTakesDeposits() {
        StandIn.SERVER.setNeedUpload(true);
        StandIn.SERVER.setSeekAds(StubServer.adPlan(3, "seek", 33, "c.png", "http://127.0.0.1/c"));
        SeekBean seek = new SeekBean();
        seek.setName("bike");
        seek.setTotal(new BigDecimal("800"));
        // The wish is saved before the tab is shown, so the first render already lists it.
        PreferenceRepository.INSTANCE.addSeek(seek);
        showMine();
        RecyclerView wishes = mine.findViewById(R.id.rvSeekList);
        Ui.waitFor(() -> wishes.getChildCount() == 1);

        wishes.getChildAt(0).performClick();
        // The keys are pressed on the popup keypad that the wish opens: 5 and then Done. The row
        // then shows saved money over the total, "5/800".
        Ui.keys(R.id.bt5, R.id.btDone);
        Ui.waitFor(() -> ((TextView) wishes.getChildAt(0).findViewById(R.id.tvMoney)).getText().toString().equals("5/800"));
        StandIn.assertMoney("5", PreferenceRepository.INSTANCE.getSeekList().get(0).getMoney());
    }

    /** Counts SoundPool plays (Robolectric's own SoundPool shadow records none on API 35). */
    @Implements(SoundPool.class)
    public static class CountedSoundPool extends org.robolectric.shadows.ShadowSoundPool {
        /**
         * This static counter is set back to 0 right before each counted click.
         */
        static int plays;

        @Implementation
        protected int play(int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate) {
            plays++;
            // A nonzero return stands for a started stream, since SoundPool.play returns 0 when it
            // fails.
            return 1;
        }
    }

    @Test
    @Config(shadows = CountedSoundPool.class)
    public void theSoundSettingSilencesTheAddButton() {
        showMine();
        row(2).performClick();
        // The settings screen is built from the intent the settings row started, so it shares the
        // app's preferences.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        CompoundButton sound = settings.findViewById(R.id.swSound);
        // The switch is clicked only when it is on, so sound ends up off whatever its starting
        // state.
        if (sound.isChecked()) {
            sound.performClick();
        }
        assertFalse(PreferenceRepository.INSTANCE.getSound());
        // the bar's add button (the seek page holds another btAdd)
        View add = ((ViewGroup) main.findViewById(R.id.btMine).getParent()).findViewById(R.id.btAdd);
        CountedSoundPool.plays = 0;
        add.performClick();
        assertEquals(0, CountedSoundPool.plays);
        // Sound is turned back on, so the next add click must make exactly one play.
        sound.performClick();
        add.performClick();
        assertEquals(1, CountedSoundPool.plays);
    }
}
