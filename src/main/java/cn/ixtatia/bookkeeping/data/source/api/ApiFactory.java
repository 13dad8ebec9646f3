/*
 * Builds the three Retrofit service proxies once, in the enum constructor that runs when INSTANCE
 * is first touched, and hands the same objects to every caller; each proxy stays bound to the
 * Retrofit that RetrofitManager returned at that moment.
 */
package cn.ixtatia.bookkeeping.data.source.api;

import cn.ixtatia.bookkeeping.network.RetrofitManager;

public enum ApiFactory {

    INSTANCE;

    private final AppService mAppService;
    private final BookService mBookService;
    private final StatisticsService mStatisticsService;

    ApiFactory() {
        mAppService = RetrofitManager.INSTANCE.getRetrofit().create(AppService.class);
        mBookService = RetrofitManager.INSTANCE.getRetrofit().create(BookService.class);
        mStatisticsService = RetrofitManager.INSTANCE.getRetrofit().create(StatisticsService.class);
    }

    public AppService getAppService() {
        return mAppService;
    }

    public BookService getBookService() {
        return mBookService;
    }

    public StatisticsService getStatisticsService() {
        return mStatisticsService;
    }
}
