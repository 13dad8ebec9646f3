/*
 * Stand-in for the ByteDance ad SDK, for runs and tests here: the ad loader. The stand-in's loader
 * (StubAdNative) answers every express-ad load with one placeholder ad.
 */
package com.bytedance.sdk.openadsdk;

import java.util.List;

public interface TTAdNative {

    void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener);

    interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}
