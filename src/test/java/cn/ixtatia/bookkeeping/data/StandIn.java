package cn.ixtatia.bookkeeping.data;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;

import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import cn.ixtatia.bookkeeping.app.OssManager;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingBean;
import cn.ixtatia.bookkeeping.data.bean.UserInfoBean;
import cn.ixtatia.bookkeeping.data.source.AppRepository;
import cn.ixtatia.bookkeeping.data.source.BookRepository;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/**
 * The server stand-in for the repository tests: one per JVM, since RetrofitManager keeps the base
 * URL it reads first. Each test calls pointApp() before any repository call.
 */
public final class StandIn {

    public static final StubServer SERVER = start();
    private static final String BUCKET = "bookkeeping";
    private static int mobiles;

    private static StubServer start() {
        try {
            return new StubServer().start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Forgets PreferenceRepository's cache and points the app at the stand-in: root_url, the map
     * service, and the object store (OssManager's endpoint, read once) with the image root on it.
     * The stand-in's app config starts plain: ads off, no launch, home or seek ads.
     */
    public static void pointApp() throws Exception {
        TestState.forgetPreferenceCache();
        TestState.forgetBusSubscribers();
        SERVER.setNeedUpload(false);
        SERVER.setLaunchAd(null);
        SERVER.setHomeAd(null);
        SERVER.setSeekAds();
        PreferenceRepository.INSTANCE.setRootUrl(SERVER.url());
        PreferenceRepository.INSTANCE.setMapUrl(SERVER.url());
        PreferenceRepository.INSTANCE.setRootImageUrl(SERVER.url() + BUCKET + "/");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(OssManager.KEY_ENDPOINT, SERVER.url()).putString(OssManager.KEY_BUCKET, BUCKET).apply();
    }

    /** Runs the step with the stand-in stopped, so every request fails, then starts it again. */
    public static void whileDown(Runnable step) throws IOException {
        int port = SERVER.port();
        SERVER.stop();
        try {
            step.run();
        } finally {
            SERVER.start(port);
        }
    }

    /** A mobile no other test uses. */
    public static synchronized String newMobile() {
        return String.format("139%08d", ++mobiles);
    }

    /** Logs a new user in by SMS through the app, which stores the bkId cookie. */
    public static UserInfoBean login() {
        return login(newMobile());
    }

    public static UserInfoBean login(String mobile) {
        AppRepository.INSTANCE.getSms(mobile).blockingFirst();
        return ok(AppRepository.INSTANCE.loginBySms(mobile, SERVER.lastCode(mobile)).blockingFirst());
    }

    /** The data of a "0000" answer. */
    public static <T> T ok(BaseResponse<T> response) {
        if (!"0000".equals(response.getCode())) {
            throw new AssertionError(response.getCode() + " " + response.getMsg());
        }
        return response.getData();
    }

    /** Noon of the day, in ms, in the zone both the tests and the stand-in count days in. */
    public static long at(int year, int month, int day) {
        return LocalDate.of(year, month, day).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    public static void assertMoney(String expected, BigDecimal actual) {
        assertEquals(expected, actual.stripTrailingZeros().toPlainString());
    }

    /** The id of the book's category of that type ("income"/"outcome") at that place in its list. */
    public static long category(long bookId, String type, int index) {
        return ok(BookRepository.INSTANCE.loadCategory(bookId, type).blockingFirst()).get(index).getId();
    }

    /** Adds an entry with no place, note or images. */
    public static BookkeepingBean addEntry(long bookId, long categoryId, String money, long time) {
        return ok(BookRepository.INSTANCE.addBookkeeping(bookId, categoryId, money, String.valueOf(time), "", "", "", "").blockingFirst());
    }
}
