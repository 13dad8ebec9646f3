/*
 * Runs the login flows behind the login screen: requesting an SMS code, login by SMS code and
 * login by WeChat code. Both logins end the same way. The returned user is stored in
 * PreferenceRepository, then loadUserBooks fetches the user's account books, stores them, posts
 * LOGIN on RxBus and closes the view. Response callbacks check the view for null, so answers
 * arriving after detachView update stored data but touch no UI. smsSending blocks overlapping code
 * requests, and weixinLoginPending is read by the screen's onResume.
 */
package cn.ixtatia.bookkeeping.android.ui.user;

import android.text.TextUtils;

import cn.ixtatia.base.util.LogUtil;
import cn.ixtatia.base.util.ScreenUtils;
import cn.ixtatia.base.util.rx.RxSchedulers;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.bean.BaseListResponse;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import cn.ixtatia.bookkeeping.data.bean.UserInfoBean;
import cn.ixtatia.bookkeeping.data.source.AppRepository;
import cn.ixtatia.bookkeeping.data.source.BookRepository;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;
import cn.ixtatia.bookkeeping.network.BaseSubscriber;

public class UserPresenter implements UserContract.Presenter {
    private UserContract.View view;
    private boolean smsSending = false;
    private boolean weixinLoginPending = false;

    public UserPresenter(UserContract.View view) {
        this.view = view;
    }

    /**
     * 微信登录
     */
    @Override
    public void loginByWeixin(String code) {
        // Set before the request so LoginActivity.onResume can show loading if the user returns
        // from WeChat while it runs.
        weixinLoginPending = true;
        AppRepository.INSTANCE.loginByWeixin(code).compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<BaseResponse<UserInfoBean>>() {
                    @Override
                    public void onFailure(String code, String msg) {
                        LogUtil.e(msg);
                        if (view != null) {
                            weixinLoginPending = false;
                            view.showToast("微信登录失败！");
                            view.hideLoading();
                        }
                    }

                    @Override
                    public void onSuccess(BaseResponse<UserInfoBean> data) {
                        if (view != null) {
                            view.hideLoading();
                        }
                        weixinLoginPending = false;
                        UserInfoBean userInfo = data.getData();
                        PreferenceRepository.INSTANCE.setUserInfo(userInfo);
                        // Login finishes only after the books load. If that load fails, the user
                        // info is already stored but the screen stays open with an error toast.
                        loadUserBooks();
                    }
                });
    }

    /**
     * 加载用户账本
     */
    private void loadUserBooks() {
        BookRepository.INSTANCE.getAllBook().compose(RxSchedulers.applySchedulers()).subscribe(new BaseSubscriber<BaseListResponse<BookBean>>() {
            @Override
            public void onSuccess(BaseListResponse<BookBean> data) {
                PreferenceRepository.INSTANCE.setUserBookList(data.getData());
                // Posted after both the user and the book list are stored, so listeners reading
                // preferences see both.
                RxBus.getInstance().post(new RxMessages(RxMessages.LOGIN));
                if (view != null) {
                    view.showToast(R.string.login_success);
                    view.hideLoading();
                    view.close();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                LogUtil.e(msg);
                if (view != null) {
                    view.showToast(msg);
                    view.hideLoading();
                }
            }
        });
    }

    @Override
    public void detachView() {
        // Called from the screen's onDestroy; every later callback then sees a null view.
        view = null;
    }

    /**
     * 获取短信验证码
     */
    @Override
    public void requestSmsCode(String num) {
        // Taps while a code request is running are ignored.
        if (smsSending) {
            return;
        }
        // An invalid number resets the countdown without a request, and the flag stays unset.
        if (!ScreenUtils.isMobileNumber(num)) {
            view.showToast(R.string.mobile_wrong);
            view.resetCountDown();
            return;
        }
        smsSending = true;
        AppRepository.INSTANCE.getSms(num).compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<BaseResponse>() {
                    @Override
                    public void onFailure(String code, String msg) {
                        smsSending = false;
                        if (view != null) {
                            view.showToast(msg);
                            view.resetCountDown();
                        }
                    }

                    @Override
                    public void onSuccess(BaseResponse data) {
                        // Cleared on both outcomes so that a new code can be requested.
                        smsSending = false;
                        if (view != null) {
                            view.startCountDown();
                            view.showToast(R.string.code_send_success);
                        }
                    }
                });
    }

    @Override
    public boolean isWeixinLoginPending() {
        return weixinLoginPending;
    }

    /**
     * 登录/注册(短信验证码)
     */
    @Override
    public void loginBySms(String mobile, String code) {
        // Loading is shown first and hidden again on each early return below.
        this.view.showLoading();
        if (!ScreenUtils.isMobileNumber(mobile)) {
            this.view.hideLoading();
            this.view.showToast(R.string.mobile_wrong);
            return;
        }
        // The code must be at least 4 characters: "123" is rejected here, while "1234" is sent to
        // the server.
        if (TextUtils.isEmpty(code) || code.length() < 4) {
            this.view.hideLoading();
            this.view.showToast(R.string.code_empty);
            return;
        }
        AppRepository.INSTANCE.loginBySms(mobile, code).compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<BaseResponse<UserInfoBean>>() {
                    @Override
                    public void onFailure(String code, String msg) {
                        LogUtil.e(msg);
                        if (view != null) {
                            view.showToast(msg);
                            view.hideLoading();
                        }
                    }

                    @Override
                    public void onSuccess(BaseResponse<UserInfoBean> data) {
                        // Loading stays visible here; loadUserBooks hides it when the book request
                        // ends.
                        UserInfoBean userInfo = data.getData();
                        PreferenceRepository.INSTANCE.setUserInfo(userInfo);
                        loadUserBooks();
                    }
                });
    }
}
