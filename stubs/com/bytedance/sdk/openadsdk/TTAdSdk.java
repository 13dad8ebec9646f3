/*
 * Stand-in for the ByteDance ad SDK, for runs and tests here: the SDK's entry point. init only
 * keeps the config; getAdManager answers the stand-in's manager whether or not init ran.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new StubAdManager();
    private static TTAdConfig config;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
