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

import f.a.l_2;

import m.z.c_2;
import m.z.e_2;
import m.z.f_2;
import m.z.o;
import m.z.t;

/**
 * Book, member, category, entry and statistics endpoints use /api paths, while the two location
 * lookups at the end carry full URLs of their own.
 */
public interface BookService {

    @o("/api/v1/book/list")
    l_2<BaseListResponse<BookBean>> getAllBook();

    /**
     * Only creation takes a type, so editBook cannot change it. Budget and if_share are strings,
     * so the caller decides their format.
     */
    @e_2
    @o("/api/v1/book/create")
    l_2<BaseResponse<BookBean>> createBook(@c_2("name") String name,
                                           @c_2("budget") String budget,
                                           @c_2("type") int type,
                                           @c_2("logo") String logo,
                                           @c_2("if_share") String ifShare);

    @e_2
    @o("/api/v1/book/edit")
    l_2<BaseResponse<BookBean>> editBook(@c_2("book_id") long bookId,
                                         @c_2("name") String name,
                                         @c_2("budget") String budget,
                                         @c_2("logo") String logo,
                                         @c_2("if_share") String ifShare);

    @e_2
    @o("/api/v1/book/remove")
    l_2<BaseResponse> removeBook(@c_2("book_id") long bookId);

    /**
     * The invite payload comes back as a plain String.
     */
    @e_2
    @o("/api/v1/book/invite/create")
    l_2<BaseResponse<String>> inviteCreate(@c_2("book_id") long bookId);

    @e_2
    @o("/api/v1/book/invite/info")
    l_2<BaseResponse<InviteInfoBean>> inviteInfo(@c_2("code") String code);

    /**
     * Joining takes the numeric invitation_id, not the code string that inviteInfo looks up.
     */
    @e_2
    @o("/api/v1/book/join")
    l_2<BaseResponse<BookBean>> joinInvite(@c_2("invitation_id") long invitationId);

    @e_2
    @o("/api/v1/book/member/list")
    l_2<BaseListResponse<BookMemberBean>> bookMemberList(@c_2("book_id") long bookId);

    @e_2
    @o("/api/v1/book/member/remove")
    l_2<BaseResponse> removeMember(@c_2("book_id") long bookId,
                                   @c_2("user_id") long userId);

    /**
     * Category type is a String here, while createBook sends its type as an int.
     */
    @e_2
    @o("/api/v1/book/category/list")
    l_2<BaseListResponse<CategoryBean>> loadCategory(@c_2("book_id") long bookId, @c_2("type") String type);

    @e_2
    @o("/api/v1/book/category/add")
    l_2<BaseResponse<CategoryBean>> addCategory(@c_2("book_id") long bookId,
                                                @c_2("type") String type,
                                                @c_2("resource") String resource,
                                                @c_2("name") String name);

    /**
     * The whole new order travels as one string, whose format is set by the caller.
     */
    @e_2
    @o("/api/v1/book/category/order")
    l_2<BaseResponse> orderCategory(@c_2("book_id") long bookId,
                                    @c_2("order") String order,
                                    @c_2("type") String type);

    @e_2
    @o("/api/v1/book/category/remove")
    l_2<BaseResponse> removeCategory(@c_2("book_id") long bookId,
                                     @c_2("category_id") long categoryId);

    /**
     * Money, time and images are each sent as a single string, so amount and list formatting
     * happens before this call.
     */
    @e_2
    @o("/api/v1/book/bookkeeping/add")
    l_2<BaseResponse<BookkeepingBean>> addBookkeeping(@c_2("book_id") long bookId,
                                                      @c_2("category_id") long categoryId,
                                                      @c_2("money") String money,
                                                      @c_2("time") String time,
                                                      @c_2("city") String city,
                                                      @c_2("address") String address,
                                                      @c_2("content") String content,
                                                      @c_2("images") String images);

    /**
     * An edit is addressed by entry id alone, with no book_id, so an entry cannot be moved to
     * another book through it.
     */
    @e_2
    @o("/api/v1/book/bookkeeping/edit")
    l_2<BaseResponse<BookkeepingBean>> editBookkeeping(@c_2("id") long id,
                                                       @c_2("category_id") long categoryId,
                                                       @c_2("money") String money,
                                                       @c_2("time") String time,
                                                       @c_2("city") String city,
                                                       @c_2("address") String address,
                                                       @c_2("content") String content,
                                                       @c_2("images") String images);

    @e_2
    @o("/api/v1/book/bookkeeping/remove")
    l_2<BaseResponse> removeBookkeeping(@c_2("id") long id);

    @e_2
    @o("/api/v1/book/bookkeeping/detail")
    l_2<BaseResponse<BookkeepingDetailBean>> loadBookkeeping(@c_2("id") long id);

    /**
     * This statistics call lives here rather than in StatisticsService; it pages back from the
     * month given as last_month.
     */
    @e_2
    @o("/api/v1/statistics/front/list")
    l_2<BaseResponse<MonthBookkeepingBean>> frontList(@c_2("book_id") long bookId,
                                                      @c_2("last_month") String lastMonth);

    @e_2
    @o("/api/v1/statistics/month/detail")
    l_2<BaseResponse<MonthBookkeepingBean>> monthDetail(@c_2("book_id") long bookId,
                                                        @c_2("month") String month);

    /**
     * The key is passed in by each caller; this interface stores none.
     */
    @f_2("https://apis.map.qq.com/ws/geocoder/v1/")
    l_2<GeocoderBean> loadLocation(@t("location") String location,
                                   @t("get_poi") String getPoi,
                                   @t("poi_options") String poiOptions,
                                   @t("key") String key
    );

    /**
     * The Java parameter named location is sent as the keyword query value.
     */
    @f_2("https://apis.map.qq.com/ws/place/v1/search")
    l_2<GenocoderSearchBean> searchLocation(@t("keyword") String location,
                                            @t("boundary") String boundary,
                                            @t("page_size") int pageSize,
                                            @t("page_index") int pageIndex,
                                            @t("key") String key
    );

}
