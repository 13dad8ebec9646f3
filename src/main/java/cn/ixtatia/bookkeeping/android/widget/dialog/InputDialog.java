/*
 * A bottom-sheet text editor that starts with optional text from newInstance, caps the trimmed
 * input at maxLength characters and shows a live count. initViews fills the editor from the
 * arguments before attaching the TextWatcher, so the prefill is counted directly rather than
 * through the watcher. The submit button sends the current text to SubmitListener and dismisses.
 * Every dismissal, whether by submit, back or outside touch, also reports the text to
 * DismissListener.
 */
package cn.ixtatia.bookkeeping.android.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.ixtatia.base.util.ScreenUtils;
import cn.ixtatia.bookkeeping.R;

public class InputDialog extends DialogFragment implements View.OnClickListener {

  private View rootView;
  EditText contentEdit;
  TextView submitButton;
  TextView countText;

  private SubmitListener submitListener;
  private DismissListener dismissListener;

  /**
   * This is the limit on characters of the trimmed text. Each UTF-16 char counts as one, so a
   * character outside the basic plane counts as two.
   */
  private int maxLength = 200;


  public interface SubmitListener {
    void onSubmit(String text);
  }

  public interface DismissListener {
    void onDismiss(String text);
  }

  /**
   * Formats the count into the text_count string resource.
   */
  private void updateCount( int count){
    countText.setText(String.format(getString(R.string.text_count),count)
    );
  }

  /**
   * The content travels in the arguments bundle so it is restored if the fragment is recreated.
   */
  public static InputDialog newInstance(String content) {
    InputDialog dlg = new InputDialog();
    Bundle bundle = new Bundle();
    bundle.putString("content",content);
    dlg.setArguments(bundle);
    return dlg;
  }

  private void initViews() {
    contentEdit = rootView.findViewById(R.id.etContent);
    submitButton = rootView.findViewById(R.id.tvSubmit);
    countText = rootView.findViewById(R.id.tvTextCount);
    updateCount(0);
    submitButton.setOnClickListener(this);
    if(getArguments()!= null){
      String content = getArguments().getString("content","");
      if(!TextUtils.isEmpty(content)){
        contentEdit.setText(content);
        // Places the cursor after the prefilled text.
        contentEdit.setSelection(content.length());
        updateCount(content.length());
      }
    }
    contentEdit.addTextChangedListener(watcher);

  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCancelable(true);
    setStyle(STYLE_NO_TITLE, R.style.InputDialog);
  }


  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.dlg_base_input, container, false);
      initViews();
    }
    return rootView;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // contentEdit is null when the dialog is dismissed before its view was created, so the
    // listener is skipped in that case.
    if (dismissListener != null && contentEdit != null) {
      dismissListener.onDismiss(contentEdit.getText().toString());
    }
    super.onDismiss(dialog);
  }

  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    if (dialog != null) {
      Window window = dialog.getWindow();
      if (window == null) {
        return;
      }
      DisplayMetrics screen = ScreenUtils.getDisplayMetrics(getActivity());
      window.setLayout(screen.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
      window.setGravity(Gravity.BOTTOM);
      window.setBackgroundDrawableResource(android.R.color.transparent);

    }
  }

  private TextWatcher watcher = new TextWatcher() {
    private int visibleCount;
    private String text;
    private char[] chars;
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    // Counts chars of the trimmed text and stops one past maxLength. visibleCount is therefore at
    // most maxLength + 1 and signals an overflow rather than the full length.
    private void countVisible(){
      visibleCount = 0;
      text = contentEdit.getText().toString().trim();
      chars =  text.toCharArray();
      for (char single : chars) {
        visibleCount += 1;
        if (visibleCount > maxLength) {
          break;
        }
      }
    }

    @Override
    public void afterTextChanged(Editable editable) {
      countVisible();
      if(visibleCount > maxLength){
        // Cuts the trimmed text down to its first maxLength chars and keeps the surrounding
        // whitespace. For example, two spaces followed by 205 letters gives start 2 and a text
        // length of 205, so the range 202 to 207 is deleted and 200 letters remain. The deletion
        // fires this watcher again; that nested pass finds no overflow and only updates the count.
        int start = editable.toString().indexOf(text);
        editable.delete(start + maxLength, start + text.length());
        countVisible();
      }
      updateCount(visibleCount);

    }
  };

  public void setSubmitListener(SubmitListener submitListener) {
    this.submitListener = submitListener;
  }

  @Override
  public void onClick(View v) {
    // Submit passes the untrimmed text, and the dismiss that follows reports the same text to
    // DismissListener.
    if(v.getId() == R.id.tvSubmit){
      if(submitListener != null){
        submitListener.onSubmit(contentEdit.getText().toString());
      }
      dismiss();
    }
  }

  public void setDismissListener(DismissListener dismissListener) {
    this.dismissListener = dismissListener;
  }
}
