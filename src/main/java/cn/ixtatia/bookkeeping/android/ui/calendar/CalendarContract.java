/*
 * Defines the calendar screen's view, which receives total and balance strings, messages and a
 * list of days. Its presenter holds the current date and page and reloads on request.
 */
package cn.ixtatia.bookkeeping.android.ui.calendar;

import cn.ixtatia.base.ui.base.BasePresenter;
import cn.ixtatia.base.ui.base.BaseView;
import cn.ixtatia.bookkeeping.data.bean.CalendarDayBean;

import java.util.Date;
import java.util.List;

public class CalendarContract {

    interface View extends BaseView{
        void showTotals(String summary, String balance);
        void showMessage(String message);
        void showDays(List<CalendarDayBean> days);
    }

    interface Presenter extends BasePresenter{
        void reload();
        Date getTime();
        void setDate(Date date);
        void setPage(int page);
        int getPage();
    }
}
