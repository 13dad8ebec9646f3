package cn.ixtatia.bookkeeping.data;

import java.lang.reflect.Field;
import java.util.List;

import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;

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

    private static Field field(String name) throws Exception {
        Field field = PreferenceRepository.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
