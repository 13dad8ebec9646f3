/*
 * Stand-in for the ByteDance ad SDK, for runs and tests here: one express ad. The stand-in's ad
 * (StubExpressAd) is a solid coloured placeholder view; render() reports success.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

public interface TTNativeExpressAd {

    void render();

    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback);

    void setDownloadListener(TTAppDownloadListener listener);

    int getInteractionType();

    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
