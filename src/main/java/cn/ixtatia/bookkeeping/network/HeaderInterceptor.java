/*
 * Adds five common fields to the body of every non-GET request: app id, version code, union,
 * platform and device id. The body type decides how. Multipart and form bodies are rebuilt with
 * the common fields first, and any other body is replaced by a form holding only those fields. GET
 * requests pass through untouched, so the fields never reach query strings. This runs before
 * SignInterceptor in ClientManager, so the added fields are part of the signed form.
 */
package cn.ixtatia.bookkeeping.network;

import androidx.annotation.NonNull;

import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;

import java.io.IOException;

public class HeaderInterceptor implements Interceptor {

    /**
     * Form field names for the common values. SignInterceptor sees them as ordinary parameters.
     */
    public static final String APP_ID = "app_id";
    public static final String APP_VERSION = "app_version";
    public static final String UNION = "union";
    public static final String PLATFORM = "platform";
    public static final String DEVICE_ID = "device_id";

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        if (request.method().equals("GET")) {
            return chain.proceed(request);
        } else if (request.body() instanceof MultipartBody) {
            MultipartBody body = (MultipartBody) request.body();
            // The new body is always multipart/form-data, whatever subtype the original used.
            MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
            mb.addFormDataPart(APP_ID, PreferenceRepository.INSTANCE.getAppId());
            mb.addFormDataPart(APP_VERSION, PreferenceRepository.INSTANCE.getAppVersionCode());
            mb.addFormDataPart(UNION, "yyb");
            mb.addFormDataPart(PLATFORM, "Android");
            mb.addFormDataPart(DEVICE_ID, PreferenceRepository.INSTANCE.getDevicesId());

            // Original parts follow the common ones. A part with the same name therefore appears
            // twice rather than replacing the common value.
            if (body != null && body.parts() != null) {
                for (MultipartBody.Part part : body.parts()) {
                    mb.addPart(part);
                }
            }
            // Rebuilt with the same URL, headers and method; only the body changes.
            Request newRequest = request.newBuilder()
                    .url(request.url())
                    .headers(request.headers())
                    .method(request.method(), mb.build())
                    .build();
            return chain.proceed(newRequest);
        } else if (request.body() instanceof FormBody) {
            FormBody body = (FormBody) request.body();
            FormBody.Builder mb = new FormBody.Builder();
            mb.add(APP_ID, PreferenceRepository.INSTANCE.getAppId());
            mb.add(APP_VERSION, PreferenceRepository.INSTANCE.getAppVersionCode());
            mb.add(UNION, "yyb");
            mb.add(PLATFORM, "Android");
            mb.add(DEVICE_ID, PreferenceRepository.INSTANCE.getDevicesId());

            if (body != null) {
                // name and value return decoded strings, and the builder encodes them again, so
                // each field is sent encoded once.
                for (int i = 0, size = body.size(); i < size; i++) {
                    mb.add(body.name(i), body.value(i));
                }
            }
            Request newRequest = request.newBuilder()
                    .url(request.url())
                    .headers(request.headers())
                    .method(request.method(), mb.build())
                    .build();
            return chain.proceed(newRequest);
        } else {
            // Covers a null body and any body that is neither form nor multipart. The original
            // body content is not carried over, so such a request is sent with just the five
            // common fields.
            FormBody.Builder mb = new FormBody.Builder();
            mb.add(APP_ID, PreferenceRepository.INSTANCE.getAppId());
            mb.add(APP_VERSION, PreferenceRepository.INSTANCE.getAppVersionCode());
            mb.add(UNION, "yyb");
            mb.add(PLATFORM, "Android");
            mb.add(DEVICE_ID, PreferenceRepository.INSTANCE.getDevicesId());

            Request newRequest = request.newBuilder()
                    .url(request.url())
                    .headers(request.headers())
                    .method(request.method(), mb.build())
                    .build();
            return chain.proceed(newRequest);
        }


    }


}
