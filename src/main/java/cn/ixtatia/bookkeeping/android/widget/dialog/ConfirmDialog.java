/*
 * Asks the user to confirm or cancel an action whose text is passed in as the title, and reports
 * the answer to a ConfirmListener. newInstance stores the title in the arguments, initViews shows
 * it and wires both buttons, and a click records the choice before dismissing. The answer is
 * delivered from onDetach, so it arrives after the dialog is gone. Closing by back or an outside
 * touch also reaches onDetach and counts as cancel.
 */
package cn.ixtatia.bookkeeping.android.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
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

public class ConfirmDialog extends DialogFragment implements View.OnClickListener {


    private View confirmButton, cancelButton;
    private TextView titleView;

    private View rootView;
    /**
     * Optional; with no listener set, the answer is discarded.
     */
    private ConfirmListener listener;

    /**
     * 点击确定为true，取消或关闭为false
     */
    private boolean confirmed = false;


    public ConfirmDialog() {
        // Required empty public constructor
    }

    public static ConfirmDialog newInstance(String title) {
        ConfirmDialog fragment = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews() {
        confirmButton = rootView.findViewById(R.id.tvConfirm);
        cancelButton = rootView.findViewById(R.id.tvCancel);
        titleView = rootView.findViewById(R.id.tvTitle);
        // With no arguments the title keeps the layout's text; with arguments but no title key it
        // becomes empty.
        if (getArguments() != null) {
            titleView.setText(getArguments().getString("title", ""));
        }

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);


    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // An unknown view id leaves confirmed as it was; every click still dismisses.
        if (id == R.id.tvCancel) {
            confirmed = false;
        } else if (id == R.id.tvConfirm) {
            confirmed = true;
        }
        dismiss();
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
        // Inflated once and reused, so initViews and the title lookup run only for the first view
        // creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dlg_confirm, container, false);
            initViews();
        }
        return rootView;
    }


    @Override
    public void onDetach() {
        // Fires once per detach. confirmed is never reset, so an instance confirmed once and shown
        // again reports onConfirm unless cancel is clicked.
        if (listener != null) {
            if (confirmed) {
                listener.onConfirm();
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
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window == null) {
                return;
            }
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full screen width with the height following the content, so the dialog sits as a
            // bottom sheet.
            lp.width = ScreenUtils.getDisplayMetrics(getActivity()).widthPixels;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setLayout(lp.width, lp.height);
            //设置窗口显示的位置
            window.setGravity(Gravity.BOTTOM);
            //设置窗口背景透明
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * onConfirm follows the confirm button; cancel covers every other way the dialog closes.
     */
    public interface ConfirmListener {
        void onConfirm();

        void cancel();
    }

}
