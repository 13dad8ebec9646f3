/*
 * Builds a bottom-anchored, screen-wide share dialog whose layout depends on one flag. The flag
 * comes from the fragment arguments and is read once, when the view is first created. Clicking one
 * of the four platform buttons maps its view id to a `SHARE_MEDIA` value and passes it to the
 * registered `ShareListener`, then closes the dialog. The listener is a plain field, so it must be
 * set with `setListener` before the user clicks, or a click only dismisses.
 */
package cn.ixtatia.bookkeeping.android.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.ixtatia.base.util.ScreenUtils;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.enums.ViewType;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private TextView titleView;

    /**
     * Defaults to invite mode; `initViews` overwrites it from the "type" argument, and a missing
     * key also gives true.
     */
    private boolean invite = true;
    private ViewType shareType = null;
    private String label = "";

    private ShareListener listener;

    /**
     * Passing true gives the invite title and hides the moments and QZone buttons; false shows all
     * four buttons with the app-share title.
     */
    public static ShareDialog newInstance(boolean invite) {
        ShareDialog dlg = new ShareDialog();
        Bundle args = new Bundle();
        args.putBoolean("type", invite);
        dlg.setArguments(args);
        return dlg;
    }

    /**
     * The bundle has no "type" key, so `initViews` falls back to true and the dialog opens in
     * invite mode.
     */
    public static ShareDialog newEmptyInstance() {
        ShareDialog dlg = new ShareDialog();
        dlg.setArguments(new Bundle());
        return dlg;
    }

    /**
     * Every click dismisses the dialog, including ids the switch does not match; with no listener
     * set the dialog only closes.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            switch (v.getId()) {
                case R.id.ivWechat:
                    listener.onShare(SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.ivPyq:
                    listener.onShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                case R.id.ivQQkj:
                    listener.onShare(SHARE_MEDIA.QZONE);
                    break;
                case R.id.ivQQ:
                    listener.onShare(SHARE_MEDIA.QQ);
                    break;
            }
        }
        dismiss();
    }

    private void initViews() {
        if (getArguments() != null) {
            // Must run before the title and visibility calls below, which all branch on this
            // value.
            invite = getArguments().getBoolean("type", true);
        }

        titleView = rootView.findViewById(R.id.tvTitle);
        titleView.setText(invite ? R.string.share_invite_title : R.string.share_app_title);

        rootView.findViewById(R.id.ivWechat).setOnClickListener(this);
        rootView.findViewById(R.id.ivQQ).setOnClickListener(this);
        // In invite mode these two buttons are hidden but still get a click listener, so showing
        // them later needs no extra wiring.
        rootView.findViewById(R.id.ivPyq).setVisibility(invite ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.ivQQkj).setVisibility(invite ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.ivPyq).setOnClickListener(this);
        rootView.findViewById(R.id.ivQQkj).setOnClickListener(this);

    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the framework title bar and applies the app's dialog theme; `setStyle` must be
        // called before the dialog is created.
        setStyle(STYLE_NO_TITLE,R.style.NormalDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before the content view is attached to the dialog window, or the feature
        // request is rejected.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The inflated view is cached, so if the view is created again the same tree is returned
        // and `initViews` runs only once per instance.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.dlg_share_invite, container, false);
            initViews();
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window sizing is done here because the dialog window exists and is about to be shown;
        // values set earlier can be overwritten when the content is attached.
        final Dialog dialog = getDialog();
        if (null != dialog) {
            dialog.setCanceledOnTouchOutside(true);
            final Window window = dialog.getWindow();
            if (null == window) {
                return;
            }
            // Uses the full screen width and content height, and pins the window to the bottom
            // like a sheet. The transparent background drops the default frame so only the
            // layout's own drawable shows.
            window.setLayout(ScreenUtils.getScreenMetrics(getActivity()).widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    public interface ShareListener {

        void onShare(SHARE_MEDIA platform);

    }
}
