package cn.ixtatia.bookkeeping.data.source;

import cn.ixtatia.bookkeeping.data.bean.AdPlanBean;
import cn.ixtatia.bookkeeping.data.bean.AppConfigBean;
import cn.ixtatia.bookkeeping.data.bean.BaseListResponse;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.MessageBean;
import cn.ixtatia.bookkeeping.data.bean.UserInfoBean;
import cn.ixtatia.bookkeeping.data.source.api.ApiFactory;
import cn.ixtatia.bookkeeping.data.source.remote.AppRemoteDataSource;

import f.a.l_2;
import f.a.q;
import f.a.e1.b_2;

import k.c.d_2;

/**
 * Stateless singleton over AppRemoteDataSource. Every method except adReport returns the data
 * source's result unchanged, so callers subscribe and handle errors themselves.
 */
public enum  AppRepository {
    INSTANCE;

    public l_2<BaseResponse<AppConfigBean>> getAppConfig() {
        return AppRemoteDataSource.INSTANCE.getAppConfig();
    }

    public l_2<BaseListResponse<String>> loadResource() {
        return AppRemoteDataSource.INSTANCE.loadResource();
    }

    public l_2<BaseResponse> getSms(String phone) {
        return AppRemoteDataSource.INSTANCE.getSms(phone);
    }

    public l_2<BaseResponse<UserInfoBean>> loginByWeixin(String code) {
        return AppRemoteDataSource.INSTANCE.loginByWeixin(code);
    }

    public l_2<BaseResponse<UserInfoBean>> loginBySms(String phone,String sms) {
        return AppRemoteDataSource.INSTANCE.loginBySms(phone,sms);
    }

    public l_2<BaseListResponse<MessageBean>> loadMessage(int page) {
        // The page size is fixed at 20 here; callers choose only the page number.
        return AppRemoteDataSource.INSTANCE.loadMessage(20,page);
    }

    public l_2<BaseResponse<UserInfoBean>> editAvatar(String avatar) {
        return AppRemoteDataSource.INSTANCE.editAvatar(avatar);
    }

    public l_2<BaseResponse<UserInfoBean>> editName(String name) {
        return AppRemoteDataSource.INSTANCE.editName(name);
    }

    public l_2<BaseResponse<AdPlanBean>> getHomeAd() {
        return AppRemoteDataSource.INSTANCE.getHomeAd();
    }

    public l_2<BaseListResponse<AdPlanBean>> getSeekAd() {
        return AppRemoteDataSource.INSTANCE.getSeekAd();
    }

    /**
     * All four callbacks are empty, so a failed report is dropped with no retry or log, and the
     * caller gets nothing back.
     */
    public void adReport(int source,long id) {
        // Fire-and-forget report; the result is ignored
        ApiFactory.INSTANCE.getAppService().adReport(source,id).c(b_2.b()).a(new q<BaseResponse>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(d_2 s) {

            }

            @Override
            public void onNext(BaseResponse baseResponse) {

            }
        });
    }
}
