/*
 * Saves the session cookie from responses. It lets the request proceed first and then looks at the
 * Set-Cookie headers. Only the first header is checked, and it is stored only when it contains
 * "bkId". The response is always returned unchanged, and any exception is rethrown as an unchecked
 * ApiException.
 */
package cn.ixtatia.bookkeeping.network;

import android.text.TextUtils;

import cn.ixtatia.bookkeeping.data.source.local.PreferenceLocalDataSource;

import io.reactivex.subscribers.DisposableSubscriber;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import okhttp3.Response;
import okhttp3.Interceptor;

import java.util.List;

public class CookieSaveInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) {
        try {
            Response response = chain.proceed(chain.request());
            if (!response.headers("Set-Cookie").isEmpty()) {
                // A fresh buffer is used per response, so each save replaces the stored cookie
                // rather than appending to an earlier one. The stored value ends with ";".
                StringBuffer cookieBuffer = new StringBuffer();
                // Flowable.just with no scheduler runs synchronously, so the cookie is saved
                // before intercept returns.
                Flowable.just(response.headers("Set-Cookie")).map(new Function<List<String>, String>() {
                    @Override
                    public String apply(List<String> strings) {
                        // Later Set-Cookie headers are ignored. The isEmpty check above guarantees
                        // that index 0 exists.
                        return strings.toArray(new String[strings.size()])[0];
                    }
                }).subscribe(new DisposableSubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        if (!TextUtils.isEmpty(s) && s.contains("bkId")) {
                            cookieBuffer.append(s).append(";");
                            PreferenceLocalDataSource.INSTANCE.saveCookie(cookieBuffer.toString());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (t != null) {
                            t.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ApiException("9999991", "网络不给力,请检查网络后重试");
        }
    }
}
