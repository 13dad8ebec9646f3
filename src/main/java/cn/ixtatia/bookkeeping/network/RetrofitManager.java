/*
 * Builds the single Retrofit instance on first use, with the root URL read once from
 * PreferenceRepository, a Jackson converter and an RxJava 2 call adapter so services can return
 * Flowables. It uses the shared OkHttpClient, so every call passes through its interceptors. A
 * root URL changed later is not picked up.
 */
package cn.ixtatia.bookkeeping.network;

import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;

import retrofit2.Retrofit;

public enum RetrofitManager {
    INSTANCE;

    private Retrofit retrofit;

    RetrofitManager() {
        retrofit = new Retrofit.Builder()
                .baseUrl(PreferenceRepository.INSTANCE.getRootUrl())
                .addConverterFactory(retrofit2.converter.jackson.JacksonConverterFactory.create())
                .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                .client(ClientManager.INSTANCE.getClient())
                .build();
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
