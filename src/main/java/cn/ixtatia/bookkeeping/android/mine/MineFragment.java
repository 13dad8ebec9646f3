/*
 * Shows the profile page: a header with the user's avatar and name, a column of menu rows built
 * from items the presenter supplies, and an optional list of savings wishes. initViews binds the
 * views and creates the presenter, then asks it for rows. Adding those rows asks for the wishes in
 * turn, so the wish summary is written only after the rows exist. A bus subscription refreshes the
 * header on login, logout or profile changes, and reloads the wishes when they change. Each row
 * acts on its negative id, and the invite row passes a storage permission check before the share
 * dialog opens.
 */
package cn.ixtatia.bookkeeping.android.mine;

import android.Manifest;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ixtatia.base.ui.base.BaseFragment;
import cn.ixtatia.base.util.GlideApp;
import cn.ixtatia.base.util.LogUtil;
import cn.ixtatia.base.util.ScreenUtils;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.ui.book.MyBooksActivity;
import cn.ixtatia.bookkeeping.android.ui.calendar.CalendarActivity;
import cn.ixtatia.bookkeeping.android.ui.message.MessageActivity;
import cn.ixtatia.bookkeeping.android.ui.seek.AddSeekActivity;
import cn.ixtatia.bookkeeping.android.ui.seek.SeekFragment;
import cn.ixtatia.bookkeeping.android.ui.setting.SettingActivity;
import cn.ixtatia.bookkeeping.android.ui.user.UserInfoActivity;
import cn.ixtatia.bookkeeping.android.widget.dialog.ShareDialog;
import cn.ixtatia.bookkeeping.app.ImageUrlUtils;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.bean.MineItemBean;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import cn.ixtatia.bookkeeping.data.bean.SeekBean;
import cn.ixtatia.bookkeeping.data.bean.UserInfoBean;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class MineFragment extends BaseFragment implements View.OnClickListener, MineContract.View {

    private ImageView avatarView;

    private TextView nameView;

    private View myBookView;

    private View myMessageView;
    private View bookDetailView;

    private ViewGroup itemsContainer;

    private RecyclerView seekListView;

    /**
     * Both stay null when the seek ad list is empty at initViews, and every later use checks for
     * null.
     */
    private SeekFragment.SeekAdapter seekAdapter;
    private SeekFragment.SeekDeposit seekDeposit;

    private MineContract.Presenter presenter;

    /**
     * Holds the last dialog built by showInviteDialog, and stays null until the invite row opens
     * one.
     */
    ShareDialog shareDialog = null;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        // The presenter and all view lookups must be in place before loadItems below, because that
        // call runs straight back into showItems, which adds rows to itemsContainer.
        presenter = new MinePresenter(this);
        avatarView = rootView.findViewById(R.id.sdvUserAvatar);
        nameView = rootView.findViewById(R.id.tvUserName);
        myBookView = rootView.findViewById(R.id.vMyBook);
        myMessageView = rootView.findViewById(R.id.vMyMessage);
        bookDetailView = rootView.findViewById(R.id.vBookDetail);
        itemsContainer = rootView.findViewById(R.id.llItems);
        seekListView = rootView.findViewById(R.id.rvSeekList);

        avatarView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        myBookView.setOnClickListener(this);
        myMessageView.setOnClickListener(this);
        bookDetailView.setOnClickListener(this);
        // The wish list is set up only when stored seek ads exist. Otherwise it is hidden and the
        // adapter and deposit stay null.
        if (PreferenceRepository.INSTANCE.getSeekAdList().size() > 0) {
            seekListView.setLayoutManager(new LinearLayoutManager(getContext()));
            seekListView.setHasFixedSize(true);
            seekListView.setNestedScrollingEnabled(false);
            seekAdapter = new SeekFragment.SeekAdapter(true);
            seekDeposit = new SeekFragment.SeekDeposit(getActivity());
            seekAdapter.setOnSeekClickListener(seekDeposit);
            seekListView.setAdapter(seekAdapter);
        } else {
            seekListView.setVisibility(View.GONE);
        }

        // loadItems leads through showItems to loadSeeks. refreshUserInfo then fills the header
        // from stored user data, and only after that does the bus subscription start.
        presenter.loadItems();
        refreshUserInfo();
        subscribeMessages();
    }

    @Override
    public void onClick(View view) {
        // The avatar and the name open the same screen, and clicks from any other view are
        // ignored.
        switch (view.getId()) {
            case R.id.sdvUserAvatar:
            case R.id.tvUserName:
                UserInfoActivity.launch(getContext());
                break;
            case R.id.vMyBook:
                MyBooksActivity.start(getContext());
                break;
            case R.id.vMyMessage:
                MessageActivity.start(getContext());
                break;
            case R.id.vBookDetail:
                // The calendar opens for whichever book is currently stored as selected.
                CalendarActivity.start(getContext(), PreferenceRepository.INSTANCE.getSelectedBook());
                break;
            default:
                break;
        }
    }

    private void subscribeMessages() {

        // The subscription is kept in the inherited disposable field. Events move to the main
        // thread before handling, because both handlers touch views.
        disposable = RxBus.getInstance().observable()
                .map(new Function<Object, RxMessages>() {
                    @Override
                    public RxMessages apply(@NonNull Object o) throws Exception {
                        // Every bus event is cast to RxMessages, so an event of any other type
                        // would fail here.
                        return (RxMessages) o;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxMessages>() {
                    @Override
                    public void accept(@NonNull RxMessages rxMessages) throws Exception {
                        if (rxMessages != null) {
                            // Events are ignored while the fragment is detached or not added,
                            // since both handlers touch views and the presenter. Login, logout and
                            // profile changes all redraw the header.
                            if ((rxMessages.getType() == RxMessages.LOGIN || rxMessages.getType() == RxMessages.LOGIN_OUT || rxMessages.getType() == RxMessages.USER_INFO_CHANGE) && (!isDetached() && isAdded())) {
                                refreshUserInfo();
                            }

                            // A wish change reloads the saved wishes, which updates the adapter
                            // and the summary text through showSeeks.
                            if ((rxMessages.getType() == RxMessages.SEEK_CHANGE) && (!isDetached() && isAdded())) {
                                presenter.loadSeeks();
                            }
                        }
                    }
                });
    }

    /**
     * Reads the stored user on every call. A user with no image path gets one default drawable; a
     * missing user gets another drawable plus the not-logged-in label.
     */
    private void refreshUserInfo() {
        UserInfoBean user = PreferenceRepository.INSTANCE.getUserInfo();
        if (user != null) {
            if (!TextUtils.isEmpty(user.getImgUrl())) {
                // Glide loads the URL built from the stored image path and crops it to a circle.
                GlideApp.with(this).load(ImageUrlUtils.avatarUrl(user.getImgUrl())).circleCrop().into(avatarView);
            } else {
                avatarView.setImageResource(R.drawable.user_01img01);
            }
            nameView.setText(user.getName());
        } else {
            avatarView.setImageResource(R.drawable.user_01img02);
            nameView.setText(R.string.mine_not_login);
        }
    }

    @Override
    public void onDestroy() {
        // The presenter drops its reference to this view before the base teardown runs. The
        // deposit exists only when the wish list was set up, hence its null check.
        if (presenter != null) {
            presenter.detachView();
        }
        if (seekDeposit != null) {
            seekDeposit.release();
        }
        super.onDestroy();
    }

    @Override
    public void showSeeks(List<SeekBean> list) {
        // Both branches build a two-colour HTML string that highlights either the wish label or
        // the count; for example, three wishes puts 3 in the highlight colour.
        String content = null;
        // An empty or null list shows an add prompt and empties the adapter.
        if (list == null || list.size() == 0) {
            content = "<font color=\"#616161\">" +
                    "还没有 “</font><font color=\"#FC7CA3\">" + "存钱愿望" + "</font><font color=\"#616161\">” 哦，点击添加？" +
                    "</font>";
            if (seekAdapter != null) {
                seekAdapter.setSeeks(list);
            }
        } else {
            content = "<font color=\"#616161\">" +
                    "有 " +
                    "</font><font color=\"#FC7CA3\">" + list.size() + "</font><font color=\"#616161\">" +
                    " 个存钱心愿了，继续努力！" +
                    "</font>";
            // The adapter exists only when the seek ad list was non-empty at initViews.
            if (seekAdapter != null) {
                seekAdapter.setSeeks(list);
            }
        }
        // The summary goes only into the content text of the row at index 3, and only when exactly
        // four rows exist. If the title array gives three rows and the wish row is appended, the
        // ids run -1, -2, -3, -4 and index 3 is the wish row. Visibility must be restored because
        // createItemView hides content views for items without content, and the wish item never
        // sets any.
        if (itemsContainer.getChildCount() == 4) {
            itemsContainer.getChildAt(3).findViewById(R.id.tvContent).setVisibility(View.VISIBLE);
            ((TextView) itemsContainer.getChildAt(3).findViewById(R.id.tvContent))
                    .setText(Html.fromHtml(content));
        }
    }

    @Override
    public void showItems(List<MineItemBean> itemList) {
        addItemViews(itemList);
    }

    /**
     * Rows are appended and never cleared, so each call adds another full set. A null list adds
     * nothing but still asks for the wishes, which must come after the rows for showSeeks to find
     * its target.
     */
    private void addItemViews(List<MineItemBean> list) {
        if (list != null) {
            for (MineItemBean item :
                    list) {
                View itemView = createItemView(item);
                itemsContainer.addView(itemView);
            }
        }

        // 获取我的心愿 item/ seek
        presenter.loadSeeks();
    }

    /**
     * 存储权限请求成功后显示邀请分享对话框。
     */
    @permissions.dispatcher.NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showInviteDialog() {
        // Package-private so StoragePermissionHelper can call it. The listener builds a new web
        // share each time the user picks a platform.
        shareDialog = ShareDialog.newInstance(false);
        shareDialog.setListener(new ShareDialog.ShareListener() {
            @Override
            public void onShare(com.umeng.socialize.bean.SHARE_MEDIA platform) {
                // The shared link carries the app name as its title, a fixed description string
                // and the share logo as its thumbnail.
                com.umeng.socialize.media.UMWeb web = new com.umeng.socialize.media.UMWeb("https://app.example/");
                web.setTitle(getString(R.string.app_name));
                web.setDescription(getString(R.string.share_app_share_content));
                com.umeng.socialize.media.UMImage image = new com.umeng.socialize.media.UMImage(getContext(), R.drawable.logo_share);
                web.setThumb(image);
                new ShareAction(getActivity())
                        .withMedia(web)
                        .setPlatform(platform)
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onStart(com.umeng.socialize.bean.SHARE_MEDIA media) {

                            }

                            @Override
                            public void onResult(com.umeng.socialize.bean.SHARE_MEDIA media) {

                            }

                            @Override
                            public void onError(com.umeng.socialize.bean.SHARE_MEDIA media, Throwable throwable) {
                                LogUtil.e(throwable.toString());
                            }

                            @Override
                            public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA media) {

                            }
                        })
                        .share();
            }
        });
        // Shown through the child fragment manager under the tag invite.
        shareDialog.show(getChildFragmentManager(), "invite");
    }

    private View createItemView(MineItemBean item) {
        // Inflated against itemsContainer so it gets that container's layout params, but not
        // attached; the caller adds it.
        View itemView = LayoutInflater
                .from(getContext()).inflate(R.layout.item_mine, itemsContainer, false);
        TextView titleView = itemView.findViewById(R.id.tvTitle);
        TextView contentView = itemView.findViewById(R.id.tvContent);
        ImageView logoView = itemView.findViewById(R.id.sdvLogo);
        titleView.setText(item.getTitle());
        // A row without content text or a logo hides that view instead of leaving empty space.
        if (TextUtils.isEmpty(item.getContent())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(item.getContent());
        }

        if (TextUtils.isEmpty(item.getLogo())) {
            logoView.setVisibility(View.GONE);
        } else {
            com.bumptech.glide.Glide.with(this).load(item.getLogo()).into(logoView);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ids map to actions: -3 opens settings, -2 opens the store page for this package,
                // -1 starts the invite flow behind the storage check, and -4 adds a wish. Any
                // other id does nothing. The ids come from MinePresenter.loadItems, which numbers
                // array titles from -1 downward.
                long id = item.getId();
                if (id == -3L) {
                    SettingActivity.start(getContext());
                } else if (id == -2L) {
                    ScreenUtils.openMarket(getContext(), "cn.ixtatia.bookkeeping", "");
                } else if (id == -1L) {
                    StoragePermissionHelper.requestStoragePermission(MineFragment.this);
                } else if (id == -4L) {
                    AddSeekActivity.start(getContext());
                }
            }
        });
        return itemView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The base handling runs first. The helper then opens the invite dialog only for its own
        // request code, and only when the results show the permissions granted.
        StoragePermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }
}
