/*
 * Pairs the login presenter's operations with the view callbacks they drive; LoginActivity
 * implements View and UserPresenter implements Presenter.
 */
package cn.ixtatia.bookkeeping.android.ui.user;

import cn.ixtatia.base.ui.base.BasePresenter;
import cn.ixtatia.base.ui.base.BaseView;

public class UserContract {

    interface Presenter extends BasePresenter {
        /**
         * 请求短信验证码
         */
        void requestSmsCode(String mobile);

        /**
         * 登录/注册(短信验证码)
         */
        void loginBySms(String mobile, String code);

        /**
         * 登录/注册(微信会话授权码)
         */
        void loginByWeixin(String code);

        /**
         * True while a WeChat login request is in flight.
         */
        boolean isWeixinLoginPending();
    }

    interface View extends BaseView {

        void startCountDown();

        void close();

        void resetCountDown();
    }
}
