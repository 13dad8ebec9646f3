/*
 * Enum singleton that forwards app-level calls to the app service from ApiFactory: resources,
 * messages, profile edits, logins, config and ad plans. Each method passes its arguments unchanged
 * and returns the service's Flowable. Nothing is cached, retried or unwrapped here, so callers
 * read the response code themselves, for example through BaseSubscriber.
 */
package cn.ixtatia.bookkeeping.data.source.remote;

import cn.ixtatia.bookkeeping.data.bean.AdPlanBean;
import cn.ixtatia.bookkeeping.data.bean.AppConfigBean;
import cn.ixtatia.bookkeeping.data.bean.BaseListResponse;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.MessageBean;
import cn.ixtatia.bookkeeping.data.bean.UserInfoBean;
import cn.ixtatia.bookkeeping.data.source.api.ApiFactory;

import io.reactivex.Flowable;

public enum AppRemoteDataSource {
    INSTANCE;


    public Flowable<BaseListResponse<String>> loadResource() {
        return ApiFactory.INSTANCE.getAppService().loadResource();
    }

    /**
     * Arguments go in the order page size first, then page number, matching the service call.
     */
    public Flowable<BaseListResponse<MessageBean>> loadMessage(int pageSize, int page) {
        return ApiFactory.INSTANCE.getAppService().loadMessage(pageSize, page);
    }


    public Flowable<BaseResponse<UserInfoBean>> editName(String nickname) {
        return ApiFactory.INSTANCE.getAppService().editName(nickname);
    }

    public Flowable<BaseResponse<UserInfoBean>> editAvatar(String imageUrl) {
        return ApiFactory.INSTANCE.getAppService().editAvatar(imageUrl);
    }

    public Flowable<BaseResponse<UserInfoBean>> loginByWeixin(String code) {
        return ApiFactory.INSTANCE.getAppService().loginByWeixin(code);
    }

    /**
     * Returns a bare BaseResponse with no typed payload, so success is known only from its code.
     */
    public Flowable<BaseResponse> getSms(String mobile) {
        return ApiFactory.INSTANCE.getAppService().getSms(mobile);
    }

    /**
     * Takes the mobile number and the code sent after getSms. Both are passed through as strings.
     */
    public Flowable<BaseResponse<UserInfoBean>> loginBySms(String mobile, String pinCode) {
        return ApiFactory.INSTANCE.getAppService().loginBySms(mobile, pinCode);
    }

    public Flowable<BaseResponse<AppConfigBean>> getAppConfig() {
        return ApiFactory.INSTANCE.getAppService().getAppConfig();
    }

    public Flowable<BaseListResponse<AdPlanBean>> getSeekAd() {
        return ApiFactory.INSTANCE.getAppService().getSeekAd();
    }

    public Flowable<BaseResponse<AdPlanBean>> getHomeAd() {
        return ApiFactory.INSTANCE.getAppService().getHomeAd();
    }
}
