/*
 * Shows a centered, full-width dialog with a styled notice as its title and a single button that
 * dismisses it. The layout is inflated once in onCreateView and cached, so initViews runs only for
 * the first view creation. onStart then sizes the window and makes it ignore touches outside, so
 * the button or back navigation must be used to close it.
 */
package cn.ixtatia.bookkeeping.android.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.ixtatia.base.util.ScreenUtils;
import cn.ixtatia.bookkeeping.R;

public class AdShowDialog extends DialogFragment implements View.OnClickListener {
    private View rootView;

    public AdShowDialog() {
        // Required empty public constructor
    }

    public static AdShowDialog newInstance() {
        return new AdShowDialog();
    }

    private void initViews() {
        TextView titleView = rootView.findViewById(R.id.tvTitle);
        // The title is HTML with two colored font runs, and Html.fromHtml turns it into styled
        // text for the TextView.
        String template = "<font color=\"#FC7CA3\">\u5b58\u94b1\u5fc3\u613f </font><font color=\"#616161\">\u5df2\u7ecf\u632a\u81f3\u201c\u6211\u7684\u201d\u6309\u94ae</font>";
        titleView.setText(Html.fromHtml(template));
        // The confirm button has its own listener, so the fragment's onClick is not involved in
        // closing the dialog.
        rootView.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.NormalDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dlg_ad_show, container, false);
            initViews();
        }
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Unlike the other dialogs in this package, this one is not closed by a touch outside.
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            if (window == null) {
                return;
            }
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width comes from the activity's display metrics, so the window spans the whole
            // screen; its height follows the content.
            lp.width = ScreenUtils.getDisplayMetrics(getActivity()).widthPixels;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setLayout(lp.width, lp.height);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }


}
