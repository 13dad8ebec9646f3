/*
 * A bottom sheet that shows up to two members of a book, built from a member list and a BookBean
 * passed to newInstance. initViews copies the list from the arguments and wires the add and delete
 * buttons, then refreshMembers fills the two slots. With one member the second slot is hidden and
 * only adding is offered. With two or more, the second member is shown with a delete button and
 * the add button is hidden. Both actions are reported to MemberListener together with the book,
 * and delete also closes the sheet.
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
import cn.ixtatia.bookkeeping.image.ImageLoaderUtils;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.BookMemberBean;
import cn.ixtatia.bookkeeping.enums.ViewType;

import java.util.ArrayList;

public class MemberManageDialog extends DialogFragment implements View.OnClickListener{
  public interface  MemberListener{
    void onDeleteMember(long id, BookBean book);
    void onAddMember(BookBean book);
  }

  private View rootView;
  /**
   * Filled once from the arguments. Index 0 fills the first slot and index 1 the second; any later
   * entries are not shown.
   */
  private ArrayList<BookMemberBean> members = new ArrayList<>();
  private TextView name1;
  private TextView name2;
  private ImageView avatar1;
  private ImageView avatar2;
  private View addButton;
  private View deleteButton;
  private BookBean book;
  private ViewType viewType = null;
  private String title = "";

  private MemberListener listener;
  private void initViews() {
    if(getArguments() != null && getArguments().containsKey("member")) {

      members.addAll((ArrayList<BookMemberBean>)getArguments().getSerializable("member"));
    } else{
      dismiss();
    }
    book = (BookBean)getArguments().getSerializable("book");
    avatar1 = rootView.findViewById(R.id.ivAvatar1);
    avatar2 = rootView.findViewById(R.id.ivAvatar2);
    name1 = rootView.findViewById(R.id.tvName1);
    name2 = rootView.findViewById(R.id.tvName2);
    addButton = rootView.findViewById(R.id.ivAdd);
    deleteButton = rootView.findViewById(R.id.ivDel);
    // Delete always targets the member at index 1. The button is only visible when refreshMembers
    // found at least two members, so that index exists. The sheet dismisses after the listener is
    // notified.
    deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        if(listener != null){
          listener.onDeleteMember(members.get(1).getUserId(),book);
        }
        dismiss();
      }
    });
    // Add does not dismiss; the sheet stays open while the listener handles the request.
    addButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onAddMember(book);
        }
      }
    });
    refreshMembers();
  }

  private void refreshMembers(){
    // An empty list closes the sheet before any slot is filled.
    if(members.size() == 0){
      dismiss();
      return;
    }
    ImageLoaderUtils.loadUserAvatar(getContext(),avatar1, members.get(0).getAvatar());
    // The first slot gets a fixed label instead of the member's name.
    name1.setText("我");
    // Both branches set the visibility of the second slot and of both buttons, so calling this
    // again after the list changes still gives a consistent layout.
    if(members.size() < 2){
      avatar2.setVisibility(View.GONE);
      name2.setVisibility(View.GONE);
      deleteButton.setVisibility(View.GONE);
      addButton.setVisibility(View.VISIBLE);
    }else{
      avatar2.setVisibility(View.VISIBLE);
      name2.setVisibility(View.VISIBLE);
      deleteButton.setVisibility(View.VISIBLE);
      addButton.setVisibility(View.GONE);
      ImageLoaderUtils.loadUserAvatar(getContext(),avatar2, members.get(1).getAvatar());
      name2.setText(members.get(1).getName());
    }
  }

  @Override
  public void onClick(View v) {
    if(listener != null){
      switch (v.getId()){

      }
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
      rootView = inflater.inflate(R.layout.dlg_member_manage, container, false);
      initViews();
    }
    return rootView;
  }

  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    if (dialog != null) {
      // Outside touches close the sheet; it sits at the bottom at full screen width with content
      // height.
      dialog.setCanceledOnTouchOutside(true);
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

  /**
   * The members and the book are stored as Serializable under "member" and "book", the keys
   * initViews reads back.
   */
  public static MemberManageDialog newInstance(ArrayList<BookMemberBean> members,
                                               BookBean book
  ) {
    MemberManageDialog dialog = new MemberManageDialog();
    Bundle bundle= new Bundle();
    bundle.putSerializable("member",members);
    bundle.putSerializable("book",book);
    dialog.setArguments(bundle);
    return dialog;
  }

  public void setListener(MemberListener listener) {
    this.listener = listener;
  }
}
