/*
 * Lists the books through BookAdapter, whose row actions come back here through
 * OnBookActionListener. Each action goes to a BookPresenterImpl, often after a ConfirmDialog or
 * ShareDialog. The presenter answers through showBooks, showMembers and shareInvite, and invites
 * are shared with UMeng's ShareAction as a web link card.
 */
package cn.ixtatia.bookkeeping.android.ui.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ixtatia.base.ui.base.BaseActivity;
import cn.ixtatia.base.util.LogUtil;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.ui.user.LoginActivity;
import cn.ixtatia.bookkeeping.android.widget.dialog.ConfirmDialog;
import cn.ixtatia.bookkeeping.android.widget.dialog.MemberManageDialog;
import cn.ixtatia.bookkeeping.android.widget.dialog.ShareDialog;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.BookMemberBean;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own books and the books shared with them. The list reloads on every resume, so an
 * edit made in BookActivity shows on return.
 */
public class MyBooksActivity extends BaseActivity implements MyBooksContract.MyBooksViewApi, BookAdapter.OnBookActionListener {

    /**
     * Created in onCreate, so it exists before the first onResume calls loadBooks.
     */
    private MyBooksContract.MyBooksPresenterApi presenter;
    private BookAdapter adapter;

    /**
     * Opens the login screen instead when logged out; BookAdapter needs the stored user.
     */
    public static void start(Context context) {
        if (LoginActivity.ensureLoggedIn(context)) {
            context.startActivity(new Intent(context, MyBooksActivity.class));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_my_books);
        findViewById(R.id.ivBack).setOnClickListener(backClickListener);
        RecyclerView bookList = findViewById(R.id.rvBooks);
        bookList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BookAdapter();
        adapter.setOnBookActionListener(this);
        bookList.setAdapter(adapter);
        // Made after the adapter is set, so showBooks always has an adapter to fill.
        presenter = new BookPresenterImpl(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.loadBooks();
    }

    @Override
    protected void onDestroy() {
        // Called before super, so the presenter drops this view before the activity is torn down.
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void showBooks(List<BookBean> normal, List<BookBean> shared) {
        // Either list may be null, as the contract allows; BookAdapter receives both as given.
        adapter.setBooks(normal, shared);
    }

    @Override
    public void showMembers(List<BookMemberBean> members, BookBean book) {
        // The dialog gets its own copy of the members list.
        MemberManageDialog dialog = MemberManageDialog.newInstance(new ArrayList<>(members), book);
        dialog.setListener(new MemberManageDialog.MemberListener() {
            @Override
            public void onDeleteMember(long id, BookBean book) {
                // Removing a member and leaving a book both go through removeMember; only the id
                // differs.
                presenter.removeMember(book, id);
            }

            @Override
            public void onAddMember(BookBean book) {
                // The dialog's add button runs the same invite flow as a row's invite button.
                onInviteClick(book);
            }
        });
        dialog.show(getSupportFragmentManager(), "members");
    }

    @Override
    public void shareInvite(String url, BookBean book, SHARE_MEDIA media) {
        UMWeb web = new UMWeb(url);
        web.setTitle(getString(R.string.book_invite_title));
        // The description is the book_invite_content string filled with the book's name.
        web.setDescription(getString(R.string.book_invite_content, book.getName()));
        web.setThumb(new UMImage(this, R.drawable.logo_share));
        // Shares a link card to the chosen platform. Only errors are noted, in the log; start,
        // result and cancel change nothing on screen.
        new ShareAction(this)
                .withMedia(web)
                .setPlatform(media)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA media) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA media) {
                    }

                    @Override
                    public void onError(SHARE_MEDIA media, Throwable throwable) {
                        LogUtil.e(throwable.toString());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA media) {
                    }
                })
                .share();
    }

    /**
     * Tapping a book row does nothing here.
     */
    @Override
    public void onBookClick(BookBean book) {
    }

    @Override
    public void onDeleteClick(BookBean book) {
        ConfirmDialog dialog = ConfirmDialog.newInstance(getString(R.string.book_del_confirm));
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Runs only on confirm; cancel does nothing.
                presenter.deleteBook(book);
            }

            @Override
            public void cancel() {
            }
        });
        dialog.show(getSupportFragmentManager(), "delete");
    }

    @Override
    public void onInviteClick(BookBean book) {
        ShareDialog dialog = ShareDialog.newInstance(true);
        dialog.setListener(new ShareDialog.ShareListener() {
            @Override
            public void onShare(SHARE_MEDIA platform) {
                // The chosen platform goes to the presenter together with the book.
                presenter.inviteMember(book, platform);
            }
        });
        dialog.show(getSupportFragmentManager(), "invite");
    }

    /**
     * Leaving a shared book removes the user from its members.
     */
    @Override
    public void onExitClick(BookBean book) {
        ConfirmDialog dialog = ConfirmDialog.newInstance(getString(R.string.book_exit_confirm));
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Uses the stored user's id; start opens this screen only for a logged-in user.
                presenter.removeMember(book, PreferenceRepository.INSTANCE.getUserInfo().getId());
            }

            @Override
            public void cancel() {
            }
        });
        dialog.show(getSupportFragmentManager(), "exit");
    }

    @Override
    public void onManageClick(BookBean book) {
        // Per the contract, editBook loads the members, which come back through showMembers as the
        // member dialog.
        presenter.editBook(book);
    }
}
