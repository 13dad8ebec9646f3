package cn.ixtatia.bookkeeping.data;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import cn.ixtatia.bookkeeping.data.bean.AdPlanBean;
import cn.ixtatia.bookkeeping.data.bean.AppConfigBean;
import cn.ixtatia.bookkeeping.data.bean.MessageBean;
import cn.ixtatia.bookkeeping.data.bean.UserInfoBean;
import cn.ixtatia.bookkeeping.data.source.AppRepository;
import cn.ixtatia.bookkeeping.data.source.BookRepository;
import stubserver.StubServer;

import static cn.ixtatia.bookkeeping.data.StandIn.SERVER;
import static cn.ixtatia.bookkeeping.data.StandIn.login;
import static cn.ixtatia.bookkeeping.data.StandIn.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class AppRepositoryTest {

    private final AppRepository app = AppRepository.INSTANCE;

    @Before
    public void setUp() throws Exception {
        StandIn.pointApp();
    }

    @Test
    public void getSmsIsSignedAndAccepted() {
        String mobile = StandIn.newMobile();
        assertEquals("0000", app.getSms(mobile).blockingFirst().getCode());
        assertNotNull(SERVER.lastCode(mobile));
    }

    @Test
    public void loginBySmsAnswersTheUserAndKeepsItsSession() {
        String mobile = StandIn.newMobile();
        UserInfoBean user = login(mobile);
        assertEquals("用户" + mobile.substring(7), user.getName());
        assertEquals(user.getDefaultBook(), ok(BookRepository.INSTANCE.getAllBook().blockingFirst()).get(0).getId());
    }

    @Test
    public void loginByWeixinAnswersTheUserAndKeepsItsSession() {
        UserInfoBean user = ok(app.loginByWeixin("wx-code").blockingFirst());
        assertEquals(user.getDefaultBook(), ok(BookRepository.INSTANCE.getAllBook().blockingFirst()).get(0).getId());
    }

    @Test
    public void editAvatarChangesTheUser() {
        UserInfoBean user = login();
        UserInfoBean edited = ok(app.editAvatar("a/1.png").blockingFirst());
        assertEquals("a/1.png", edited.getImgUrl());
        assertEquals(user.getId(), edited.getId());
    }

    @Test
    public void editNameChangesTheUser() {
        UserInfoBean user = login();
        assertEquals("Li Lei", ok(app.editName("Li Lei").blockingFirst()).getName());
        assertEquals("Li Lei", ok(BookRepository.INSTANCE.bookMemberList(user.getDefaultBook()).blockingFirst()).get(0).getName());
    }

    @Test
    public void editNameWithoutSessionAnswers2001() {
        assertEquals("2001", app.editName("x").blockingFirst().getCode());
    }

    @Test
    public void loadMessageHasPagesOfTwentyNewestFirst() {
        for (int i = 1; i <= 21; i++) {
            SERVER.addMessage("m" + i, "", "", i * 1000L);
        }
        List<MessageBean> first = ok(app.loadMessage(1).blockingFirst());
        assertEquals(20, first.size());
        assertEquals("m21", first.get(0).getContent());
        List<MessageBean> second = ok(app.loadMessage(2).blockingFirst());
        assertEquals("m1", second.get(0).getContent());
        assertEquals(1000L, second.get(0).getTime());
    }

    @Test
    public void loadResourceListsTheLogos() {
        SERVER.setResources("logo_a.png", "logo_b.png");
        assertEquals(Arrays.asList("logo_a.png", "logo_b.png"), ok(app.loadResource().blockingFirst()));
    }

    @Test
    public void getAppConfigCarriesSwitchAndLaunchAd() {
        SERVER.setNeedUpload(true);
        SERVER.setLaunchAd(StubServer.adPlan(5, "launch", 50, "l.png", "https://h5/l"));
        AppConfigBean config = ok(app.getAppConfig().blockingFirst());
        assertEquals("Y", config.getAppSwitch());
        assertEquals("launch", config.getAd().getName());
        assertEquals("l.png", config.getAd().getPlans().get(0).getPlanImage().getImage());
    }

    @Test
    public void getHomeAdAnswersThePlan() {
        SERVER.setHomeAd(StubServer.adPlan(7, "home", 70, "h.png", "https://h5/h"));
        AdPlanBean plan = ok(app.getHomeAd().blockingFirst());
        assertEquals(7, plan.getId());
        assertEquals("https://h5/h", plan.getPlans().get(0).getPlanH5());
    }

    @Test
    public void getSeekAdListsThePlansInOrder() {
        SERVER.setSeekAds(StubServer.adPlan(1, "s1", 10, "1.png", ""), StubServer.adPlan(2, "s2", 20, "2.png", ""));
        List<AdPlanBean> plans = ok(app.getSeekAd().blockingFirst());
        assertEquals("s1", plans.get(0).getName());
        assertEquals(Long.valueOf(20), plans.get(1).getPlans().get(0).getId());
    }

    @Test
    public void adReportReachesTheServer() throws Exception {
        app.adReport(3, 9090L);
        for (int i = 0; i < 200 && !reported(); i++) {
            Thread.sleep(10);
        }
        assertTrue(reported());
    }

    private static boolean reported() {
        return SERVER.adReports().stream().anyMatch(report -> report[0] == 3 && report[1] == 9090);
    }
}
