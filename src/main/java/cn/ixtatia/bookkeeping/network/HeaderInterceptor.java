package cn.ixtatia.bookkeeping.network;

import androidx.annotation.h0;

import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;

import i.c0;
import i.e0;
import i.s;
import i.w;
import i.y;

import java.io.IOException;

public class HeaderInterceptor implements w {

    public static final String APP_ID = "app_id";
    public static final String APP_VERSION = "app_version";
    public static final String UNION = "union";
    public static final String PLATFORM = "platform";
    public static final String DEVICE_ID = "device_id";

    @Override
    public e0 intercept(@h0 a_2 chain) throws IOException {
        c0 request = chain.o();
        if (request.e().equals("GET")) {
            return chain.a(request);
        } else if (request.a() instanceof y) {
            y body = (y) request.a();
            y.a_2 mb = new y.a_2().a(y.j_4);
            mb.a(APP_ID, PreferenceRepository.INSTANCE.getAppId());
            mb.a(APP_VERSION, PreferenceRepository.INSTANCE.getAppVersionCode());
            mb.a(UNION, "yyb");
            mb.a(PLATFORM, "Android");
            mb.a(DEVICE_ID, PreferenceRepository.INSTANCE.getDevicesId());

            if (body != null && body.b() != null) {
                for (y.b_2 part : body.b()) {
                    mb.a(part);
                }
            }
            c0 newRequest = request.f()
                    .a(request.h())
                    .a(request.c())
                    .a(request.e(), mb.a())
                    .a();
            return chain.a(newRequest);
        } else if (request.a() instanceof s) {
            s body = (s) request.a();
            s.a_2 mb = new s.a_2();
            mb.a(APP_ID, PreferenceRepository.INSTANCE.getAppId());
            mb.a(APP_VERSION, PreferenceRepository.INSTANCE.getAppVersionCode());
            mb.a(UNION, "yyb");
            mb.a(PLATFORM, "Android");
            mb.a(DEVICE_ID, PreferenceRepository.INSTANCE.getDevicesId());

            if (body != null) {
                for (int i = 0, size = body.a(); i < size; i++) {
                    mb.a(body.c(i), body.d(i));
                }
            }
            c0 newRequest = request.f()
                    .a(request.h())
                    .a(request.c())
                    .a(request.e(), mb.a())
                    .a();
            return chain.a(newRequest);
        } else {
            s.a_2 mb = new s.a_2();
            mb.a(APP_ID, PreferenceRepository.INSTANCE.getAppId());
            mb.a(APP_VERSION, PreferenceRepository.INSTANCE.getAppVersionCode());
            mb.a(UNION, "yyb");
            mb.a(PLATFORM, "Android");
            mb.a(DEVICE_ID, PreferenceRepository.INSTANCE.getDevicesId());

            c0 newRequest = request.f()
                    .a(request.h())
                    .a(request.c())
                    .a(request.e(), mb.a())
                    .a();
            return chain.a(newRequest);
        }


    }


}
