/*
 * Declares the book, member, category, entry and month-summary endpoints of the app's own server,
 * plus two map lookups that go to an external host. Server calls share one pattern: a POST to a
 * root-relative path, form fields where there are any, and a reply parsed into BaseResponse or
 * BaseListResponse. Many calls are scoped by a book_id, while entry edit, remove and detail are
 * keyed by the entry id alone. Amounts such as money and budget travel as strings formatted by the
 * caller.
 */
package cn.ixtatia.bookkeeping.data.source.api;

import cn.ixtatia.bookkeeping.data.bean.BaseListResponse;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.BookMemberBean;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingBean;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingDetailBean;
import cn.ixtatia.bookkeeping.data.bean.CategoryBean;
import cn.ixtatia.bookkeeping.data.bean.GenocoderSearchBean;
import cn.ixtatia.bookkeeping.data.bean.GeocoderBean;
import cn.ixtatia.bookkeeping.data.bean.InviteInfoBean;
import cn.ixtatia.bookkeeping.data.bean.MonthBookkeepingBean;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface BookService {

    @POST("/api/v1/book/list")
    Flowable<BaseListResponse<BookBean>> getAllBook();

    /**
     * Budget and if_share are strings, so the caller decides their format; type is an int and is
     * sent only here, since editBook has no type field.
     */
    @FormUrlEncoded
    @POST("/api/v1/book/create")
    Flowable<BaseResponse<BookBean>> createBook(@Field("name") String name,
                                           @Field("budget") String budget,
                                           @Field("type") int type,
                                           @Field("logo") String logo,
                                           @Field("if_share") String ifShare);

    /**
     * Retrofit leaves out a Field whose value is null, so a null name, budget, logo or if_share is
     * simply absent from the form body rather than sent empty.
     */
    @FormUrlEncoded
    @POST("/api/v1/book/edit")
    Flowable<BaseResponse<BookBean>> editBook(@Field("book_id") long bookId,
                                         @Field("name") String name,
                                         @Field("budget") String budget,
                                         @Field("logo") String logo,
                                         @Field("if_share") String ifShare);

    @FormUrlEncoded
    @POST("/api/v1/book/remove")
    Flowable<BaseResponse> removeBook(@Field("book_id") long bookId);

    /**
     * The invitation comes back as a bare string in the data field rather than as a bean.
     */
    @FormUrlEncoded
    @POST("/api/v1/book/invite/create")
    Flowable<BaseResponse<String>> inviteCreate(@Field("book_id") long bookId);

    /**
     * Looks an invitation up by its code string; joinInvite, by contrast, takes a numeric
     * invitation_id rather than this code.
     */
    @FormUrlEncoded
    @POST("/api/v1/book/invite/info")
    Flowable<BaseResponse<InviteInfoBean>> inviteInfo(@Field("code") String code);

    @FormUrlEncoded
    @POST("/api/v1/book/join")
    Flowable<BaseResponse<BookBean>> joinInvite(@Field("invitation_id") long invitationId);

    @FormUrlEncoded
    @POST("/api/v1/book/member/list")
    Flowable<BaseListResponse<BookMemberBean>> bookMemberList(@Field("book_id") long bookId);

    @FormUrlEncoded
    @POST("/api/v1/book/member/remove")
    Flowable<BaseResponse> removeMember(@Field("book_id") long bookId,
                                   @Field("user_id") long userId);

    /**
     * type is a string here and in the other category calls, while createBook sends its type as an
     * int.
     */
    @FormUrlEncoded
    @POST("/api/v1/book/category/list")
    Flowable<BaseListResponse<CategoryBean>> loadCategory(@Field("book_id") long bookId, @Field("type") String type);

    @FormUrlEncoded
    @POST("/api/v1/book/category/add")
    Flowable<BaseResponse<CategoryBean>> addCategory(@Field("book_id") long bookId,
                                                @Field("type") String type,
                                                @Field("resource") String resource,
                                                @Field("name") String name);

    /**
     * order is one string sent as is; the caller must build the encoding of the category sequence
     * before calling.
     */
    @FormUrlEncoded
    @POST("/api/v1/book/category/order")
    Flowable<BaseResponse> orderCategory(@Field("book_id") long bookId,
                                    @Field("order") String order,
                                    @Field("type") String type);

    @FormUrlEncoded
    @POST("/api/v1/book/category/remove")
    Flowable<BaseResponse> removeCategory(@Field("book_id") long bookId,
                                     @Field("category_id") long categoryId);

    /**
     * Every value except the two ids is a string sent as the caller formatted it, including money,
     * time and images; any null argument is dropped from the form body by Retrofit.
     */
    @FormUrlEncoded
    @POST("/api/v1/book/bookkeeping/add")
    Flowable<BaseResponse<BookkeepingBean>> addBookkeeping(@Field("book_id") long bookId,
                                                      @Field("category_id") long categoryId,
                                                      @Field("money") String money,
                                                      @Field("time") String time,
                                                      @Field("city") String city,
                                                      @Field("address") String address,
                                                      @Field("content") String content,
                                                      @Field("images") String images);

    /**
     * Targets the entry by its own id and sends no book_id; the remaining fields match
     * addBookkeeping one for one.
     */
    @FormUrlEncoded
    @POST("/api/v1/book/bookkeeping/edit")
    Flowable<BaseResponse<BookkeepingBean>> editBookkeeping(@Field("id") long id,
                                                       @Field("category_id") long categoryId,
                                                       @Field("money") String money,
                                                       @Field("time") String time,
                                                       @Field("city") String city,
                                                       @Field("address") String address,
                                                       @Field("content") String content,
                                                       @Field("images") String images);

    @FormUrlEncoded
    @POST("/api/v1/book/bookkeeping/remove")
    Flowable<BaseResponse> removeBookkeeping(@Field("id") long id);

    @FormUrlEncoded
    @POST("/api/v1/book/bookkeeping/detail")
    Flowable<BaseResponse<BookkeepingDetailBean>> loadBookkeeping(@Field("id") long id);

    /**
     * Both month calls return MonthBookkeepingBean; this one sends last_month, the other sends
     * month, each as a string in the caller's format.
     */
    @FormUrlEncoded
    @POST("/api/v1/statistics/front/list")
    Flowable<BaseResponse<MonthBookkeepingBean>> frontList(@Field("book_id") long bookId,
                                                      @Field("last_month") String lastMonth);

    @FormUrlEncoded
    @POST("/api/v1/statistics/month/detail")
    Flowable<BaseResponse<MonthBookkeepingBean>> monthDetail(@Field("book_id") long bookId,
                                                        @Field("month") String month);

    /**
     * The absolute URL in the annotation replaces the configured base URL, so this request goes to
     * the map service instead of the app server, and its reply is parsed straight into
     * GeocoderBean with no BaseResponse wrapper; the API key goes as a query parameter.
     */
    @GET("https://apis.map.qq.com/ws/geocoder/v1/")
    Flowable<GeocoderBean> loadLocation(@Query("location") String location,
                                   @Query("get_poi") String getPoi,
                                   @Query("poi_options") String poiOptions,
                                   @Query("key") String key
    );

    /**
     * The Java parameter named location is sent as the keyword query; paging uses page_size and
     * page_index, and the reply is a bare GenocoderSearchBean.
     */
    @GET("https://apis.map.qq.com/ws/place/v1/search")
    Flowable<GenocoderSearchBean> searchLocation(@Query("keyword") String location,
                                            @Query("boundary") String boundary,
                                            @Query("page_size") int pageSize,
                                            @Query("page_index") int pageIndex,
                                            @Query("key") String key
    );

}
