/*
 * Builds the ad SDK's config with APP_ID and starts TTAdSdk with it; callers then reach the SDK's
 * manager through getAdManager().
 */
package cn.ixtatia.bookkeeping.app;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Starts the ad SDK once and hands out its manager.
 */
public class AdSdkInitializer {

    private static final String APP_ID = "YOUR_AD_APP_ID";

    public static void init(Context context) {
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(APP_ID)
                .build());
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }
}
