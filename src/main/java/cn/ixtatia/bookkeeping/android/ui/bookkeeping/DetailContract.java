/*
 * Declares the view and presenter interfaces for the detail screen of a single entry. The
 * presenter loads, deletes and holds the entry, and the view shows the entry, its book and the
 * deletion result.
 */
package cn.ixtatia.bookkeeping.android.ui.bookkeeping;

import cn.ixtatia.base.ui.base.BasePresenter;
import cn.ixtatia.base.ui.base.BaseView;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingBean;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingDetailBean;

public class DetailContract {

    interface DetailView extends BaseView {

        void showDetail(BookkeepingDetailBean detail);

        void showBookkeeping(BookkeepingBean bookkeeping);

        void onDeleted();

        void showBook(BookBean book);

    }

    interface DetailPresenter extends BasePresenter {

        /**
         * The flag chooses whether the loading indicator is shown during the fetch.
         */
        void loadDetail(boolean showLoading);

        void start();

        void delete();

        BookkeepingBean getBookkeeping();
    }

}
