/*
 * Runs the login screen, which offers login by phone number and SMS code or by WeChat. Taps are
 * passed to a UserPresenter, which reports back through the UserContract.View methods. Those
 * methods start or reset the code countdown, show toasts and loading, and close the screen. The
 * WeChat result does not come through the SDK listener. It arrives as a WEIXIN_LOGIN message on
 * RxBus carrying a Bundle, and its token is handed to the presenter. A static helper lets other
 * screens send the user here when no login is stored.
 */
package cn.ixtatia.bookkeeping.android.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.ixtatia.base.ui.base.BaseActivity;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.ui.web.AppWebActivity;
import cn.ixtatia.bookkeeping.android.widget.CountDownView;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener, UserContract.View, CountDownView.CountDownListener {
    private EditText mobileInput;
    private EditText codeInput;
    private CountDownView countDownView;
    private UserContract.Presenter presenter;
    private ImageView logoImage;

    /**
     * Passed to the SDK's platform-info request, but its callbacks do nothing; the auth code is
     * taken from the RxBus subscription set up in subscribeWechatAuth.
     */
    UMAuthListener wechatListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    /**
     * 初始化View事件
     */
    private void initViews() {
        mobileInput = findViewById(R.id.etMobile);
        codeInput = findViewById(R.id.etPassword);
        logoImage = findViewById(R.id.ivLogo);
        // The "get verify code" view; this activity is its listener, so a tap reaches
        // canStartCountDown.
        countDownView = findViewById(R.id.tvGetVerifyCode);
        findViewById(R.id.ivWechatLgoin).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(backClickListener);
        findViewById(R.id.ivLogin).setOnClickListener(this);
        findViewById(R.id.tvUserArg).setOnClickListener(this);
        findViewById(R.id.tvUserPrivacy).setOnClickListener(this);
        countDownView.setCountDownListener(this);
        countDownView.setEnabled(true);
        // Subscribed once per screen; the subscription is kept in the inherited disposable field.
        subscribeWechatAuth();
    }

    /**
     * 微信登录
     */
    private void loginWithWechat() {
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, wechatListener);
    }

    /**
     * 注册微信回应消息监听
     */
    private void subscribeWechatAuth() {
        // Every bus event is cast to RxMessages and then handled on the main thread, so showToast
        // and presenter calls run on the UI thread.
        disposable = RxBus.getInstance().observable().map(new Function<Object, RxMessages>() {
            @Override
            public RxMessages apply(@NonNull Object o) throws Exception {
                return (RxMessages) o;
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<RxMessages>() {
            @Override
            public void accept(@NonNull RxMessages data) throws Exception {
                if (data != null) {
                    // Messages of other types are ignored without any toast.
                    if (data.getType() == RxMessages.WEIXIN_LOGIN) {
                        if (data.getObject() != null) {
                            Bundle bundle = (Bundle) data.getObject();
                            // Only a non-empty string under this key counts as success. A
                            // WEIXIN_LOGIN message with a null object, a missing key or an empty
                            // token falls through to the failure toast.
                            if (bundle.containsKey("_wxapi_sendauth_resp_token")) {
                                String code = bundle.getString("_wxapi_sendauth_resp_token");
                                if (!TextUtils.isEmpty(code)) {
                                    presenter.loginByWeixin(code);
                                    // Returning here is what keeps the failure toast below from
                                    // showing after a good token.
                                    return;
                                }
                            }
                        }
                        showToast("微信授权失败！");
                    }
                }
            }
        });
    }

    @Override
    public void startCountDown() {
        countDownView.start();
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void resetCountDown() {
        countDownView.reset();
    }

    @Override
    public boolean canStartCountDown() {
        // Asks the presenter to send the SMS and returns false in every case. The countdown is
        // started later by the presenter's startCountDown once the request succeeds, or reset on a
        // bad number or a failure.
        if (presenter != null) {
            presenter.requestSmsCode(mobileInput.getText().toString());
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivWechatLgoin:
                // 微信登录
                loginWithWechat();
                break;
            case R.id.ivLogin:
                // 手机号登录
                String mobile = mobileInput.getText().toString();
                String code = codeInput.getText().toString();
                // The presenter checks the number and code length before any request is made.
                presenter.loginBySms(mobile, code);
                break;
            case R.id.tvUserArg:
                // 用户协议
                AppWebActivity.startWithUrl(this, "/h5/agreement/user");
                break;
            case R.id.tvUserPrivacy:
                // 隐私政策
                AppWebActivity.startWithUrl(this, "/h5/agreement/privacy");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_login);
        initViews();
        // The presenter keeps this view until onDestroy detaches it.
        presenter = new UserPresenter(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching clears the presenter's view reference, so requests still running skip their UI
        // calls after the screen is gone.
        presenter.detachView();
        presenter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the user comes back from WeChat while the login request is still running, the
        // loading indicator is shown again. The presenter hides it when the request ends.
        if (presenter != null && presenter.isWeixinLoginPending()) {
            showLoading();
        }
    }

    /**
     * Returns true if a login is stored. Otherwise it opens this screen and returns false, so
     * callers such as UserInfoActivity.launch stop what they were about to do.
     */
    public static boolean ensureLoggedIn(Context context) {
        if (!PreferenceRepository.INSTANCE.isLogin()) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return false;
        }
        return true;
    }
}
