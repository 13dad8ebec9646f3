/*
 * Declares the two sides of the statistics page. The view only displays a list of
 * StatisticsLocationTimeBean rows and a header built from book name, flow type, view type and date
 * string; the presenter takes book, period and flow-type changes, loads data and reports its
 * current state through getters. Both interfaces are package-private, so only this package
 * implements them.
 */
package cn.ixtatia.bookkeeping.android.ui.statistics;

import cn.ixtatia.base.ui.base.BasePresenter;
import cn.ixtatia.base.ui.base.BaseView;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.StatisticsLocationTimeBean;
import cn.ixtatia.bookkeeping.enums.FlowType;
import cn.ixtatia.bookkeeping.enums.ViewType;

import java.math.BigDecimal;
import java.util.List;

/**
 * View and presenter roles for the statistics page.
 */
public class StatisticsLocationTimeContract {

    interface View extends BaseView {
        void showList(List<StatisticsLocationTimeBean> list);
        void showHeader(String bookName, FlowType type, ViewType viewType, String dateStr);
    }

    interface Presenter extends BasePresenter {
        void loadData();
        void toggleFlowType();
        void setBook(BookBean book);
        void changePeriod(ViewType type, String dateStr);
        BookBean getBook();
        String getTime();
        ViewType getType();
        BigDecimal getTotalAmount();
        FlowType getBookType();
    }
}
