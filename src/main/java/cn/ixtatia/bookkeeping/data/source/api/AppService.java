package cn.ixtatia.bookkeeping.data.source.api;

import cn.ixtatia.bookkeeping.data.bean.AdPlanBean;
import cn.ixtatia.bookkeeping.data.bean.AppConfigBean;
import cn.ixtatia.bookkeeping.data.bean.BaseListResponse;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.MessageBean;
import cn.ixtatia.bookkeeping.data.bean.UserInfoBean;

import f.a.l_2;

import m.z.c_2;
import m.z.e_2;
import m.z.o;

/**
 * Account, message, resource, config and ad endpoints, addressed by paths under /api; getAppConfig
 * alone uses the v2 path.
 */
public interface AppService {

    @e_2
    @o("/api/v1/user/verification")
    l_2<BaseResponse> getSms(
            @c_2("mobile") String mobile);

    @e_2
    @o("/api/v1/login/weixin/app")
    l_2<BaseResponse<UserInfoBean>> loginByWeixin(@c_2("code") String code);


    @e_2
    @o("/api/v1/user/login")
    l_2<BaseResponse<UserInfoBean>> loginBySms(@c_2("mobile") String mobile,
                                               @c_2("code") String code);

    @e_2
    @o("/api/v1/user/edit/avatar")
    l_2<BaseResponse<UserInfoBean>> editAvatar(@c_2("avatar") String avatar);

    @e_2
    @o("/api/v1/user/edit/name")
    l_2<BaseResponse<UserInfoBean>> editName(@c_2("name") String name);


    /**
     * Paging values go out as given, as page_size and page, with no range check here.
     */
    @e_2
    @o("/api/v1/message/list")
    l_2<BaseListResponse<MessageBean>> loadMessage(@c_2("page_size") int pageSize,
                                                   @c_2("page") int page);

    @o("/api/v1/app/resource")
    l_2<BaseListResponse<String>> loadResource();

    @o("/api/v2/app/config")
    l_2<BaseResponse<AppConfigBean>> getAppConfig();

    @o("/api/v1/ad/seek")
    l_2<BaseListResponse<AdPlanBean>> getSeekAd();

    @o("/api/v1/ad/home")
    l_2<BaseResponse<AdPlanBean>> getHomeAd();

    /**
     * The action code and id are both sent as numbers; nothing here limits which action values are
     * accepted.
     */
    @e_2
    @o("/api/v1/ad/report")
    l_2<BaseResponse> adReport(@c_2("action") int action, @c_2("id") long id);


}
