/*
 * Stand-in for the ByteDance ad SDK, for runs and tests here: the manager behind TTAdManager.
 * Not part of the SDK's surface.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

class StubAdManager implements TTAdManager {

    @Override
    public TTAdNative createAdNative(Context context) {
        return new StubAdNative(context);
    }
}
