/*
 * Stand-in for the ByteDance ad SDK, for runs and tests here: the ad manager, which makes the
 * loader of ads. Written from the app's calls; no ad is fetched from anywhere.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {

    TTAdNative createAdNative(Context context);
}
