/*
 * Enum singleton that forwards book, member, invitation, category and bookkeeping-record calls to
 * the book service from ApiFactory. Every method is a one-line pass-through: arguments are neither
 * checked nor converted, and the returned Flowable is the service's own. Errors and response codes
 * therefore reach the subscriber directly. Ids are longs, while money, budgets, times and flags
 * travel as strings exactly as the caller formats them.
 */
package cn.ixtatia.bookkeeping.data.source.remote;

import cn.ixtatia.bookkeeping.data.bean.BaseListResponse;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.BookMemberBean;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingBean;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingDetailBean;
import cn.ixtatia.bookkeeping.data.bean.CategoryBean;
import cn.ixtatia.bookkeeping.data.bean.InviteInfoBean;
import cn.ixtatia.bookkeeping.data.bean.MonthBookkeepingBean;
import cn.ixtatia.bookkeeping.data.source.api.ApiFactory;

import io.reactivex.Flowable;

public enum BookRemoteDataSource {
    INSTANCE;


    public Flowable<BaseListResponse<BookBean>> getAllBook() {
        return ApiFactory.INSTANCE.getBookService().getAllBook();
    }

    /**
     * Takes the same book id and date string as monthDetail and returns the same bean type. The
     * two differ only in which service call they reach.
     */
    public Flowable<BaseResponse<MonthBookkeepingBean>> frontList(long bookId, String dateTime) {
        return ApiFactory.INSTANCE.getBookService().frontList(bookId, dateTime);
    }

    public Flowable<BaseResponse<MonthBookkeepingBean>> monthDetail(long bookId, String dateTime) {
        return ApiFactory.INSTANCE.getBookService().monthDetail(bookId, dateTime);
    }

    /**
     * Removal calls return a bare BaseResponse, so the outcome is known only from its code.
     */
    public Flowable<BaseResponse> removeBook(long bookId) {
        return ApiFactory.INSTANCE.getBookService().removeBook(bookId);
    }


    public Flowable<BaseResponse> removeMember(long bookId, long uid) {
        return ApiFactory.INSTANCE.getBookService().removeMember(bookId, uid);
    }

    public Flowable<BaseListResponse<BookMemberBean>> bookMemberList(long bookId) {
        return ApiFactory.INSTANCE.getBookService().bookMemberList(bookId);
    }

    /**
     * Looks up an invitation by its code string, while joinInvite takes a numeric invitation id
     * instead.
     */
    public Flowable<BaseResponse<InviteInfoBean>> inviteInfo(String inviteCode) {
        return ApiFactory.INSTANCE.getBookService().inviteInfo(inviteCode);
    }
    public Flowable<BaseResponse<BookBean>> joinInvite(long invitationId) {
        return ApiFactory.INSTANCE.getBookService().joinInvite(invitationId);
    }

    public Flowable<BaseResponse<String>> inviteCreate(long bookId) {
        return ApiFactory.INSTANCE.getBookService().inviteCreate(bookId);
    }

    /**
     * budget and ifShare are strings, not numbers or booleans, and are sent exactly as given.
     */
    public Flowable<BaseResponse<BookBean>> editBook(long bookId, String name, String budget, String logo, String ifShare) {
        return ApiFactory.INSTANCE.getBookService().editBook(bookId, name, budget, logo, ifShare);
    }

    /**
     * Unlike editBook, this takes no book id and adds an int type argument before logo.
     */
    public Flowable<BaseResponse<BookBean>> createBook(String name, String budget, int type, String logo, String ifShare) {
        return ApiFactory.INSTANCE.getBookService().createBook(name, budget, type, logo, ifShare);
    }

    /**
     * order is a caller-built string, and type selects the category kind as a string. loadCategory
     * and addCategory also take type as a string.
     */
    public Flowable<BaseResponse> orderCategory(long bookId, String order, String type) {
        return ApiFactory.INSTANCE.getBookService().orderCategory(bookId, order, type);
    }

    public Flowable<BaseResponse> removeCategory(long bookId, long categoryId) {
        return ApiFactory.INSTANCE.getBookService().removeCategory(bookId, categoryId);
    }

    public Flowable<BaseResponse<CategoryBean>> addCategory(long bookId, String type, String resource, String name) {
        return ApiFactory.INSTANCE.getBookService().addCategory(bookId, type, resource, name);
    }

    public Flowable<BaseResponse<BookkeepingDetailBean>> loadBookkeeping(long id) {
        return ApiFactory.INSTANCE.getBookService().loadBookkeeping(id);
    }

    public Flowable<BaseResponse> removeBookkeeping(long id) {
        return ApiFactory.INSTANCE.getBookService().removeBookkeeping(id);
    }

    /**
     * Edits an existing record by the record's own id. addBookkeeping takes the book id in the
     * same position, with the other seven arguments in the same order.
     */
    public Flowable<BaseResponse<BookkeepingBean>> editBookkeeping(long id, long categoryId, String money, String time,
                                                                         String city, String address, String content, String images) {
        return ApiFactory.INSTANCE.getBookService().editBookkeeping(id, categoryId, money, time, city, address, content, images);
    }

    /**
     * money, time and images are each a single string passed through as given, so formatting is
     * entirely up to the caller.
     */
    public Flowable<BaseResponse<BookkeepingBean>> addBookkeeping(long bookId, long categoryId, String money, String time,
                                                                        String city, String address, String content, String images) {
        return ApiFactory.INSTANCE.getBookService().addBookkeeping(bookId, categoryId, money, time, city, address, content, images);
    }


    public Flowable<BaseListResponse<CategoryBean>> loadCategory(long bookId, String type) {
        return ApiFactory.INSTANCE.getBookService().loadCategory(bookId, type);
    }
}
