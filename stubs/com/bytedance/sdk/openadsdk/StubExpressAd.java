/*
 * Stand-in for the ByteDance ad SDK, for runs and tests here: an express ad whose view is a solid
 * coloured placeholder of the size the AdSlot asked for. render() reports success on the main
 * thread. It is never a download ad and is never disliked, so those listeners are not kept.
 * Not part of the SDK's surface.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

class StubExpressAd implements TTNativeExpressAd {
    /** An ad that opens a web page when clicked. */
    private static final int INTERACTION_TYPE_BROWSER = 2;
    private static final int PLACEHOLDER_COLOR = 0xFF90A4AE;

    private final View view;
    private final float widthDp;
    private final float heightDp;
    private ExpressAdInteractionListener listener;

    StubExpressAd(Context context, AdSlot slot) {
        widthDp = slot.expressViewWidth;
        heightDp = slot.expressViewHeight;
        float density = context.getResources().getDisplayMetrics().density;
        view = new View(context);
        view.setBackgroundColor(PLACEHOLDER_COLOR);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                widthDp > 0 ? (int) (widthDp * density) : ViewGroup.LayoutParams.MATCH_PARENT,
                heightDp > 0 ? (int) (heightDp * density) : ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void render() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Only onRenderSuccess is ever sent here; the SDK's ad also reports onAdShow
                    // when it is shown and onAdClicked on a tap.
                    listener.onRenderSuccess(view, widthDp, heightDp);
                }
            }
        });
    }

    @Override
    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    @Override
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    @Override
    public int getInteractionType() {
        return INTERACTION_TYPE_BROWSER;
    }
}
