/*
 * Shows a bottom-anchored dialog fragment with confirm and cancel buttons and a content area that
 * holds either a caller-supplied view or a banner ad loaded through the openadsdk library. The ad
 * client is created in onCreate. The layout is inflated and wired once in onCreateView through
 * initViews, and loadAd requests one express banner whose render callback places the ad view into
 * the container. Button clicks record the choice in confirmed and dismiss, and onDetach then
 * reports onExit or cancel to the listener. setCustomView only takes effect if it is called before
 * the first onCreateView, because the cached root view is never rebuilt.
 */
package cn.ixtatia.bookkeeping.android.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.ixtatia.base.util.LogUtil;
import cn.ixtatia.base.util.ScreenUtils;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.app.AdSdkInitializer;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class AdDialog extends DialogFragment implements View.OnClickListener {


    private View confirmButton, cancelButton;
    private TextView titleView;

    private View rootView;
    /**
     * Notified once per detach; with no listener set, the outcome of the dialog is simply dropped.
     */
    private AdDialogListener listener;

    /**
     * 点击确定为true，取消或关闭为false
     */
    private boolean confirmed = false;

    private FrameLayout container;

    /**
     * View to show instead of an ad; it is compared with previousView so that a view already
     * placed is not removed and added again.
     */
    private View customView;
    /**
     * The value customView held before the latest setCustomView call.
     */
    private View previousView;

    /**
     * Ad loader created in onCreate; loadAd depends on it, so initViews must not run before
     * onCreate.
     */
    private TTAdNative adNative;
    /**
     * Most recently loaded ad; only the first ad of each load result is kept.
     */
    private TTNativeExpressAd expressAd;
    //下载提示只显示一次
    private boolean downloadStarted = false;
    /**
     * Requested ad size in dp, recomputed on each loadAd; height is derived from width.
     */
    private int width;
    private int height;

    public AdDialog() {
    }

    public static AdDialog newInstance() {
        return new AdDialog();
    }

    /**
     * Looks up views in the freshly inflated root and fills the container; it runs only once per
     * root view, from onCreateView.
     */
    private void initViews() {

        confirmButton = rootView.findViewById(R.id.tvConfirm);
        cancelButton = rootView.findViewById(R.id.tvCancel);
        titleView = rootView.findViewById(R.id.tvTitle);

        container = rootView.findViewById(R.id.container);
        //已设置自定义View且与上次不同时才替换
        if (customView != null) {
            // If setCustomView was called twice with the same view, previousView equals
            // customView, so nothing is added here and no ad is requested; the container keeps
            // only what the layout provides.
            if (customView != previousView) {
                container.removeAllViews();
                // addView throws if the view already has a parent, for example when it is still
                // attached elsewhere; in that case an ad is loaded instead.
                try {
                    container.addView(customView);
                } catch (Exception e) {
                    loadAd();
                    LogUtil.log("message", e.getMessage());
                }

            }
        } else {
            // With no custom view, the container is filled asynchronously once the ad renders.
            loadAd();
        }

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);


    }

    /**
     * Requests a single banner express ad sized to the screen; on success the ad is bound and
     * rendered, and onRenderSuccess in bindExpressAd inserts its view.
     */
    private void loadAd() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        height = dm.heightPixels;
        width = dm.widthPixels;
        //广告尺寸(dp)：屏幕宽度的94.67%，宽高比600:400
        width = (int) (ScreenUtils.px2dp(getContext(), width) * 0.9467);
        height = (int) (width / 600f * 400);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("945025441")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width, height)
                .build();

        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed load removes whatever the container held, including a custom view
                // placed earlier.
                LogUtils.d("load error : " + code + ", " + message);
                container.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result leaves the container untouched.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                expressAd = ads.get(0);
                bindExpressAd(expressAd);
                // render is asynchronous and reports through the interaction listener that
                // bindExpressAd attaches, which is why binding comes first.
                expressAd.render();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }


    @Override
    public void onClick(View v) {
        // Any other view id leaves confirmed unchanged, but the dialog is still dismissed.
        switch (v.getId()) {
            case R.id.tvCancel:
                confirmed = false;
                break;
            case R.id.tvConfirm:
                confirmed = true;
                break;
        }
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that it exists before onCreateView triggers loadAd.
        adNative = AdSdkInitializer.getAdManager().createAdNative(getContext());
        this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.NormalDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The root view is cached on the fragment, so later view creations reuse it without
        // running initViews again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dlg_ad, container, false);
            initViews();
        }
        return rootView;
    }


    @Override
    public void onDetach() {
        // Reports the outcome when the fragment detaches. This also covers back presses and
        // outside touches, which never set confirmed and so report cancel. confirmed is not reset,
        // so an instance confirmed once and shown again reports onExit unless cancel is clicked.
        if (listener != null) {
            if (confirmed) {
                listener.onExit();
            } else {
                listener.cancel();
            }
        }
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Stretches the window to the full screen width and height, anchors it to the bottom and
        // makes its background transparent so only the layout's own shapes show; touching outside
        // dismisses it.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window == null) {
                return;
            }
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ScreenUtils.getDisplayMetrics(getActivity()).widthPixels;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setLayout(lp.width, lp.height);
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }


    /**
     * Only takes effect if called before the view is first created; see initViews.
     */
    public void setCustomView(View view) {
        previousView = customView;
        customView = view;
    }

    public void setListener(AdDialogListener listener) {
        this.listener = listener;
    }

    /**
     * When the user picks a reason from the ad's dislike menu, the ad view is removed and the
     * container is left empty.
     */
    private void bindDislike(TTNativeExpressAd ad) {
        ad.setDislikeCallback(getActivity(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int i, String s) {
                container.removeAllViews();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Attaches the render callbacks and the dislike handler. For download-type ads only, it also
     * adds a listener that shows a toast at each download and install stage.
     */
    private void bindExpressAd(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {

            }

            @Override
            public void onAdShow(View view, int i) {

            }

            @Override
            public void onRenderFail(View view, String s, int i) {

            }

            @Override
            public void onRenderSuccess(View view, float v, float v1) {
                LogUtils.d("width :" + v + ";height : " + v1);
                // Clearing first keeps at most one ad view in the container, even if rendering
                // reports success more than once.
                container.removeAllViews();
                container.addView(view);
            }
        });
        bindDislike(ad);
        // Ads that do not start an app download need no download listener.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // downloadStarted is per dialog instance, so this toast appears once even if the
                // callback fires repeatedly.
                if (!downloadStarted) {
                    downloadStarted = true;
                    ToastUtils.showShort("\u4e0b\u8f7d\u4e2d\uff0c\u70b9\u51fb\u6682\u505c");
                }
            }

            // This callback and the ones below show their toast on every call.
            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                ToastUtils.showShort("\u4e0b\u8f7d\u6682\u505c\uff0c\u70b9\u51fb\u7ee7\u7eed");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                ToastUtils.showShort("\u4e0b\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u65b0\u4e0b\u8f7d");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                ToastUtils.showShort("\u70b9\u51fb\u5b89\u88c5");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                ToastUtils.showShort("\u5b89\u88c5\u5b8c\u6210\uff0c\u70b9\u51fb\u56fe\u7247\u6253\u5f00");
            }
        });
    }


    /**
     * onExit follows a confirm click; cancel follows every other way the dialog closes.
     */
    public interface AdDialogListener {
        void onExit();

        void cancel();
    }
}
