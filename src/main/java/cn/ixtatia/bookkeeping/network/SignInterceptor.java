/*
 * Signs the form body of non-GET requests whose encoded path is in one of two lists. Paths in
 * APP_KEY_PATHS use the fixed SIGN_KEY, paths in USER_KEY_PATHS use the private key from the
 * stored user info, and all others pass untouched. Signing copies the fields, adds a timestamp,
 * sorts them by name and joins them as "name=value&", followed by "key=" and the secret. The MD5
 * of that string is then added as "sign", along with the timestamp.
 */
package cn.ixtatia.bookkeeping.network;

import cn.ixtatia.bookkeeping.app.Md5Util;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.Interceptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SignInterceptor implements Interceptor {

    public static final String SIGN_KEY = "YOUR_SIGN_KEY";
    /**
     * Paths must match request.url().encodedPath() exactly, including the leading slash.
     */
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
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.method().equals("GET")) {
            return chain.proceed(request);
        } else {
            String path = request.url().encodedPath();
            RequestBody signedBody;
            if (APP_KEY_PATHS.contains(path)) {
                // By this point HeaderInterceptor has already added the common fields to the form,
                // so they are covered by the signature.
                signedBody = signParams((FormBody) request.body(), SIGN_KEY);
                Request newRequest = request.newBuilder()
                        .url(request.url())
                        .headers(request.headers())
                        .method(request.method(), signedBody)
                        .build();
                return chain.proceed(newRequest);
            } else if (USER_KEY_PATHS.contains(path)) {
                signedBody = signParams((FormBody) request.body(), PreferenceRepository.INSTANCE.getUserInfo().getPriKey());
                Request newRequest = request.newBuilder()
                        .url(request.url())
                        .headers(request.headers())
                        .method(request.method(), signedBody)
                        .build();
                return chain.proceed(newRequest);
            } else {
                return chain.proceed(request);
            }
        }

    }


    /**
     * Returns null for a null body. Example: fields b=2 and a=1 at timestamp T with secret S give
     * "a=1&b=2&timestamp=T&key=S", whose MD5 becomes sign. The new body keeps b and a in their
     * original order, followed by sign and timestamp.
     */
    public RequestBody signParams(FormBody params, String serviceSecret) {
        if (params == null) {
            return null;
        }
        FormBody.Builder build = new FormBody.Builder();

        // Encoded names and values are used, so the signed string holds the encoded text. The
        // HashMap keeps only the last value for a repeated name, while the builder keeps every
        // occurrence.
        Map<String, String> signParams = new HashMap<>();
        for (int i = 0, size = params.size(); i < size; i++) {
            signParams.put(params.encodedName(i), params.encodedValue(i));
            build.add(params.encodedName(i), params.encodedValue(i));
        }
        // One timestamp value is used both in the signed string and in the body field, so the two
        // always match.
        String currentTimestamp = currentTimestamp();
        signParams.put("timestamp", currentTimestamp);
        StringBuffer signBuffer = new StringBuffer();
        // Keys sort by String.compareTo, which is case-sensitive ordinal order, so uppercase names
        // come before lowercase ones.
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
        build.add("sign", Md5Util.md5(signBuffer.toString()));
        build.add("timestamp", currentTimestamp);
        return build.build();
    }

    class ParamKeyComparator implements Comparator<String> {

        @Override
        public int compare(String lhs, String rhs) {
            return lhs.compareTo(rhs);
        }
    }
}
