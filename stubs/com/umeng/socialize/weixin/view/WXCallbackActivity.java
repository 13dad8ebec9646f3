/*
 * Stand-in for the Umeng share SDK, for runs and tests here: base of the app's WeChat entry
 * activity. onCreate reads the auth response (SendAuth.Resp) from the intent's extras, as the
 * sign-in stand-in (UMShareAPI) writes it, and hands it to onResp; with no extras it just closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            onResp(new SendAuth.Resp(extras));
        } else {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * Empty here, so the activity stays open; the SDK's onResp forwards the response, then
     * finishes.
     */
    @Override
    public void onResp(BaseResp resp) {
    }
}
