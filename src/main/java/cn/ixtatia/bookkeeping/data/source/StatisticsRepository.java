/*
 * Passes a book's statistics requests (month list, totals by time, detail by category) straight to
 * StatisticsRemoteDataSource through an enum singleton. It returns those Flowables unchanged, with
 * no caching or threading.
 */
package cn.ixtatia.bookkeeping.data.source;

import cn.ixtatia.bookkeeping.data.bean.AllMonthBean;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.CategoryDetailBean;
import cn.ixtatia.bookkeeping.data.bean.StatisticsTimeBean;
import cn.ixtatia.bookkeeping.data.source.remote.StatisticsRemoteDataSource;

import io.reactivex.Flowable;

public enum StatisticsRepository {
    INSTANCE;

    public Flowable<BaseResponse<AllMonthBean>> getAllMonth(long bookId) {
        return StatisticsRemoteDataSource.INSTANCE.getAllMonth(bookId);
    }

    public Flowable<BaseResponse<StatisticsTimeBean>> getStatisticsByTime(long bookId, String condition,String time,String type) {
        // condition, time and type go through as unparsed strings, in the same order as received.
        return StatisticsRemoteDataSource.INSTANCE.getStatisticsByTime(bookId,condition,time,type);
    }

    public Flowable<BaseResponse<CategoryDetailBean>> getStatisticsByCategory(long bookId, String condition, String time, long categoryId) {
        return StatisticsRemoteDataSource.INSTANCE.getStatisticsByCategory(bookId,condition,time,categoryId);
    }
}
