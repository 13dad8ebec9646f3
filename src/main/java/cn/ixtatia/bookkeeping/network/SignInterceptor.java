package cn.ixtatia.bookkeeping.network;

import cn.ixtatia.bookkeeping.app.Md5Util;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;

import i.c0;
import i.d0;
import i.e0;
import i.s;
import i.w;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SignInterceptor implements w {

    public static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final ArrayList<String> APP_KEY_PATHS = new ArrayList<>();
    private static final ArrayList<String> USER_KEY_PATHS = new ArrayList<>();

    static {
        APP_KEY_PATHS.add("/api/v1/user/verification");
        APP_KEY_PATHS.add("/api/v1/user/login");
    }

    /**
     * 获取当前时间戳
     */
    public String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    @Override
    public e0 intercept(a_2 chain) throws IOException {
        c0 request = chain.o();
        if (request.e().equals("GET")) {
            return chain.a(request);
        } else {
            String path = request.h().c();
            d0 hd;
            if (APP_KEY_PATHS.contains(path)) {
                hd = signParams((s) request.a(), SIGN_KEY);
                c0 newRequest = request.f()
                        .a(request.h())
                        .a(request.c())
                        .a(request.e(), hd)
                        .a();
                return chain.a(newRequest);
            } else if (USER_KEY_PATHS.contains(path)) {
                hd = signParams((s) request.a(), PreferenceRepository.INSTANCE.getUserInfo().getPriKey());
                c0 newRequest = request.f()
                        .a(request.h())
                        .a(request.c())
                        .a(request.e(), hd)
                        .a();
                return chain.a(newRequest);
            } else {
                return chain.a(request);
            }
        }

    }


    public d0 signParams(s params, String serviceSecret) {
        if (params == null) {
            return null;
        }
        s.a_2 build = new s.a_2();

        Map<String, String> signParams = new HashMap<>();
        for (int i = 0, size = params.a(); i < size; i++) {
            signParams.put(params.a(i), params.b(i));
            build.a(params.a(i), params.b(i));
        }
        String currentTimestamp = currentTimestamp();
        signParams.put("timestamp", currentTimestamp);
        StringBuffer signBuffer = new StringBuffer();
        TreeMap<String, String> treeMap = new TreeMap<String, String>(new ParamKeyComparator());
        treeMap.putAll(signParams);
        for (Map.Entry<String, String> stringStringEntry : treeMap.entrySet()) {
            signBuffer.append(stringStringEntry.getKey());
            signBuffer.append("=");
            signBuffer.append(stringStringEntry.getValue());
            signBuffer.append("&");
        }
        signBuffer.append("key=");
        try {
            signBuffer.append(serviceSecret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        build.a("sign", Md5Util.md5(signBuffer.toString()));
        build.a("timestamp", currentTimestamp);
        return build.a();
    }

    class ParamKeyComparator implements Comparator<String> {

        @Override
        public int compare(String lhs, String rhs) {
            return lhs.compareTo(rhs);
        }
    }
}
