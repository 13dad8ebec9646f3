/*
 * Holds the statistics screen's state (book, time range, time string and flow type) and turns each
 * change into a reload. loadData sends the header, builds the period list locally, then requests
 * counts from StatisticsRepository. loadTotals merges the reply into the same locationTimes list
 * the view already shows and keeps the largest count as the bar scale. setBook must run before
 * loadData, which reads the book's name and id. Each load sends the view locationTimes twice,
 * first without counts and then with them.
 */
package cn.ixtatia.bookkeeping.android.ui.statistics;

import android.text.TextUtils;

import cn.ixtatia.base.util.rx.RxSchedulers;
import cn.ixtatia.bookkeeping.android.home.HomePresenter;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.CategoryCountBean;
import cn.ixtatia.bookkeeping.data.bean.StatisticsLocationTimeBean;
import cn.ixtatia.bookkeeping.data.bean.StatisticsTimeBean;
import cn.ixtatia.bookkeeping.data.source.StatisticsRepository;
import cn.ixtatia.bookkeeping.enums.FlowType;
import cn.ixtatia.bookkeeping.enums.ViewType;
import cn.ixtatia.bookkeeping.network.BaseSubscriber;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StatisticsPresenter implements StatisticsLocationTimeContract.Presenter {

    /**
     * Cleared by detachView; results that arrive later then skip their UI updates.
     */
    private StatisticsLocationTimeContract.View view = null;

    /**
     * Null until setBook receives a non-null book.
     */
    private BookBean book = null;
    private ViewType timeRange = ViewType.month;
    /**
     * Empty until loadData fills in the current year; otherwise it holds the string last passed to
     * changePeriod.
     */
    private String time = "";
    private FlowType recordType = FlowType.outcome;

    /**
     * One entry per period, rebuilt on each load; the view binds to these entries, and loadTotals
     * writes counts into them.
     */
    private List<StatisticsLocationTimeBean> locationTimes = new ArrayList<>();

    public StatisticsPresenter(StatisticsLocationTimeContract.View view) {
        this.view = view;
    }

    /**
     * Lists months newest first for the year held in time: up to the current month for the current
     * year, or all twelve for an earlier year. With time equal to the current year and the current
     * month 5, it yields 5月 down to 1月, keyed year+"05" to year+"01". time must be a plain year
     * number; otherwise parsing throws and the empty onError leaves the list unchanged.
     */
    private void loadMonths() {
        Flowable.just(new Date()).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Function<Date, List<StatisticsLocationTimeBean>>() {
                    @Override
                    public List<StatisticsLocationTimeBean> apply(Date date) throws Exception {
                        List<StatisticsLocationTimeBean> list = new ArrayList<>();
                        String year = HomePresenter.YEAR_FORMAT.format(date);
                        int nowYear = Integer.valueOf(year);
                        // The field time is read here; the loop below declares a local time that
                        // shadows it.
                        int selectedYear = Integer.valueOf(time);
                        String month = HomePresenter.MONTH_NUM_FORMAT.format(date);
                        if (selectedYear < nowYear) {
                            year = time;
                            month = "12";
                        }
                        int intMonth = Integer.parseInt(month);

                        for (int i = intMonth; i > 0; i--) {
                            StatisticsLocationTimeBean bean = new StatisticsLocationTimeBean();
                            String name = i + "月";
                            String time = "";
                            // Pads single-digit months so each key is the year followed by a
                            // two-digit month.
                            if (i >= 10) {
                                time = year + i;
                            } else {
                                time = year + "0" + i;
                            }

                            bean.setTime(time);
                            bean.setName(name);
                            list.add(bean);
                        }
                        return list;
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.subscribers.DisposableSubscriber<List<StatisticsLocationTimeBean>>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onNext(List<StatisticsLocationTimeBean> list) {
                locationTimes.clear();
                locationTimes.addAll(list);
                if (view != null) {
                    view.showList(locationTimes);
                }
            }
        });
    }

    /**
     * Lists years from the current one down to 2016 inclusive, newest first, each keyed by its
     * year string.
     */
    private void loadYears() {
        Flowable.just(new Date()).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Function<Date, List<StatisticsLocationTimeBean>>() {
                    @Override
                    public List<StatisticsLocationTimeBean> apply(Date date) throws Exception {
                        List<StatisticsLocationTimeBean> list = new ArrayList<>();
                        String year = HomePresenter.YEAR_FORMAT.format(date);
                        int nowYear = Integer.valueOf(year);
                        for (int i = nowYear; i >= 2016; i--) {
                            StatisticsLocationTimeBean bean = new StatisticsLocationTimeBean();
                            bean.setTime(i + "");
                            bean.setName(i + "年");
                            list.add(bean);
                        }
                        return list;
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.subscribers.DisposableSubscriber<List<StatisticsLocationTimeBean>>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onNext(List<StatisticsLocationTimeBean> list) {
                locationTimes.clear();
                locationTimes.addAll(list);
                if (view != null) {
                    view.showList(locationTimes);
                }
            }
        });
    }

    /**
     * Set by loadTotals and not reset by loadData, so bars bound before new counts arrive use the
     * previous scale.
     */
    @Override
    public BigDecimal getTotalAmount() {
        return total;
    }

    @Override
    public BookBean getBook() {
        return book;
    }

    @Override
    public String getTime() {
        return time;
    }

    @Override
    public ViewType getType() {
        return timeRange;
    }

    /**
     * Keeps the book and period; only the flow type changes before reloading.
     */
    @Override
    public void toggleFlowType() {
        if (recordType == FlowType.outcome) {
            recordType = FlowType.income;
        } else {
            recordType = FlowType.outcome;
        }
        loadData();
    }

    /**
     * The all view has one entry keyed "all", which loadTotals fills from a single server row with
     * no time.
     */
    private void loadAll(){
        List<StatisticsLocationTimeBean> list = new ArrayList<>();
        StatisticsLocationTimeBean bean = new StatisticsLocationTimeBean();
        bean.setTime("all");
        bean.setName("全部");
        list.add(bean);
        locationTimes.clear();
        locationTimes.addAll(list);
        if (view != null) {
            view.showList(locationTimes);
        }
    }

    @Override
    public void loadData() {
        // Defaults time to the current year, the form loadMonths parses.
        if(TextUtils.isEmpty(time)){
            time = HomePresenter.YEAR_FORMAT.format(new Date());
        }
        // Month view shows the year held in time; the year and all views show the range label.
        String showTime = timeRange == ViewType.month ? time : timeRange.getLabel();
        view.showHeader(book.getName(), recordType, timeRange, showTime);

        if (timeRange == ViewType.month) {
            loadMonths();
        } else if (timeRange == ViewType.year) {
            loadYears();
        }else{
            //全部
            loadAll();
        }
        // A negative book id still gets the header and empty periods, but no server request, so no
        // counts arrive.
        if (book.getId() < 0) {
            return;
        }
        // Sends the range and flow type by enum name together with time; the reply feeds
        // loadTotals.
        StatisticsRepository.INSTANCE.getStatisticsByTime(book.getId(), timeRange.name(), time, recordType.name())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<BaseResponse<StatisticsTimeBean>>() {
                    @Override
                    public void onFailure(String code, String msg) {
                        if (view != null) {
                            view.showError(msg);
                        }
                    }

                    @Override
                    public void onSuccess(BaseResponse<StatisticsTimeBean> data) {
                        StatisticsTimeBean result = data.getData();
                        // A missing body becomes an empty result with zero total, so loadTotals
                        // still runs and the list is re-sent.
                        if (result == null) {
                            result = new StatisticsTimeBean();
                            result.setTotal(new BigDecimal(0));
                            result.setTime(time);
                        }
                        loadTotals(result);
                    }
                });

    }

    @Override
    public void detachView() {
        view = null;
    }

    /**
     * Copies each server row's count and categories onto the matching period, and computes the bar
     * scale. For month and year views, total is the largest period count, not the sum: counts 100,
     * 250 and 50 give 250. Runs on the main thread after the period list that loadData built, so
     * the two never touch locationTimes at once.
     */
    private void loadTotals(StatisticsTimeBean data) {
        Flowable.just(data).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Function<StatisticsTimeBean, BigDecimal>() {
                    @Override
                    public BigDecimal apply(StatisticsTimeBean bean) throws Exception {
                        BigDecimal total = new BigDecimal(0);
                        List<CategoryCountBean> list = bean.getList();
                        if (list != null && list.size() > 0) {
                            // A lone row with an empty time is treated as the all-view row and
                            // written to the first entry, which loadAll provides.
                            if (list.size() == 1 && TextUtils.isEmpty(list.get(0).getTime())) { //全部
                                total = list.get(0).getCount();
                                locationTimes.get(0).setCount(total);
                                locationTimes.get(0).setList(list.get(0).getCategoryList());
                            } else {
                                for (CategoryCountBean item : list) {
                                    StatisticsLocationTimeBean tmp = new StatisticsLocationTimeBean();
                                    tmp.setTime(item.getTime());
                                    // Finds the period through a probe bean that carries only the
                                    // server's time, so the match depends on
                                    // StatisticsLocationTimeBean's equals; rows for periods not in
                                    // the list are skipped.
                                    int i = locationTimes.indexOf(tmp);
                                    if (i < 0) {
                                        continue;
                                    }
                                    locationTimes.get(i).setCount(item.getCount());
                                    locationTimes.get(i).setList(item.getCategoryList());

                                    if (total.compareTo(item.getCount()) < 0) {
                                        total = item.getCount();
                                    }
                                }
                            }
                        }

                        return total;
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.subscribers.DisposableSubscriber<BigDecimal>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable t) {
                    }

                    @Override
                    public void onNext(BigDecimal data) {
                        // The new scale is stored only while a view is attached, just before the
                        // list is re-sent with counts.
                        if (view != null) {
                            total = data;
                            view.showList(locationTimes);
                        }
                    }
                });


    }

    private BigDecimal total = new BigDecimal(0d);

    /**
     * Null is ignored. A new book always resets to month view and outcome but keeps time, so the
     * earlier chosen year carries over.
     */
    @Override
    public void setBook(BookBean data) {
        if (data != null) {
            book = data;
            timeRange = ViewType.month;
            recordType = FlowType.outcome;
            loadData();
        }
    }

    /**
     * Keeps the book and flow type. dateStr is stored as time without checks, sent to the server
     * and, in month view, parsed as a year by loadMonths.
     */
    @Override
    public void changePeriod(ViewType type, String dateStr) {
        timeRange = type;
        time = dateStr;

        loadData();
    }

    @Override
    public FlowType getBookType() {
        return null;
    }
}
