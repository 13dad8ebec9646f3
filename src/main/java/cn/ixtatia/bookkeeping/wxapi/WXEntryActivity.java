/*
 * Receives WeChat SDK callbacks. Every response is treated as an auth result: it is copied into a
 * Bundle and posted on RxBus as a WEIXIN_LOGIN message. When the cast or the copy throws, the
 * message carries a null bundle instead. The activity finishes after every response, and requests
 * are only logged.
 */
package cn.ixtatia.bookkeeping.wxapi;

import android.os.Bundle;

import cn.ixtatia.base.util.LogUtil;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXEntryActivity extends WXCallbackActivity {

    @Override
    public void onResp(BaseResp resp) {
        try {
            // A response that is not a SendAuth.Resp fails this cast and takes the null-bundle
            // path.
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            Bundle bundle = new Bundle();
            authResp.toBundle(bundle);
            RxBus.getInstance().post(new RxMessages(RxMessages.WEIXIN_LOGIN, bundle));
        } catch (Exception ex) {
            RxBus.getInstance().post(new RxMessages(RxMessages.WEIXIN_LOGIN, null));
        } finally {
            // Running in finally closes the activity whether or not the bundle was built.
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        LogUtil.log("weixin:" + req.toString());
    }

}
