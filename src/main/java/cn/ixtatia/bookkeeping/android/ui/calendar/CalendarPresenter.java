/*
 * Builds the day cells for the month containing the current date and fills them with that month's
 * entries for the selected book. loadMonth computes the days on an IO thread, publishes them to
 * the view and then calls loadBookkeeping. loadBookkeeping fetches the month detail, attaches each
 * day's entries to the matching cell and computes the summary and balance texts. selectedIndex and
 * dayPicked are shared with the fragment through getPage and setPage and decide which day stays
 * selected across reloads. A static helper prints calendar fields of the current moment to
 * standard output.
 */
package cn.ixtatia.bookkeeping.android.ui.calendar;

import androidx.annotation.NonNull;

import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.BookkeepingApplication;
import cn.ixtatia.bookkeeping.android.home.HomePresenter;
import cn.ixtatia.bookkeeping.app.FormatUtils;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.CalendarDayBean;
import cn.ixtatia.bookkeeping.data.bean.DayBookkeepingBean;
import cn.ixtatia.bookkeeping.data.bean.MonthBookkeepingBean;
import cn.ixtatia.bookkeeping.data.source.BookRepository;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarPresenter implements CalendarContract.Presenter {
    private CalendarContract.View view;
    /**
     * Any moment inside the month being shown; both loadMonth and loadBookkeeping derive the month
     * from it.
     */
    private Date date;

    /**
     * A single list shared by both loads. It is replaced on the main thread in loadMonth's onNext,
     * then filled with entries inside loadBookkeeping's map on an IO thread before being handed to
     * the view.
     */
    private List<CalendarDayBean> days = new ArrayList<>();
    String summaryText = "", balanceText = "";
    /**
     * selectedIndex is a zero-based day of the month. year and month are written in loadMonth's
     * map and read in its onNext for the title.
     */
    private int selectedIndex = 0, year = 0, month = 0;
    /**
     * Set by setPage and cleared by setDate. While it is set, loadMonth keeps the user's
     * selectedIndex instead of moving it to the date's own day.
     */
    private boolean dayPicked = false;
    private BookBean selectedBook = null;

    /**
     * Indexed by DAY_OF_WEEK - 1; Calendar.SUNDAY is 1, so index 0 holds Sunday's label.
     */
    public static final String WEEK_NAMES[] = new String[]{"日", "一", "二", "三", "四",
            "五", "六",};
    private String todayString = "";

    public CalendarPresenter(CalendarContract.View view) {
        this.view = view;

        this.date = new Date();
        // Computed once here and used to mark the today cell on every later reload.
        todayString = HomePresenter.DAY_ID_FORMAT.format(date);
        // The book is read once; its id is used for every later monthly fetch.
        selectedBook = PreferenceRepository.INSTANCE.getSelectedBook();
    }

    @Override
    public Date getTime() {
        return date;
    }

    @Override
    public void reload() {
        loadMonth();
    }

    @Override
    public int getPage() {
        return selectedIndex;
    }

    private void loadMonth() {
        Flowable.just(date)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function<Date, List<CalendarDayBean>>() {
                    @Override
                    public List<CalendarDayBean> apply(@NonNull Date date) throws Exception {
                        String selectedDateStr = HomePresenter.DAY_ID_FORMAT.format(date);

                        List<CalendarDayBean> list = new ArrayList<>();
                        Calendar ca = Calendar.getInstance();
                        ca.setTime(date);
                        // Moving forward one month and then setting the day to 0 rolls back to the
                        // last day of the date's month. For example, a date in a 30-day month
                        // yields day 30.
                        ca.add(Calendar.MONTH, 1);
                        ca.set(Calendar.DATE, 0);//把日期设置为当月最后一天
                        int week, day = ca.get(Calendar.DATE);
                        year = ca.get(Calendar.YEAR);
                        month = ca.get(Calendar.MONTH) + 1;

                        // The loop walks backwards, reading each day from the calendar. After the
                        // 1st is added, the calendar steps into the previous month and day becomes
                        // 0, so the loop stops.
                        while (day > 0) {
                            CalendarDayBean d = new CalendarDayBean();
                            day = ca.get(Calendar.DATE);
                            d.setDay(day);

                            week = ca.get(Calendar.DAY_OF_WEEK);
                            d.setWeek(WEEK_NAMES[week - 1]);

                            String timeStr = HomePresenter.DAY_ID_FORMAT.format(ca.getTime());
                            // Set only while no day is picked, so a day picked by the user survives
                            // reloads. Selecting the 15th gives index 14.
                            if (!dayPicked && selectedDateStr.equals(timeStr)) {
                                selectedIndex = day - 1;
                            }
                            d.setTimeStr(timeStr);
                            d.setToday(todayString.equals(timeStr));
                            // Inserting at the front turns the backward walk into ascending order,
                            // so the day numbered d ends up at index d - 1.
                            list.add(0, d);
                            ca.add(Calendar.DATE, -1);
                            day--;
                        }
                        return list;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.subscribers.DisposableSubscriber<List<CalendarDayBean>>() {
                    @Override
                    public void onNext(@NonNull List<CalendarDayBean> beans) {
                        // Replacing the contents rather than the list object keeps the same
                        // instance that loadBookkeeping later fills.
                        days.clear();
                        days.addAll(beans);

                        if (null != view) {
                            view.showMessage(year + "年 " + month + "月");
                            view.showDays(days);

                            // Entries are requested only after the bare days are shown, and only
                            // while a view is attached.
                            loadBookkeeping();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (null != view) {
                            view.showError(e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void setDate(Date date) {
        // Resetting the index and clearing dayPicked lets loadMonth select the cell whose string
        // matches the new date.
        this.date = date;
        selectedIndex = 0;
        dayPicked = false;
        this.loadMonth();
    }

    @Override
    public void setPage(int position) {
        // Only records the selection; the fragment refreshes its adapters itself, and no reload
        // happens.
        this.selectedIndex = position;
        dayPicked = true;
    }

    private void loadBookkeeping() {
        // Requests the month formatted from the current date for the book read at construction.
        BookRepository.INSTANCE.monthDetail(selectedBook.getId(), HomePresenter.MONTH_FORMAT.format(date))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function<BaseResponse<MonthBookkeepingBean>, List<CalendarDayBean>>() {
                    @Override
                    public List<CalendarDayBean> apply(@NonNull BaseResponse<MonthBookkeepingBean> response) throws Exception {
                        // Per-day data is merged only when the code equals "0000" and the response
                        // carries a non-empty day list; otherwise both totals use the fallback
                        // texts.
                        if (response != null && response.getCode().equals("0000") && null != response.getData() && null != response.getData().getDays() && response.getData().getDays().size() > 0) {
                            for (DayBookkeepingBean bean : response.getData().getDays()) {
                                CalendarDayBean day = new CalendarDayBean();
                                day.setTimeStr(bean.getDayTime());

                                // The probe holds only a timeStr, so whether a match is found
                                // depends on CalendarDayBean's equals. Days with no match are
                                // skipped.
                                int index = days.indexOf(day);
                                if (index < 0) {
                                    continue;
                                }
                                days.get(index).setBookkeeping(bean);

                                // The totals are rebuilt for each matched day with the same month
                                // values. If days come back but none match, both texts keep their
                                // previous values.
                                summaryText = String
                                        .format(BookkeepingApplication.getInstance().getString(R.string.home_day_time_count),
                                                FormatUtils.formatTwoDecimals(response.getData().getMonthIncome()),
                                                FormatUtils.formatTwoDecimals(response.getData().getMonthOutcome()));
                                // Balance is the budget of the book currently stored in
                                // preferences minus the month outcome. For example, 3000 minus
                                // 1200.5 gives 1799.5 before formatting.
                                balanceText = "结余：" + FormatUtils.formatTwoDecimals(PreferenceRepository.INSTANCE.getSelectedBook().getBudget().subtract(response.getData().getMonthOutcome()));

                            }
                        } else {
                            // Both totals are formatted from null, and the balance is the full
                            // budget of the current preference book.
                            summaryText = String
                                    .format(BookkeepingApplication.getInstance().getString(R.string.home_day_time_count),
                                            FormatUtils.formatTwoDecimals(null),
                                            FormatUtils.formatTwoDecimals(null));
                            balanceText = "结余：" + FormatUtils.formatTwoDecimals(PreferenceRepository.INSTANCE.getSelectedBook().getBudget());
                        }

                        // Returns the same shared list, now holding the merged entries.
                        return days;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.subscribers.DisposableSubscriber<List<CalendarDayBean>>() {
                    @Override
                    public void onNext(@NonNull List<CalendarDayBean> beans) {
                        if (null != view) {
                            // Redrawing the days brings in the entry counts and the selected day's
                            // entry rows; the totals follow.
                            view.showDays(beans);
                            view.showTotals(summaryText, balanceText);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (null != view) {
                            view.showError(e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    /**
     * Prints the current moment's fields, this month's first and last day in yyyy-MM-dd form, and
     * today's date as strings.
     */
    public static void printCalendarInfo(String[] args) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        // 获取月份中的某一天
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

        // 获取年份中的某一天
        int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);

        System.out.println("Current Date: "+cal.getTime());
        System.out.println("Year: "+ year);
        System.out.println("Month: "+ month);
        System.out.println("Day: "+ day);
        System.out.println("Hour: "+ hour);
        System.out.println("Minute: "+ minute);
        System.out.println("Second: "+ second);
        System.out.println("Day of Week: "+ dayOfWeek);
        System.out.println("Day of Month: "+ dayOfMonth);
        System.out.println("Day of Year: "+ dayOfYear);

        // 创建一个java.text.SimpleDateFormat 格式化器实例
        SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy-MM-dd" );
        Calendar calFirst = Calendar.getInstance();
        calFirst.add(Calendar.MONTH, 0);
        calFirst.set(Calendar.DATE, 1);//设置为1号,当前日期既为本月第一天
        String firstDay = dateFormat.format(calFirst.getTime());

        Calendar calLast = Calendar.getInstance();
        calLast.add(Calendar.MONTH, 1);
        calLast.set(Calendar.DATE, 0);//设置为0号,当前日期既为本月最后一天
        String lastDay = dateFormat.format(calLast.getTime());
        System.out.println("本月第一天和最后一天分别是 ： " + firstDay + " and " + lastDay);



        Date today = new Date();
        System.out.println("当前日期字符串1：" + dateFormat.format(today));
        // The fields here are not zero-padded, so minute 7 prints as 7 rather than 07, unlike the
        // formatter output above.
        System.out.println("当前日期字符串2："+year+"/"+month+"/"+day+" "+hour+":"+minute+":"+second);



    }
}
