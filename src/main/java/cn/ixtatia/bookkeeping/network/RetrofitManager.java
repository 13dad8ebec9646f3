package cn.ixtatia.bookkeeping.network;

import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;

import m.s;

public enum RetrofitManager {
    INSTANCE;

    private s retrofit;

    RetrofitManager() {
        retrofit = new s.b_2()
                .a(PreferenceRepository.INSTANCE.getRootUrl())
                .a(m.y.a.a_2.a())
                .a(m.x.a.h_2.a())
                .a(ClientManager.INSTANCE.getClient())
                .a();
    }

    public s getRetrofit() {
        return retrofit;
    }
}
