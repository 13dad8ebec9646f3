package cn.ixtatia.bookkeeping.network;

import cn.ixtatia.bookkeeping.AppConfig;

import i.z;

import java.util.concurrent.TimeUnit;

public enum ClientManager {
    INSTANCE;

    private final z client;

    ClientManager() {
        HeaderInterceptor headerInterceptor = new HeaderInterceptor();
        i.l0.a_2 interceptor = new i.l0.a_2();
        if (AppConfig.IS_FEATURE_ENABLED) {
            interceptor.a(i.l0.a_2.a_3.BODY);
        }
        client = new z.b_2().a(interceptor)
                .a(headerInterceptor)
                .a(new SignInterceptor())
                .a(new CookieSaveInterceptor())
                .a(new CookieInterceptor())
                .c(true)
                .d(Timeouts.CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .a();
    }

    public z getClient() {
        return client;
    }

}
