/*
 * Exposes app-wide remote calls (config, resources, SMS and Weixin login, messages, profile edits,
 * ads) as an enum singleton. Each method except adReport hands its arguments to
 * AppRemoteDataSource and returns that Flowable unchanged. Nothing here adds threading or error
 * handling, so the caller chooses schedulers and subscribes. adReport instead calls the API
 * service directly and subscribes itself.
 */
package cn.ixtatia.bookkeeping.data.source;

import cn.ixtatia.bookkeeping.data.bean.AdPlanBean;
import cn.ixtatia.bookkeeping.data.bean.AppConfigBean;
import cn.ixtatia.bookkeeping.data.bean.BaseListResponse;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.MessageBean;
import cn.ixtatia.bookkeeping.data.bean.UserInfoBean;
import cn.ixtatia.bookkeeping.data.source.api.ApiFactory;
import cn.ixtatia.bookkeeping.data.source.remote.AppRemoteDataSource;

import io.reactivex.Flowable;
import io.reactivex.FlowableSubscriber;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscription;

public enum  AppRepository {
    INSTANCE;

    public Flowable<BaseResponse<AppConfigBean>> getAppConfig() {
        return AppRemoteDataSource.INSTANCE.getAppConfig();
    }

    public Flowable<BaseListResponse<String>> loadResource() {
        return AppRemoteDataSource.INSTANCE.loadResource();
    }

    public Flowable<BaseResponse> getSms(String phone) {
        return AppRemoteDataSource.INSTANCE.getSms(phone);
    }

    public Flowable<BaseResponse<UserInfoBean>> loginByWeixin(String code) {
        return AppRemoteDataSource.INSTANCE.loginByWeixin(code);
    }

    public Flowable<BaseResponse<UserInfoBean>> loginBySms(String phone,String sms) {
        return AppRemoteDataSource.INSTANCE.loginBySms(phone,sms);
    }

    public Flowable<BaseListResponse<MessageBean>> loadMessage(int page) {
        // Page size is fixed at 20 here; callers pass only the page number, which goes through
        // unchanged.
        return AppRemoteDataSource.INSTANCE.loadMessage(20,page);
    }

    public Flowable<BaseResponse<UserInfoBean>> editAvatar(String avatar) {
        return AppRemoteDataSource.INSTANCE.editAvatar(avatar);
    }

    public Flowable<BaseResponse<UserInfoBean>> editName(String name) {
        return AppRemoteDataSource.INSTANCE.editName(name);
    }

    public Flowable<BaseResponse<AdPlanBean>> getHomeAd() {
        return AppRemoteDataSource.INSTANCE.getHomeAd();
    }

    public Flowable<BaseListResponse<AdPlanBean>> getSeekAd() {
        return AppRemoteDataSource.INSTANCE.getSeekAd();
    }

    public void adReport(int source,long id) {
        // Fire-and-forget report; the result is ignored
        ApiFactory.INSTANCE.getAppService().adReport(source,id).subscribeOn(Schedulers.io()).subscribe(new FlowableSubscriber<BaseResponse>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Subscription s) {

            }

            @Override
            public void onNext(BaseResponse baseResponse) {

            }
        });
    }
}
