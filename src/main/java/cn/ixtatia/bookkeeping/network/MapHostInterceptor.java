/*
 * An OkHttp interceptor that sends requests aimed at the default map host to the scheme, host and
 * port of the current map_url setting, keeping path and query.
 */
package cn.ixtatia.bookkeeping.network;

import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * BookService names the map web service by its full address; this sends those calls to the scheme,
 * host and port of the map_url setting instead.
 */
public class MapHostInterceptor implements Interceptor {

    /**
     * Computed once when the class loads; HttpUrl.get throws if DEFAULT_MAP_URL is not a valid
     * http or https address, failing class initialisation.
     */
    private static final String DEFAULT_HOST = HttpUrl.get(PreferenceRepository.DEFAULT_MAP_URL).host();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Read on every request, so a changed setting applies to the next call; HttpUrl.parse
        // gives null for a malformed value, and the request then goes out unchanged.
        HttpUrl map = HttpUrl.parse(PreferenceRepository.INSTANCE.getMapUrl());
        // Only the host is matched, so app endpoints on other hosts pass through untouched.
        if (map != null && request.url().host().equals(DEFAULT_HOST)) {
            // map.port() falls back to the scheme's default, for example 443 for https, when the
            // setting names no port.
            request = request.newBuilder().url(request.url().newBuilder()
                    .scheme(map.scheme()).host(map.host()).port(map.port()).build()).build();
        }
        return chain.proceed(request);
    }
}
