/*
 * Stand-in for the Umeng share SDK, for runs and tests here: a share to one platform. share()
 * shares nowhere: it reports onStart, then onResult, to the callback (if one is set).
 *
 * Test hook: ShareAction.lastShared() is the last ShareAction that shared (null before any), with
 * getPlatform() and getMedia() (a UMWeb or a UMImage); resetLastShared() clears it.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private static ShareAction lastShared;

    private Object media;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMWeb web) {
        this.media = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Both callbacks run before share() returns, onStart still seeing the previous lastShared();
     * the SDK reports the result later, after the user comes back from the other app.
     */
    public void share() {
        if (callback != null) {
            callback.onStart(platform);
        }
        lastShared = this;
        if (callback != null) {
            callback.onResult(platform);
        }
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public Object getMedia() {
        return media;
    }

    public static ShareAction lastShared() {
        return lastShared;
    }

    public static void resetLastShared() {
        lastShared = null;
    }
}
