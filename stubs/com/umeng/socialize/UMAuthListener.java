/*
 * Stand-in for the Umeng share SDK, for runs and tests here: the result of a sign-in (see
 * UMShareAPI.getPlatformInfo).
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {
    void onStart(SHARE_MEDIA platform);

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable throwable);

    void onCancel(SHARE_MEDIA platform, int action);
}
