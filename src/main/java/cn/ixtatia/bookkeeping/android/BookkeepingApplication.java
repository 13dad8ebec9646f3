/*
 * Keeps a static handle to the running Application and sets up preferences and the ad SDK at
 * process start.
 */
package cn.ixtatia.bookkeeping.android;

import android.app.Application;

import cn.ixtatia.bookkeeping.app.AdSdkInitializer;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;

public class BookkeepingApplication extends Application {
    /**
     * Null until onCreate runs, so getInstance returns null if called earlier.
     */
    private static BookkeepingApplication instance;

    public static BookkeepingApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Every preference read needs the store, so it is built before anything else runs.
        PreferenceRepository.INSTANCE.buildPreferenceHelper(this);
        AdSdkInitializer.init(this);
    }
}
