package cn.ixtatia.bookkeeping.data;

import java.lang.reflect.Field;
import java.util.List;

import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;
import io.reactivex.processors.PublishProcessor;

/**
 * PreferenceRepository keeps its cache in static fields, which outlive each test's application:
 * tests forget it so that every read goes to the preferences again.
 */
public final class TestState {

    public static void forgetPreferenceCache() throws Exception {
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

    private static Field field(String name) throws Exception {
        Field field = PreferenceRepository.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
