package cn.ixtatia.bookkeeping.data.source.api;

import cn.ixtatia.bookkeeping.data.bean.AllMonthBean;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.CategoryDetailBean;
import cn.ixtatia.bookkeeping.data.bean.StatisticsTimeBean;

import f.a.l_2;

import m.z.c_2;
import m.z.e_2;
import m.z.o;

/**
 * Both breakdowns share book_id, condition and time; one narrows by a type string, the other by a
 * numeric category_id.
 */
public interface StatisticsService {

    @e_2
    @o("/api/v1/statistics/time")
    l_2<BaseResponse<StatisticsTimeBean>> getStatisticsByTime(@c_2("book_id") long bookId,
                                                              @c_2("condition") String condition,
                                                              @c_2("time") String time,
                                                              @c_2("type") String type);

    @e_2
    @o("/api/v1/statistics/category")
    l_2<BaseResponse<CategoryDetailBean>> getStatisticsByCategory(@c_2("book_id") long bookId,
                                                                  @c_2("condition") String condition,
                                                                  @c_2("time") String time,
                                                                  @c_2("category_id") long categoryId);

    /**
     * Only the book id is needed to list all months.
     */
    @e_2
    @o("/api/v1/statistics/month/all")
    l_2<BaseResponse<AllMonthBean>> getAllMonth(@c_2("book_id") long bookId);

}
