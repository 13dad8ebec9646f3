/*
 * Stand-in for the ByteDance ad SDK, for runs and tests here: a loader that answers every
 * express-ad load, on the main thread, with one placeholder ad. Nothing is fetched.
 * Not part of the SDK's surface.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

class StubAdNative implements TTAdNative {
    private final Context context;

    StubAdNative(Context context) {
        this.context = context;
    }

    @Override
    public void loadBannerExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<TTNativeExpressAd> ads = new ArrayList<>();
                ads.add(new StubExpressAd(context, adSlot));
                // Always one ad and never onError here; the SDK's loader reports failed loads
                // through onError.
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }
}
