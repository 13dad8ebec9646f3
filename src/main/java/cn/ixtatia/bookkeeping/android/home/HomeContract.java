/*
 * Defines the contract between the home screen's presenter and view. The presenter loads the first
 * page, further pages, a refresh, the selected book and an ad. The view receives full or appended
 * item lists, a loading state, whether more data exists, the book and the ad.
 */
package cn.ixtatia.bookkeeping.android.home;

import cn.ixtatia.base.ui.base.BasePresenter;
import cn.ixtatia.base.ui.base.BaseView;
import cn.ixtatia.bookkeeping.data.bean.AdBean;
import cn.ixtatia.bookkeeping.data.bean.BookBean;

import java.util.List;

public class HomeContract {

    interface Presenter extends BasePresenter {

        /**
         * 加载页面数据
         */
        void loadData();

        /**
         * 加载更多
         */
        void loadMore();

        /**
         * 刷新
         */
        void refreshData();

        /**
         * 加载账本数据
         */
        void loadBook();

        /**
         * 加载广告
         */
        void loadAd();
    }

    interface HomeView extends BaseView {

        /**
         * 显示items
         */
        void showItems(List<Object> items);

        /**
         * 显示更多items
         */
        void appendItems(List<Object> items);

        /**
         * 显示更多按钮
         */
        void showLoading();

        /**
         * 是否还有更多数据
         */
        void showHasMore(boolean hasMore);

        /**
         * 显示账本信息
         */
        void showBook(BookBean book);

        /**
         * 显示广告
         */
        void showAd(AdBean ad);
    }

}
