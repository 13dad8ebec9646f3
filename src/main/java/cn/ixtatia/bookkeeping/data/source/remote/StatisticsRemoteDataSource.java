package cn.ixtatia.bookkeeping.data.source.remote;

import cn.ixtatia.bookkeeping.data.bean.AllMonthBean;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.CategoryDetailBean;
import cn.ixtatia.bookkeeping.data.bean.StatisticsTimeBean;
import cn.ixtatia.bookkeeping.data.source.api.ApiFactory;

import f.a.l_2;

public enum  StatisticsRemoteDataSource {
    INSTANCE;

    public l_2<BaseResponse<StatisticsTimeBean>> getStatisticsByTime(long bookId,String startDate, String endDate,String type){
        return ApiFactory.INSTANCE.getStatisticsService().getStatisticsByTime(bookId,startDate,endDate,type);
    }

    public l_2<BaseResponse<CategoryDetailBean>> getStatisticsByCategory(long bookId,String startDate, String endDate,long categoryId){
        return ApiFactory.INSTANCE.getStatisticsService().getStatisticsByCategory(bookId,startDate,endDate,categoryId);
    }

    public l_2<BaseResponse<AllMonthBean>> getAllMonth(long bookId) {
        return ApiFactory.INSTANCE.getStatisticsService().getAllMonth(bookId);
    }
}
