/*
 * Shows an invitation described by an InviteInfoBean passed to newInstance and lets the user
 * accept it. initViews reads the bean back from the arguments and fills the user avatar and name
 * plus the book logo and name. The join button reports the invitation id to JoinListener. The
 * dialog is centred at full width and closes on an outside touch or after any click.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.ixtatia.base.util.ScreenUtils;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.app.ImageUrlUtils;
import cn.ixtatia.bookkeeping.image.ImageLoaderUtils;
import cn.ixtatia.bookkeeping.data.bean.InviteInfoBean;

import com.bumptech.glide.Glide;

public class InviteDialog extends DialogFragment implements View.OnClickListener{
  public interface  JoinListener{
    void onJoin(long id);

  }
  private View rootView;
  private InviteInfoBean invite;
  private TextView nameText;
  private ImageView avatar;
  private ImageView bookLogo;
  private TextView bookNameText;
  private JoinListener joinListener;

  public static InviteDialog newInstance(InviteInfoBean invite) {
    InviteDialog inviteDialog = new InviteDialog();
    Bundle bundle = new Bundle();
    // The bean is stored as Serializable under "info", the key initViews reads it back from, so it
    // survives fragment recreation.
    bundle.putSerializable("info",invite);
    inviteDialog.setArguments(bundle);
    return inviteDialog;
  }

  private void initViews() {
    if(getArguments() != null) {

      invite = (InviteInfoBean) getArguments().getSerializable("info");
      if(invite == null){
        dismiss();
      }
    } else{
      dismiss();
    }
    bookLogo = rootView.findViewById(R.id.ivBookLogo);
    avatar = rootView.findViewById(R.id.ivAvatar);
    nameText = rootView.findViewById(R.id.tvName);
    bookNameText = rootView.findViewById(R.id.tvBookName);
    // The avatar loads through ImageLoaderUtils, while the book logo loads directly with Glide
    // from the value returned by ImageUrlUtils.logoUrl.
    ImageLoaderUtils.loadUserAvatar(getContext(),avatar,invite.getUserAvatar());
    nameText.setText(invite.getUserName());
    Glide.with(bookLogo)
        .load(ImageUrlUtils.logoUrl(invite.getBookLogo()))
        .into(bookLogo);
    bookNameText.setText(invite.getBookName());
    rootView.findViewById(R.id.tvJoin).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Join sends the invitation id only when a listener is set; every click dismisses, with or
    // without a listener.
    if(joinListener!= null && v.getId() == R.id.tvJoin){
      joinListener.onJoin(invite.getId());
    }
    dismiss();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, R.style.NormalDialog);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.item_invite_info, container, false);
      initViews();
    }
    return rootView;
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
      DisplayMetrics screen = ScreenUtils.getDisplayMetrics(getActivity());
      window.setLayout(screen.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
      // Centred at full screen width with content height; the transparent background lets the
      // layout draw its own frame.
      window.setGravity(Gravity.CENTER);
      window.setBackgroundDrawableResource(android.R.color.transparent);

    }
  }

  public void setJoinListener(JoinListener joinListener) {
    this.joinListener = joinListener;
  }
}
