package cn.ixtatia.bookkeeping.network;

import android.text.TextUtils;

import cn.ixtatia.bookkeeping.data.source.local.PreferenceLocalDataSource;

import i.c0;
import i.e0;
import i.w;

public class CookieInterceptor implements w {
    @Override
    public e0 intercept(a_2 chain) {
        try {
            c0.a_2 request = chain.o().f();
            String cookie = PreferenceLocalDataSource.INSTANCE.getCookie();
            if (!TextUtils.isEmpty(cookie)) {
                request.a("Cookie", cookie);
            }else {
                request.a("Cookie");
            }
            return chain.a(request.a());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ApiException("9999991", "网络不给力,请检查网络后重试");
        }
    }
}
