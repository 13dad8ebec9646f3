/*
 * Shows a bottom-anchored dialog with four share-platform buttons plus Edit and Delete actions.
 * The "edit" argument, read once when the view is first inflated, only controls whether Edit is
 * shown. `onClick` maps each view id to one `ShareListener` callback: `onShare` with a
 * `SHARE_MEDIA` value, or `onEdit`/`onDelete`. It then always dismisses. Window width, gravity and
 * background are applied in `onStart`, after the dialog exists.
 */
package cn.ixtatia.bookkeeping.android.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.ixtatia.base.util.ScreenUtils;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.enums.ViewType;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareManagerDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;

    /**
     * Defaults to showing Edit; replaced by the "edit" argument, and a missing key (as with
     * `newEmptyInstance`) also yields true.
     */
    private boolean editable = true;
    private ViewType dataType = null;
    private String label = "";

    private ShareListener listener;

    /**
     * false hides the Edit button; Delete and all share buttons stay visible either way.
     */
    public static ShareManagerDialog newInstance(boolean editable) {
        ShareManagerDialog dlg = new ShareManagerDialog();
        Bundle args = new Bundle();
        args.putBoolean("edit", editable);
        dlg.setArguments(args);
        return dlg;
    }

    public static ShareManagerDialog newEmptyInstance() {
        ShareManagerDialog dlg = new ShareManagerDialog();
        dlg.setArguments(new Bundle());
        return dlg;
    }

    /**
     * One listener serves every button, so the view id alone picks the callback. Any click,
     * matched or not, closes the dialog afterwards.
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
                case R.id.tvEdit:
                    listener.onEdit();
                    break;
                case R.id.tvDel:
                    listener.onDelete();
                    break;
            }
        }
        dismiss();
    }

    private void initViews() {
        if (getArguments() != null) {
            // Read before the visibility call below, which depends on it.
            editable = getArguments().getBoolean("edit", true);
        }

        rootView.findViewById(R.id.ivWechat).setOnClickListener(this);
        rootView.findViewById(R.id.ivQQ).setOnClickListener(this);
        rootView.findViewById(R.id.ivPyq).setOnClickListener(this);
        rootView.findViewById(R.id.ivQQkj).setOnClickListener(this);
        rootView.findViewById(R.id.tvEdit).setOnClickListener(this);
        // When the button is hidden its click listener stays attached but cannot fire.
        rootView.findViewById(R.id.tvEdit).setVisibility(editable ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.tvDel).setOnClickListener(this);
    }

     /**
      * Stored only in this field, so it must be set on the instance before the user clicks;
      * without it buttons just dismiss.
      */
     public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE,R.style.NormalDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Has to precede attaching content to the dialog window; the theme set in `onCreate` also
        // requests no title.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Caching `rootView` means a second view creation reuses the same tree and skips
        // re-reading arguments.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.dlg_share_manager, container, false);
            initViews();
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (null != dialog) {
            dialog.setCanceledOnTouchOutside(true);
            final Window window = dialog.getWindow();
            if (null == window) {
                return;
            }
            // Full screen width with wrapped height, gravity at the bottom, and a transparent
            // window background so the layout's own background is the only one drawn.
            window.setLayout(ScreenUtils.getScreenMetrics(getActivity()).widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * `onShare` receives one of four platforms; `onEdit` and `onDelete` take no data, so the
     * caller must already know which item the dialog was opened for.
     */
    public interface ShareListener {

        void onShare(SHARE_MEDIA platform);

        void onEdit();

        void onDelete();
    }

}
