/*
 * Package-private interfaces pairing one presenter with one view. User actions become presenter
 * calls, and results come back through the three view methods.
 */
package cn.ixtatia.bookkeeping.android.ui.book;

import cn.ixtatia.base.ui.base.BasePresenter;
import cn.ixtatia.base.ui.base.BaseView;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.BookMemberBean;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

/**
 * Presenter and view contract for the book list; MyBooksActivity is the view.
 */
public class MyBooksContract {

    interface MyBooksPresenterApi extends BasePresenter {

        void deleteBook(BookBean book);

        /**
         * Loads the book's members for the view's member dialog.
         */
        void editBook(BookBean book);

        void loadBooks();

        void inviteMember(BookBean book, SHARE_MEDIA media);

        /**
         * userId is the member to drop; when the user leaves a book, MyBooksActivity passes the
         * logged-in user's own id.
         */
        void removeMember(BookBean book, long userId);
    }

    interface MyBooksViewApi extends BaseView {

        /**
         * Either list may be null when no book falls into it.
         */
        void showBooks(List<BookBean> normal, List<BookBean> shared);

        void showMembers(List<BookMemberBean> members, BookBean book);

        /**
         * url is the invite link the view shares to media.
         */
        void shareInvite(String url, BookBean book, SHARE_MEDIA media);
    }
}
