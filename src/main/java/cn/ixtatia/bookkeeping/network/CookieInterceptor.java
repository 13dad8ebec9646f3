/*
 * Attaches the stored cookie to every outgoing request, or strips any Cookie header when none is
 * stored. As the last interceptor in ClientManager, it sees the request after the common
 * parameters and signing are applied. Any failure is rethrown as an ApiException with code
 * "9999991".
 */
package cn.ixtatia.bookkeeping.network;

import android.text.TextUtils;

import cn.ixtatia.bookkeeping.data.source.local.PreferenceLocalDataSource;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

public class CookieInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) {
        try {
            Request.Builder request = chain.request().newBuilder();
            String cookie = PreferenceLocalDataSource.INSTANCE.getCookie();
            if (!TextUtils.isEmpty(cookie)) {
                request.addHeader("Cookie", cookie);
            }else {
                request.removeHeader("Cookie");
            }
            return chain.proceed(request.build());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ApiException("9999991", "网络不给力,请检查网络后重试");
        }
    }
}
