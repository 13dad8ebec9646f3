package cn.ixtatia.bookkeeping.data;

import java.lang.reflect.Field;
import java.util.List;

import android.os.Looper;

import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;
import cn.ixtatia.bookkeeping.network.ClientManager;
import io.reactivex.processors.PublishProcessor;
import okhttp3.Dispatcher;

import static org.robolectric.Shadows.shadowOf;

/**
 * PreferenceRepository keeps its cache in static fields, which outlive each test's application:
 * tests forget it so that every read goes to the preferences again.
 */
public final class TestState {

    public static void forgetPreferenceCache() throws Exception {
        waitForBackgroundWork();
        for (String name : new String[]{"mUserInfo", "mSelectedBook", "mAppConfig"}) {
            field(name).set(null, null);
        }
        for (String name : new String[]{"mUserBookList", "mSeekList", "mSeekAdList"}) {
            ((List<?>) field(name).get(null)).clear();
        }
        field("mDevicesId").set(null, "");
        field("mRootImageUrl").set(null, "");
    }

    /**
     * RxBus is a singleton too: screens of earlier tests, never destroyed, would still answer its
     * messages (with this test's session). Each test gets a bus of its own.
     */
    public static void forgetBusSubscribers() throws Exception {
        Field bus = RxBus.class.getDeclaredField("bus");
        bus.setAccessible(true);
        bus.set(RxBus.getInstance(), PublishProcessor.create().toSerialized());
    }

    /**
     * The application loads the preferences on a new thread when it starts, and every write goes
     * to one too; and screens of earlier tests may still have requests out, whose answers reach
     * them on the main looper. A test starts once all of that is done, so none of it lands in the
     * middle of it (an earlier user's book list, say, selecting that user's book).
     */
    private static void waitForBackgroundWork() throws InterruptedException {
        Dispatcher requests = ClientManager.INSTANCE.getClient().dispatcher();
        for (int quiet = 0, i = 0; quiet < 3 && i < 500; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = requests.runningCallsCount() > 0
                    || Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("RxNewThreadScheduler"));
            quiet = busy ? 0 : quiet + 1;
        }
    }

    private static Field field(String name) throws Exception {
        Field field = PreferenceRepository.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
