/*
 * Declares the statistics endpoints; each posts a form to a root-relative path and wraps its
 * result in BaseResponse.
 */
package cn.ixtatia.bookkeeping.data.source.api;

import cn.ixtatia.bookkeeping.data.bean.AllMonthBean;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.CategoryDetailBean;
import cn.ixtatia.bookkeeping.data.bean.StatisticsTimeBean;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface StatisticsService {

    /**
     * The time and category queries share the condition and time string fields; they differ in the
     * last field, a type string here and a numeric category_id in getStatisticsByCategory.
     */
    @FormUrlEncoded
    @POST("/api/v1/statistics/time")
    Flowable<BaseResponse<StatisticsTimeBean>> getStatisticsByTime(@Field("book_id") long bookId,
                                                              @Field("condition") String condition,
                                                              @Field("time") String time,
                                                              @Field("type") String type);

    @FormUrlEncoded
    @POST("/api/v1/statistics/category")
    Flowable<BaseResponse<CategoryDetailBean>> getStatisticsByCategory(@Field("book_id") long bookId,
                                                                  @Field("condition") String condition,
                                                                  @Field("time") String time,
                                                                  @Field("category_id") long categoryId);

    /**
     * Needs only the book id, with no condition or time filter.
     */
    @FormUrlEncoded
    @POST("/api/v1/statistics/month/all")
    Flowable<BaseResponse<AllMonthBean>> getAllMonth(@Field("book_id") long bookId);

}
