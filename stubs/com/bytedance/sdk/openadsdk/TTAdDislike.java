/*
 * Stand-in for the ByteDance ad SDK, for runs and tests here: the "not interested" callback of an ad.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
