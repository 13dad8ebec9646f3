package cn.ixtatia.bookkeeping.network;

import android.text.TextUtils;

import cn.ixtatia.bookkeeping.data.source.local.PreferenceLocalDataSource;

import f.a.g1.b_2;
import f.a.l_2;
import f.a.x0.o;

import i.e0;
import i.w;

import java.util.List;

public class CookieSaveInterceptor implements w {
    @Override
    public e0 intercept(a_2 chain) {
        try {
            e0 response = chain.a(chain.o());
            if (!response.c("Set-Cookie").isEmpty()) {
                StringBuffer cookieBuffer = new StringBuffer();
                l_2.m(response.c("Set-Cookie")).v(new o<List<String>, String>() {
                    @Override
                    public String apply(List<String> strings) {
                        return strings.toArray(new String[strings.size()])[0];
                    }
                }).a(new b_2<String>() {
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
