/*
 * Enum singleton that forwards statistics queries for a book to the statistics service from
 * ApiFactory, returning the service's Flowable unchanged.
 */
package cn.ixtatia.bookkeeping.data.source.remote;

import cn.ixtatia.bookkeeping.data.bean.AllMonthBean;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.CategoryDetailBean;
import cn.ixtatia.bookkeeping.data.bean.StatisticsTimeBean;
import cn.ixtatia.bookkeeping.data.source.api.ApiFactory;

import io.reactivex.Flowable;

public enum  StatisticsRemoteDataSource {
    INSTANCE;

    /**
     * condition, time and type are strings passed through as given. getStatisticsByCategory takes
     * the same first three arguments, with a numeric category id in place of type.
     */
    public Flowable<BaseResponse<StatisticsTimeBean>> getStatisticsByTime(long bookId,String condition, String time,String type){
        return ApiFactory.INSTANCE.getStatisticsService().getStatisticsByTime(bookId,condition,time,type);
    }

    public Flowable<BaseResponse<CategoryDetailBean>> getStatisticsByCategory(long bookId,String condition, String time,long categoryId){
        return ApiFactory.INSTANCE.getStatisticsService().getStatisticsByCategory(bookId,condition,time,categoryId);
    }

    public Flowable<BaseResponse<AllMonthBean>> getAllMonth(long bookId) {
        return ApiFactory.INSTANCE.getStatisticsService().getAllMonth(bookId);
    }
}
