/*
 * Shows the message passed to newInstance in a centred, full-width dialog with one button.
 * initViews reads the message from the arguments into the title view and wires the button. A click
 * on the button, or a touch outside, closes the dialog.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.ixtatia.base.util.ScreenUtils;
import cn.ixtatia.bookkeeping.R;

public class JoinErrorDialog extends DialogFragment implements View.OnClickListener{
  public interface  JoinErrorListener{
    void onJoinError(long id);
  }
  private JoinErrorListener listener;

  private View rootView;
  /**
   * The message is stored under "info" so it is restored with the fragment; initViews falls back
   * to an empty string if the key is missing.
   */
  public static JoinErrorDialog newInstance(String info) {
    JoinErrorDialog dialog = new JoinErrorDialog();
    Bundle bundle = new Bundle();
    bundle.putString("info",info);
    dialog.setArguments(bundle);
    return dialog;
  }
  private void initViews() {
    if(getArguments() != null) {
      TextView titleText = rootView.findViewById(R.id.ivTitle);
      titleText.setText(getArguments().getString("info",""));

    } else{
      dismiss();
    }
    rootView.findViewById(R.id.tvJoin).setOnClickListener(this);
  }

  public void setListener(JoinErrorListener listener) {
    this.listener = listener;
  }

  @Override
  public void onClick(View v) {
    if(listener!= null && v.getId() == R.id.tvJoin){

    }
    // Any click on the button closes the dialog.
    dismiss();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setStyle only takes effect before the dialog is created, so it is applied here with the
    // NormalDialog theme and no title.
    setStyle(STYLE_NO_TITLE, R.style.NormalDialog);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Inflation and wiring run once per fragment instance; a repeat call returns the same view.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.dlg_join_error, container, false);
      initViews();
    }
    return rootView;
  }

  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    if (dialog != null) {
      // Outside touches cancel the dialog, unlike the consent sheet, so the user can close it
      // without pressing the button.
      dialog.setCanceledOnTouchOutside(true);
      Window window = dialog.getWindow();
      if (window == null) {
        return;
      }
      DisplayMetrics screen = ScreenUtils.getDisplayMetrics(getActivity());
      window.setLayout(screen.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
      window.setGravity(Gravity.CENTER);
      window.setBackgroundDrawableResource(android.R.color.transparent);

    }
  }

}
