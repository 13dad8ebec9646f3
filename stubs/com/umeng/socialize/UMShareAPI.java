/*
 * Stand-in for the Umeng share SDK, for runs and tests here: sign-in through a platform.
 * getPlatformInfo with WEIXIN does what WeChat would: it starts the app's
 * <package>.wxapi.WXEntryActivity by an explicit Intent whose extras are a SendAuth.Resp (errCode 0,
 * a fresh code) written with toBundle, then hands the listener a map with the same code under
 * "code" and under "_wxapi_sendauth_resp_token". Other platforms answer onError.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    /** The action reported to UMAuthListener for a user-info request. */
    private static final int ACTION_GET_INFO = 2;

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        if (platform != SHARE_MEDIA.WEIXIN) {
            listener.onError(platform, ACTION_GET_INFO,
                    new UnsupportedOperationException("sign-in stand-in: only WEIXIN"));
            return;
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = UUID.randomUUID().toString().replace("-", "");
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent();
        intent.setClassName(activity, activity.getPackageName() + ".wxapi.WXEntryActivity");
        intent.putExtras(extras);
        activity.startActivity(intent);

        Map<String, String> data = new HashMap<>();
        data.put("code", resp.code);
        data.put("_wxapi_sendauth_resp_token", resp.code);
        // Reported at once, not after sign-in finishes; the map holds just the code, where the
        // SDK's user-info map carries profile fields such as name and iconurl.
        listener.onComplete(platform, ACTION_GET_INFO, data);
    }

    /** Nothing is held, so nothing to release. */
    public void release() {
    }
}
