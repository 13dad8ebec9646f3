/*
 * Loads the home list for the selected book and turns month data into the flat row list the home
 * view shows. loadBook fetches the user's books when logged in and then reaches loadData, through
 * refreshData on that path. loadData reads the selected book, shows it, and starts two loads: a
 * local placeholder month holding only today, and the next server page. Both results pass through
 * flattenMonthList on the single scheduler, which adds today's rows where missing and delivers
 * rows on the main thread. currentMonth is the paging cursor, and isRefreshing decides whether a
 * list replaces the items or is appended.
 */
package cn.ixtatia.bookkeeping.android.home;

import android.text.TextUtils;

import cn.ixtatia.base.util.rx.RxSchedulers;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.BookkeepingApplication;
import cn.ixtatia.bookkeeping.data.bean.AdPlanBean;
import cn.ixtatia.bookkeeping.data.bean.BaseListResponse;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.DayBookkeepingBean;
import cn.ixtatia.bookkeeping.data.bean.DayBookkeepingEndBean;
import cn.ixtatia.bookkeeping.data.bean.MonthBookkeepingBean;
import cn.ixtatia.bookkeeping.data.source.AppRepository;
import cn.ixtatia.bookkeeping.data.source.BookRepository;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;
import cn.ixtatia.bookkeeping.network.BaseSubscriber;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class HomePresenter implements HomeContract.Presenter {

    /**
     * These formats are shared statics, which are not thread-safe: this presenter uses them only on
     * the single scheduler's thread. Only the weekday formats fix Locale.CHINA; the rest use the
     * default locale.
     */
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat MONTH_DAY_FORMAT = new SimpleDateFormat("MM-dd");
    public static SimpleDateFormat WEEK_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd  EEEE", Locale.CHINA);
    /**
     * Its yyyyMM text is compared with the server's month string to tell whether a first page
     * already covers the current month.
     */
    public static SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat("yyyyMM");
    public static SimpleDateFormat MONTH_NUM_FORMAT = new SimpleDateFormat("MM");
    public static SimpleDateFormat YEAR_FORMAT = new SimpleDateFormat("yyyy");
    public static SimpleDateFormat DAY_ID_FORMAT = new SimpleDateFormat("yyyyMMdd");
    public static SimpleDateFormat DAY_OF_MONTH_FORMAT = new SimpleDateFormat("dd");
    public static SimpleDateFormat WEEK_FORMAT = new SimpleDateFormat("EEEE", Locale.CHINA);
    /**
     * Marker appended only to placeholder lists built by loadCurrentMonth; the view and onNext
     * test for it with contains.
     */
    public static String BLANK_TAG = "blank";

    private HomeContract.HomeView view = null;
    /**
     * Paging cursor. It is empty before the first server page, then holds the month string of the
     * last server page, which is passed to frontList for the next request; refreshData empties it
     * again.
     */
    private String currentMonth = "";
    /**
     * Set by loadData; while it is set, a delivered list replaces the view's items instead of
     * being appended.
     */
    private boolean isRefreshing = false;
    /**
     * Holds only the loadCurrentMonth subscription, which detachView disposes.
     */
    private Disposable disposable = null;
    /**
     * Set once an ad is shown and never cleared here, so later first pages skip loadAd.
     */
    private boolean adLoaded = false;
    /**
     * Blocks a second frontList request while one is running; both outcomes clear it.
     */
    private boolean isLoadingMonth = false;

    public HomePresenter(HomeContract.HomeView view) {
        this.view = view;
    }

    @Override
    public void refreshData() {
        currentMonth = "";
        loadData();
    }


    @Override
    public void loadBook() {
        fetchAllBooks();
    }

    @Override
    public void loadAd() {
        // Nothing is requested when ads are off in preferences; failures are ignored and only the
        // first plan is shown.
        if (!PreferenceRepository.INSTANCE.showAd()) {
            return;
        }
        AppRepository.INSTANCE.getHomeAd()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<BaseResponse<AdPlanBean>>() {

                    @Override
                    public void onFailure(String code, String message) {
                    }

                    @Override
                    public void onSuccess(BaseResponse<AdPlanBean> response) {
                        if (view != null) {
                            AdPlanBean adPlanBean = response.getData();
                            if (adPlanBean != null && adPlanBean.getPlans().size() > 0) {
                                view.showAd(adPlanBean.getPlans().get(0));
                                adLoaded = true;
                            }
                        }
                    }
                });
    }

    @Override
    public void loadMore() {
        // A logged-out user has no server page, so only the view's refresh indicator is stopped.
        if (PreferenceRepository.INSTANCE.isLogin()) {
            loadMonthBookkeeping();
        } else {
            view.showLoading();
        }

    }

    private void loadMonthBookkeeping() {
        long bookId = PreferenceRepository.INSTANCE.getSelectedBook().getId();
        // A book id of -1 ends the load without a request.
        if (bookId == -1) {
            return;
        }
        if (isLoadingMonth) {
            return;
        }
        isLoadingMonth = true;
        BookRepository.INSTANCE.frontList(bookId, currentMonth)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<BaseResponse<MonthBookkeepingBean>>() {
                    @Override
                    public void onFailure(String code, String message) {
                        isLoadingMonth = false;
                        if (null != view) {
                            view.showError(message);
                        }
                    }

                    @Override
                    public void onSuccess(BaseResponse<MonthBookkeepingBean> response) {
                        isLoadingMonth = false;
                        // The first server page, while the cursor is still empty, also triggers
                        // the ad unless one was already shown.
                        if (TextUtils.isEmpty(currentMonth) && !adLoaded) {
                            loadAd();
                        }
                        if (view != null) {
                            if (response.getData() == null) {
                                // No data means there are no more months, so load-more stops.
                                view.showHasMore(false);
                            } else {
                                flattenMonthList(response.getData(), false);
                            }
                        }
                    }
                });
    }

    private void loadCurrentMonth() {
        // Builds a month holding only an empty today off the main thread and flattens it as a
        // placeholder, so today shows before the server answers. The result carries BLANK_TAG and
        // leaves currentMonth untouched.
        disposable = Flowable.just(new Date())
                .subscribeOn(Schedulers.single())
                .map(new Function<Date, MonthBookkeepingBean>() {
                    @Override
                    public MonthBookkeepingBean apply(Date currentDate) throws Exception {
                        MonthBookkeepingBean monthBookkeepingBean = createMonthBean(currentDate);
                        monthBookkeepingBean.getDays().add(createDayBean(currentDate));
                        return monthBookkeepingBean;
                    }
                })
                .observeOn(Schedulers.newThread())
                .subscribe(new Consumer<MonthBookkeepingBean>() {
                    @Override
                    public void accept(MonthBookkeepingBean monthBookkeepingBean) throws Exception {
                        flattenMonthList(monthBookkeepingBean,true);
                    }
                });
    }

    @Override
    public void loadData() {
        // Set before either load so the next lists replace the items; see onNext in
        // flattenMonthList.
        isRefreshing=true;
        Flowable.just(1)
                .subscribeOn(Schedulers.io())
                .map(new Function<Integer, BookBean>() {
                    @Override
                    public BookBean apply(Integer integer) throws Exception {
                        // The selected book is read on the io scheduler, then shown and used on
                        // the main thread.
                        return PreferenceRepository.INSTANCE.getSelectedBook();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSubscriber<BookBean>() {
                    @Override
                    public void onNext(BookBean bookBean) {
                        if (view != null) {
                            view.showBook(bookBean);
                            // Both loads start together: the placeholder and, with the cursor at
                            // whatever it holds, a server page.
                            loadCurrentMonth();
                            loadMore();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    private void fetchAllBooks() {
        if (!PreferenceRepository.INSTANCE.isLogin()) {
            loadData();
            return;
        }
        BookRepository.INSTANCE.getAllBook()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<BaseListResponse<BookBean>>() {

                    @Override
                    public void onSuccess(BaseListResponse<BookBean> response) {
                        // A non-empty list is cached and sets the home-ad flag: with 3 books it
                        // becomes true, with 1 false. An empty or missing list leaves both stored
                        // values as they were.
                        if (response.getData() != null && response.getData().size() > 0) {
                            PreferenceRepository.INSTANCE.setUserBookList(response.getData());
                            PreferenceRepository.INSTANCE.setShowHomeAd(response.getData().size() > 1);
                        }
                        if (null != view) {
                            // On success or failure alike the list reloads from the start, using
                            // whatever book data is stored.
                            refreshData();
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        if (null != view) {
                            refreshData();
                        }
                    }
                });
    }


    /**
     * Converts one month into view rows on the single scheduler and delivers them on the main
     * thread. A null month yields null, which the view takes as no more data.
     */
    private void flattenMonthList(MonthBookkeepingBean monthBean, boolean fromCurrentMonth) {
        Flowable.just(monthBean)
                .subscribeOn(Schedulers.single())
                .map(new Function<MonthBookkeepingBean, List<Object>>() {
                    @Override
                    public List<Object> apply(MonthBookkeepingBean month) throws Exception {
                        if (month == null) {
                            return null;
                        }

                        List<Object> flattenedList = new ArrayList<>();

                        List<MonthBookkeepingBean> originalMonthList = new ArrayList<>();

                        // Only while the cursor is empty. If the month is not the current one, a
                        // synthetic current month with an empty today goes before it. If it is the
                        // current month with days but its first day is not today, an empty today
                        // is inserted at the front. A current month with no days gets nothing, and
                        // the placeholder already starts with today.
                        if (TextUtils.isEmpty(currentMonth)) {
                            Date currentDate = new Date();
                            String currentMonthStr = MONTH_FORMAT.format(currentDate);
                            String dateStr = DAY_ID_FORMAT.format(currentDate);
                            if (!currentMonthStr.equals(month.getMonthTime())) {
                                MonthBookkeepingBean monthBookkeepingBean = createMonthBean(currentDate);
                                monthBookkeepingBean.getDays().add(createDayBean(currentDate));
                                originalMonthList.add(monthBookkeepingBean);
                            } else {
                                if (month.getDays().size() > 0) {
                                    if (!dateStr.equals(month.getDays().get(0).getDayTime())) {
                                        month.getDays().add(0, createDayBean(currentDate));
                                    }
                                }
                            }

                        }
                        originalMonthList.add(month);

                        for (MonthBookkeepingBean monthBookkeepingBean : originalMonthList) {
                            flattenedList.add(monthBookkeepingBean);
                            // Each day yields its day row, its entries and an end row holding the
                            // entry count; a month with two days of 3 and 0 entries gives 1 + 5 +
                            // 2 = 8 rows.
                            for (DayBookkeepingBean dayBookkeepingBean : new ArrayList<>(monthBookkeepingBean.getDays())) {
                                List<Object> subList = new ArrayList<>();
                                if (dayBookkeepingBean.getList() != null) {
                                    subList.addAll(dayBookkeepingBean.getList());
                                }
                                //处理日期是否”今天、昨天、其他“
                                Date date = DAY_ID_FORMAT.parse(dayBookkeepingBean.getDayTime());
                                dayBookkeepingBean.setWeekStr(HomePresenter.WEEK_FORMAT.format(date));
                                dayBookkeepingBean.setDayStr(formatDayLabel(date));
                                flattenedList.add(dayBookkeepingBean);
                                flattenedList.addAll(subList);
                                DayBookkeepingEndBean dayBookkeepingEndBean = new DayBookkeepingEndBean();
                                dayBookkeepingEndBean.setDayTime(dayBookkeepingBean.getDayTime());
                                dayBookkeepingEndBean.setSize(subList.size());
                                flattenedList.add(dayBookkeepingEndBean);
                            }
                        }
                        // Placeholders get the marker and never move the cursor. A server page
                        // sets the cursor to its own month, not to the synthetic month added in
                        // front.
                        if (fromCurrentMonth) {
                            flattenedList.add(BLANK_TAG);
                        } else {
                            currentMonth = month.getMonthTime();
                        }
                        return flattenedList;

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSubscriber<List<Object>>() {
                    @Override
                    public void onNext(List<Object> flattenedList) {
                        if (view != null) {
                            // Ends any running pull-to-refresh before the list changes.
                            view.showLoading();
                            if (flattenedList == null) {
                                view.showHasMore(false);
                            } else {
                                view.showHasMore(true);
                                // isRefreshing is cleared only after a real server list replaced
                                // the items. A placeholder keeps it set for the server page that
                                // follows, and one that comes after that page is dropped.
                                if (isRefreshing) {
                                    view.showItems(flattenedList);
                                    if (!flattenedList.contains(BLANK_TAG)) {
                                        isRefreshing = false;
                                    }
                                } else if (!flattenedList.contains(BLANK_TAG)) {
                                    view.appendItems(flattenedList);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (view != null) {
                            view.showLoading();
                            view.showError(t.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Zero totals and an empty mutable days list, since both callers add today's day to it right
     * away.
     */
    private MonthBookkeepingBean createMonthBean(Date currentDate) {
        MonthBookkeepingBean monthBookkeepingBean = new MonthBookkeepingBean();
        monthBookkeepingBean.setMonthTime(MONTH_FORMAT.format(currentDate));
        monthBookkeepingBean.setMonthOutcome(new BigDecimal(0));
        monthBookkeepingBean.setMonthIncome(new BigDecimal(0));
        monthBookkeepingBean.setDays(new ArrayList<DayBookkeepingBean>());
        return monthBookkeepingBean;
    }

    /**
     * Day id in yyyyMMdd with zero totals and no entry list; flattenMonthList treats the missing
     * list as empty.
     */
    private DayBookkeepingBean createDayBean(Date currentDate) {
        DayBookkeepingBean dayBookkeepingBean = new DayBookkeepingBean();
        dayBookkeepingBean.setDayTime(DAY_ID_FORMAT.format(currentDate));
        dayBookkeepingBean.setDayIncome(new BigDecimal(0));
        dayBookkeepingBean.setDayOutcome(new BigDecimal(0));
        return dayBookkeepingBean;
    }

    @Override
    public void detachView() {
        // Later callbacks see a null view and skip their updates; only the current-month stream is
        // disposed.
        view = null;
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Labels a day relative to now. Both times are shifted by the zone's raw offset, which ignores
     * daylight saving, and divided by a day's millis to get day numbers. A difference of 0 gives
     * the today string and -1 the yesterday string. Any other day gets its two-digit day of month
     * with a leading zero removed, plus 日, so 05 becomes 5日 and 10 stays 10日.
     */
    public static String formatDayLabel(Date date) {
        String timeText = "";
        TimeZone timeZone = Calendar.getInstance().getTimeZone();
        int offset = timeZone.getRawOffset();
        long oneDayMillis = 24 * 60 * 60 * 1000;
        long currentDay = (System.currentTimeMillis() + offset) / oneDayMillis;
        long distance = (date.getTime() + offset) / oneDayMillis - currentDay;
        if (distance == 0L) {
            timeText = BookkeepingApplication.getInstance().getResources().getString(R.string.today);
        } else if (distance == -1L) {
            timeText = BookkeepingApplication.getInstance().getResources().getString(R.string.yesterday);
        } else {
            timeText = DAY_OF_MONTH_FORMAT.format(date);
            if (timeText.indexOf("0") == 0) {
                timeText = timeText.replace("0", "");
            }
            timeText += "日";
        }
        return timeText;
    }


}
