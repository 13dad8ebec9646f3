/*
 * Declares app and account endpoints as a Retrofit interface. Each method becomes a POST whose
 * path begins with a slash, so Retrofit resolves it against the host of the base URL and drops any
 * path the base URL carries. Methods marked FormUrlEncoded send their Field arguments as a form
 * body, the others send none, and each Flowable issues its request only when subscribed.
 */
package cn.ixtatia.bookkeeping.data.source.api;

import cn.ixtatia.bookkeeping.data.bean.AdPlanBean;
import cn.ixtatia.bookkeeping.data.bean.AppConfigBean;
import cn.ixtatia.bookkeeping.data.bean.BaseListResponse;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.MessageBean;
import cn.ixtatia.bookkeeping.data.bean.UserInfoBean;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AppService {

    /**
     * Uses the raw BaseResponse with no type argument, so callers get the wrapper fields and no
     * typed data payload.
     */
    @FormUrlEncoded
    @POST("/api/v1/user/verification")
    Flowable<BaseResponse> getSms(
            @Field("mobile") String mobile);

    @FormUrlEncoded
    @POST("/api/v1/login/weixin/app")
    Flowable<BaseResponse<UserInfoBean>> loginByWeixin(@Field("code") String code);


    @FormUrlEncoded
    @POST("/api/v1/user/login")
    Flowable<BaseResponse<UserInfoBean>> loginBySms(@Field("mobile") String mobile,
                                               @Field("code") String code);

    @FormUrlEncoded
    @POST("/api/v1/user/edit/avatar")
    Flowable<BaseResponse<UserInfoBean>> editAvatar(@Field("avatar") String avatar);

    @FormUrlEncoded
    @POST("/api/v1/user/edit/name")
    Flowable<BaseResponse<UserInfoBean>> editName(@Field("name") String name);


    /**
     * Paging is left to the caller: page_size and page go out exactly as passed, with no bounds
     * check here.
     */
    @FormUrlEncoded
    @POST("/api/v1/message/list")
    Flowable<BaseListResponse<MessageBean>> loadMessage(@Field("page_size") int pageSize,
                                                   @Field("page") int page);

    @POST("/api/v1/app/resource")
    Flowable<BaseListResponse<String>> loadResource();

    @POST("/api/v2/app/config")
    Flowable<BaseResponse<AppConfigBean>> getAppConfig();

    @POST("/api/v1/ad/seek")
    Flowable<BaseListResponse<AdPlanBean>> getSeekAd();

    @POST("/api/v1/ad/home")
    Flowable<BaseResponse<AdPlanBean>> getHomeAd();

    @FormUrlEncoded
    @POST("/api/v1/ad/report")
    Flowable<BaseResponse> adReport(@Field("action") int action, @Field("id") long id);


}
