/*
 * Pairs a view that displays an AllMonthBean with a presenter that loads one on request.
 */
package cn.ixtatia.bookkeeping.android.ui.calendar;

import cn.ixtatia.base.ui.base.BasePresenter;
import cn.ixtatia.base.ui.base.BaseView;
import cn.ixtatia.bookkeeping.data.bean.AllMonthBean;

public class AllMonthContract {

    interface View extends BaseView {
        void showAllMonth(AllMonthBean allMonth);
    }

    interface Presenter extends BasePresenter {
        void loadAllMonth();
    }
}
