/*
 * Builds the single OkHttpClient shared by all requests when the enum is first used. Interceptors
 * run in the order they are added: logging, host mapping, common parameters, signing, cookie
 * saving, then cookie attaching. Because of this order, the common parameters are added before the
 * body is signed.
 */
package cn.ixtatia.bookkeeping.network;

import cn.ixtatia.bookkeeping.AppConfig;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

public enum ClientManager {
    INSTANCE;

    private final OkHttpClient client;

    ClientManager() {
        HeaderInterceptor headerInterceptor = new HeaderInterceptor();
        okhttp3.logging.HttpLoggingInterceptor interceptor = new okhttp3.logging.HttpLoggingInterceptor();
        // Without this flag the logging interceptor keeps its default level, which logs nothing.
        if (AppConfig.LOG_HTTP_BODY) {
            interceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
        }
        client = new OkHttpClient.Builder().addInterceptor(interceptor)
                .addInterceptor(new MapHostInterceptor())
                .addInterceptor(headerInterceptor)
                .addInterceptor(new SignInterceptor())
                .addInterceptor(new CookieSaveInterceptor())
                .addInterceptor(new CookieInterceptor())
                .retryOnConnectionFailure(true)
                .readTimeout(Timeouts.CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .build();
    }

    public OkHttpClient getClient() {
        return client;
    }

}
