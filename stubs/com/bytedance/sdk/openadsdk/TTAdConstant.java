/*
 * Stand-in for the ByteDance ad SDK, for runs and tests here: the constants the app reads.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {

    /** An ad that downloads an app when clicked. The stand-in's ad is never one. */
    int INTERACTION_TYPE_DOWNLOAD = 4;
}
