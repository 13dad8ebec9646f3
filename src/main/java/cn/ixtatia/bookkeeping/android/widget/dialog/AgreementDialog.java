/*
 * Shows a bottom-anchored consent sheet. Its intro text carries two tappable links, each opening
 * an in-app web page, one for the user agreement and one for the privacy policy. onCreateView
 * inflates the layout once, and initViews wires the two buttons and builds the spanned text.
 * onStart then locks the dialog so neither the back key nor an outside touch closes it. The only
 * way out is the agree button, which notifies the AgreeListener set through setListener and then
 * dismisses; the disagree button only shows a toast.
 */
package cn.ixtatia.bookkeeping.android.widget.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.ixtatia.base.ui.widget.toast.Toaster;
import cn.ixtatia.base.util.ScreenUtils;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.ui.web.AppWebActivity;

import com.blankj.utilcode.util.SpanUtils;

public class AgreementDialog extends DialogFragment implements View.OnClickListener {

  private View rootView;

  public static AgreementDialog newInstance() {
    return new AgreementDialog();
  }

  /**
   * Builds the content as one spanned string in this order: plain text, first link, second link,
   * closing text; create() applies it to the TextView. Each link gets the same colour from
   * setForegroundColor and from updateDrawState, so the link keeps that colour when the span
   * redraws itself, and updateDrawState also drops the default underline.
   */
  private void initViews(){
    rootView.findViewById(R.id.tv_agree).setOnClickListener(this);
    rootView.findViewById(R.id.tv_disagree).setOnClickListener(this);
    TextView contentText = rootView.findViewById(R.id.tv_content);
    SpanUtils.with(contentText)
        .append("欢迎使用米丫记账！我们非常重视您的个人信息和隐私保护。在您使用米丫记账服务前，请仔细阅读")
        .append("《米丫记账用户协议》")
        .setForegroundColor(Color.parseColor("#FF4A90E2"))
        .setClickSpan(new ClickableSpan() {
          @Override
          public void onClick(@NonNull View widget) {
            AppWebActivity.startWithUrl(getContext(), "/h5/agreement/user");
          }

          @Override
          public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(Color.parseColor("#FF4A90E2"));
            ds.setUnderlineText(false);
          }

        })
        .append("《米丫记账隐私政策》")
        .setForegroundColor(Color.parseColor("#FF4A90E2"))
        .setClickSpan(new ClickableSpan() {
          @Override
          public void onClick(@NonNull View widget) {
            AppWebActivity.startWithUrl(getContext(), "/h5/agreement/privacy");
          }

          @Override
          public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(Color.parseColor("#FF4A90E2"));
            ds.setUnderlineText(false);
          }

        })
        .append("，我们将严格按照您同意的各项条款使用您的个人信息，以便为您提供更好的服务。\n" +
            "如您同意，请点击“同意”开始使用我们的产品和服务")
        .create();

    //设置高亮
    contentText.setMovementMethod(LinkMovementMethod.getInstance());
    // A ClickableSpan only receives taps when the TextView has a link movement method, which is
    // set just above. The transparent highlight colour stops a tapped link from being painted with
    // the default press highlight.
    contentText.setHighlightColor(contentText.getResources().getColor(android.R.color.transparent));

  }
@Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setStyle only takes effect before the dialog is created, so it belongs in onCreate.
    setStyle(STYLE_NO_TITLE, R.style.NormalDialog);
  }



  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Inflation and click wiring run once per fragment instance; a repeat onCreateView returns the
    // same view.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.dialog_user_agree, container, false);
      initViews();
    }
    return rootView;
  }

  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    if (dialog != null) {
      // With outside touches and cancellation both disabled, the sheet can only close through the
      // agree button's dismiss().
      dialog.setCanceledOnTouchOutside(false);
      dialog.setCancelable(false);
      Window window = dialog.getWindow();
      if (window == null) {
        return;
      }
      DisplayMetrics screen = ScreenUtils.getDisplayMetrics(getActivity());
      // The sheet spans the full screen width at match-parent height, anchored to the bottom. The
      // transparent window background lets the layout's own background show instead of the default
      // dialog frame.
      window.setLayout(screen.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
      window.setGravity(Gravity.BOTTOM);
      window.setBackgroundDrawableResource(android.R.color.transparent);

    }
  }

  private AgreeListener listener;
  public void setListener(AgreeListener listener){
    this.listener = listener;
  }

  public interface  AgreeListener{
    void onAgree();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()){
      // The listener is optional; the sheet closes either way.
      case R.id.tv_agree:
        if(listener != null){
          listener.onAgree();
        }
        dismiss();
        break;
      case R.id.tv_disagree:
        // Declining keeps the sheet open, because cancellation is disabled in onStart and nothing
        // here dismisses it.
        Toaster.INSTANCE.show(getContext(),"需要同意后才能继续使用米丫记账服务");
        break;
    }
  }
}
