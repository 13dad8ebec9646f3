/*
 * Makes a device id as a random version-4 UUID string of 36 characters.
 */
package cn.ixtatia.bookkeeping.app;

import java.util.UUID;

public class DeviceIdUtils {

    /**
     * A new random id on every call; PreferenceRepository stores the first one, so it stays the
     * same for the install.
     */
    public static String getDeviceId() {
        return UUID.randomUUID().toString();
    }
}
