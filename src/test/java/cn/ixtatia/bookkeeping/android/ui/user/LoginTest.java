package cn.ixtatia.bookkeeping.android.ui.user;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.Ui;
import cn.ixtatia.bookkeeping.android.ui.web.AppWebActivity;
import cn.ixtatia.bookkeeping.android.widget.CountDownView;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.StandIn;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import cn.ixtatia.bookkeeping.data.source.AppRepository;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;
import cn.ixtatia.bookkeeping.wxapi.WXEntryActivity;
import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final List<Integer> posted = new ArrayList<>();
    private Disposable recording;
    private ActivityController<LoginActivity> controller;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        StandIn.pointApp();
        recording = RxBus.getInstance().observable().subscribe(o -> posted.add(((RxMessages) o).getType()));
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
    }

    @After
    public void tearDown() {
        recording.dispose();
        controller.destroy();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void smsLoginStoresTheUserAndBooksPostsLoginAndCloses() {
        String mobile = StandIn.newMobile();
        ((EditText) login.findViewById(R.id.etMobile)).setText(mobile);
        CountDownView countDown = login.findViewById(R.id.tvGetVerifyCode);
        countDown.performClick();
        countDown.performClick();
        Ui.waitFor(() -> !countDown.isEnabled());
        assertEquals(1, ShadowToast.shownToastCount());

        ((EditText) login.findViewById(R.id.etPassword)).setText(StandIn.SERVER.lastCode(mobile));
        login.findViewById(R.id.ivLogin).performClick();
        Ui.waitFor(login::isFinishing);
        assertEquals(text(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertEquals("用户" + mobile.substring(7), PreferenceRepository.INSTANCE.getUserInfo().getName());
        assertEquals(PreferenceRepository.INSTANCE.getUserInfo().getDefaultBook(), PreferenceRepository.INSTANCE.getUserBookList().get(0).getId());
        assertTrue(posted.contains(RxMessages.LOGIN));
    }

    @Test
    public void aLoginScreenRecreatedBeforeTheBooksArriveStillStoresThemAndPostsLogin() {
        String mobile = StandIn.newMobile();
        AppRepository.INSTANCE.getSms(mobile).blockingFirst();
        ((EditText) login.findViewById(R.id.etMobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.etPassword)).setText(StandIn.SERVER.lastCode(mobile));
        login.findViewById(R.id.ivLogin).performClick();
        Ui.waitFor(PreferenceRepository.INSTANCE::isLogin);
        controller.recreate();
        Ui.waitFor(() -> posted.contains(RxMessages.LOGIN));
        assertEquals(PreferenceRepository.INSTANCE.getUserInfo().getDefaultBook(), PreferenceRepository.INSTANCE.getUserBookList().get(0).getId());
    }

    @Test
    public void aBadMobileOrShortCodeIsRefusedWithItsMessage() {
        String mobile = "1390000";
        ((EditText) login.findViewById(R.id.etMobile)).setText(mobile);
        CountDownView countDown = login.findViewById(R.id.tvGetVerifyCode);
        countDown.start();
        countDown.performClick();
        assertEquals(text(R.string.mobile_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(countDown.isEnabled());
        login.findViewById(R.id.ivLogin).performClick();
        assertEquals(text(R.string.mobile_wrong), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.etMobile)).setText(StandIn.newMobile());
        ((EditText) login.findViewById(R.id.etPassword)).setText("123");
        login.findViewById(R.id.ivLogin).performClick();
        assertEquals(text(R.string.code_empty), ShadowToast.getTextOfLatestToast());
        assertNull(StandIn.SERVER.lastCode(mobile));
        assertFalse(login.isFinishing());
        assertFalse(PreferenceRepository.INSTANCE.isLogin());
    }

    @Test
    public void weChatSignInReachesWXEntryActivityAndLogsIn() {
        login.findViewById(R.id.ivWechatLgoin).performClick();
        Intent weChat = shadowOf(login).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), weChat.getComponent().getClassName());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, weChat).setup().get();
        assertTrue(entry.isFinishing());
        Ui.waitFor(login::isFinishing);
        assertTrue(posted.contains(RxMessages.WEIXIN_LOGIN));
        assertTrue(posted.contains(RxMessages.LOGIN));
        assertTrue(PreferenceRepository.INSTANCE.getUserInfo().getName().startsWith("微信用户"));
        assertEquals(1, PreferenceRepository.INSTANCE.getUserBookList().size());
    }

    @Test
    public void theAgreementLinksOpenTheirPages() {
        int[] links = {R.id.tvUserArg, R.id.tvUserPrivacy};
        String[] pages = {"/h5/agreement/user", "/h5/agreement/privacy"};
        for (int i = 0; i < 2; i++) {
            login.findViewById(links[i]).performClick();
            Intent web = shadowOf(login).getNextStartedActivity();
            assertEquals(AppWebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(pages[i], web.getStringExtra("url"));
        }
    }
}
