package cn.ixtatia.bookkeeping.data.source.remote;

import cn.ixtatia.bookkeeping.data.bean.AdPlanBean;
import cn.ixtatia.bookkeeping.data.bean.AppConfigBean;
import cn.ixtatia.bookkeeping.data.bean.BaseListResponse;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.MessageBean;
import cn.ixtatia.bookkeeping.data.bean.UserInfoBean;
import cn.ixtatia.bookkeeping.data.source.api.ApiFactory;

import f.a.l_2;

public enum AppRemoteDataSource {
    INSTANCE;


    public l_2<BaseListResponse<String>> loadResource() {
        return ApiFactory.INSTANCE.getAppService().loadResource();
    }

    public l_2<BaseListResponse<MessageBean>> loadMessage(int page, int pageSize) {
        return ApiFactory.INSTANCE.getAppService().loadMessage(page, pageSize);
    }


    public l_2<BaseResponse<UserInfoBean>> editName(String nickname) {
        return ApiFactory.INSTANCE.getAppService().editName(nickname);
    }

    public l_2<BaseResponse<UserInfoBean>> editAvatar(String imageUrl) {
        return ApiFactory.INSTANCE.getAppService().editAvatar(imageUrl);
    }

    public l_2<BaseResponse<UserInfoBean>> loginByWeixin(String code) {
        return ApiFactory.INSTANCE.getAppService().loginByWeixin(code);
    }

    public l_2<BaseResponse> getSms(String mobile) {
        return ApiFactory.INSTANCE.getAppService().getSms(mobile);
    }

    public l_2<BaseResponse<UserInfoBean>> loginBySms(String mobile, String pinCode) {
        return ApiFactory.INSTANCE.getAppService().loginBySms(mobile, pinCode);
    }

    public l_2<BaseResponse<AppConfigBean>> getAppConfig() {
        return ApiFactory.INSTANCE.getAppService().getAppConfig();
    }

    public l_2<BaseListResponse<AdPlanBean>> getSeekAd() {
        return ApiFactory.INSTANCE.getAppService().getSeekAd();
    }

    public l_2<BaseResponse<AdPlanBean>> getHomeAd() {
        return ApiFactory.INSTANCE.getAppService().getHomeAd();
    }
}
