package cn.ixtatia.bookkeeping.data.source;

import cn.ixtatia.bookkeeping.data.bean.BaseListResponse;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.BookMemberBean;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingBean;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingDetailBean;
import cn.ixtatia.bookkeeping.data.bean.CategoryBean;
import cn.ixtatia.bookkeeping.data.bean.InviteInfoBean;
import cn.ixtatia.bookkeeping.data.bean.MonthBookkeepingBean;
import cn.ixtatia.bookkeeping.data.source.remote.BookRemoteDataSource;

import f.a.l_2;

/**
 * Stateless singleton that forwards every call unchanged to BookRemoteDataSource. Nothing is
 * cached here, so each call returns whatever request the data source builds.
 */
public enum  BookRepository {

    INSTANCE;

    public l_2<BaseListResponse<CategoryBean>> loadCategory(long bookId, String type) {
        return BookRemoteDataSource.INSTANCE.loadCategory(bookId,type);
    }

    public l_2<BaseListResponse<BookBean>> getAllBook() {
        return BookRemoteDataSource.INSTANCE.getAllBook();
    }

    public l_2<BaseResponse<MonthBookkeepingBean>> frontList(long bookId, String title) {
        return BookRemoteDataSource.INSTANCE.frontList(bookId,title);
    }

    public l_2<BaseResponse<MonthBookkeepingBean>> monthDetail(long bookId, String title) {
        return BookRemoteDataSource.INSTANCE.monthDetail(bookId,title);
    }

    public l_2<BaseResponse> removeBookkeeping(long bookKeepingId) {
        return BookRemoteDataSource.INSTANCE.removeBookkeeping(bookKeepingId);
    }

    public l_2<BaseResponse<BookkeepingDetailBean>> loadBookkeeping(long bookKeepingId) {
        return BookRemoteDataSource.INSTANCE.loadBookkeeping(bookKeepingId);
    }

    public l_2<BaseResponse<CategoryBean>> addCategory(long bookId, String type, String category, String icon) {
        return BookRemoteDataSource.INSTANCE.addCategory(bookId,type,category,icon);
    }

    /**
     * The budget is passed as a String, so no numeric check or formatting happens on this side.
     */
    public l_2<BaseResponse<BookBean>> createBook(String logo, String name, int type,  String typeName, String budget) {
        return BookRemoteDataSource.INSTANCE.createBook(logo,name,type,typeName,budget);
    }

    public l_2<BaseResponse> removeBook(long bookId) {
        return BookRemoteDataSource.INSTANCE.removeBook(bookId);
    }

    public l_2<BaseResponse> removeCategory(long bookId, long category) {
        return BookRemoteDataSource.INSTANCE.removeCategory(bookId,category);
    }

    public l_2<BaseListResponse<BookMemberBean>> bookMemberList(long bookId) {
        return BookRemoteDataSource.INSTANCE.bookMemberList(bookId);
    }

    public l_2<BaseResponse<InviteInfoBean>> inviteInfo(String code) {
        return BookRemoteDataSource.INSTANCE.inviteInfo(code);
    }

    /**
     * This takes a user id, while inviteInfo takes an invite code string.
     */
    public l_2<BaseResponse<BookBean>> joinInvite(long userId) {
        return BookRemoteDataSource.INSTANCE.joinInvite(userId);
    }

    public l_2<BaseResponse<String>> inviteCreate(long bookId) {
        return BookRemoteDataSource.INSTANCE.inviteCreate(bookId);
    }

    /**
     * The budget and memberCount are Strings and pass through unparsed, in the order the data
     * source expects.
     */
    public l_2<BaseResponse<BookBean>> editBook(long bookId,String name,  String logo, String budget, String memberCount) {
        return BookRemoteDataSource.INSTANCE.editBook(bookId,name,logo,budget,memberCount);
    }

    public l_2<BaseResponse> removeMember(long bookId, long memberId) {
        return BookRemoteDataSource.INSTANCE.removeMember(bookId,memberId);
    }

    /**
     * This and editBookkeeping pass the same eight values in the same order. Day, money and
     * remindDate stay strings, so parsing and validation happen elsewhere.
     */
    public l_2<BaseResponse<BookkeepingBean>> addBookkeeping(long bookId, long category, String limitLevel, String day, String money, String note, String imgs,String remindDate) {
        return BookRemoteDataSource.INSTANCE.addBookkeeping(bookId,category,limitLevel,day,money,note,imgs,remindDate);
    }

    public l_2<BaseResponse<BookkeepingBean>> editBookkeeping(long bookId, long category, String limitLevel, String day, String money, String note, String imgs,String remindDate) {
        return BookRemoteDataSource.INSTANCE.editBookkeeping(bookId,category,limitLevel,day,money,note,imgs,remindDate);
    }

    /**
     * The new order arrives as one string of ids and is forwarded without splitting or checking.
     */
    public l_2<BaseResponse> orderCategory(long bookId, String type, String ids) {
        return BookRemoteDataSource.INSTANCE.orderCategory(bookId,type,ids);
    }
}
