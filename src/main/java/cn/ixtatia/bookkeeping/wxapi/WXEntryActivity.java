package cn.ixtatia.bookkeeping.wxapi;

import android.os.Bundle;

import cn.ixtatia.base.util.LogUtil;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;

import com.umeng.socialize.i.a.a_2;

import d.l.h.a.b_2;
import d.l.h.a.c_2;
import d.l.h.a.j_2;

public class WXEntryActivity extends a_2 {

    @Override
    public void a(c_2 resp) {
        try {
            // If anything fails, including this cast, message 96 is still posted but with a null
            // bundle, so subscribers must handle null.
            j_2 baseResp = (j_2) resp;
            Bundle bundle = new Bundle();
            baseResp.a(bundle);
            RxBus.getInstance().post(new RxMessages(96, bundle));
        } catch (Exception ex) {
            RxBus.getInstance().post(new RxMessages(96, null));
        } finally {
            // This runs in every case, so the activity always closes after a response.
            finish();
        }
    }

    @Override
    public void a(b_2 req) {
        // Requests are only logged.
        LogUtil.log("weixin:" + req.toString());
    }

}
