/*
 * Forwards account-book requests (books, categories, bookkeeping entries, members, invitations) to
 * BookRemoteDataSource, one method per call, through an enum singleton. Every method returns the
 * remote Flowable unchanged, with no caching, threading or error handling. The only work done here
 * is reordering arguments, because several remote methods take their parameters in a different
 * order than these signatures; keep each mapping intact when changing a signature.
 */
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

import io.reactivex.Flowable;

public enum  BookRepository {

    INSTANCE;

    public Flowable<BaseListResponse<CategoryBean>> loadCategory(long bookId, String type) {
        return BookRemoteDataSource.INSTANCE.loadCategory(bookId,type);
    }

    public Flowable<BaseListResponse<BookBean>> getAllBook() {
        return BookRemoteDataSource.INSTANCE.getAllBook();
    }

    public Flowable<BaseResponse<MonthBookkeepingBean>> frontList(long bookId, String title) {
        return BookRemoteDataSource.INSTANCE.frontList(bookId,title);
    }

    public Flowable<BaseResponse<MonthBookkeepingBean>> monthDetail(long bookId, String title) {
        return BookRemoteDataSource.INSTANCE.monthDetail(bookId,title);
    }

    public Flowable<BaseResponse> removeBookkeeping(long bookKeepingId) {
        return BookRemoteDataSource.INSTANCE.removeBookkeeping(bookKeepingId);
    }

    public Flowable<BaseResponse<BookkeepingDetailBean>> loadBookkeeping(long bookKeepingId) {
        return BookRemoteDataSource.INSTANCE.loadBookkeeping(bookKeepingId);
    }

    public Flowable<BaseResponse<CategoryBean>> addCategory(long bookId, String type, String name, String icon) {
        // Name and icon swap places: this method takes name before icon, but the remote call takes
        // icon before name.
        return BookRemoteDataSource.INSTANCE.addCategory(bookId,type,icon,name);
    }

    public Flowable<BaseResponse<BookBean>> createBook(String logo, String name, int type,  String ifShare, String budget) {
        // The remote order is name, budget, type, logo, ifShare, unlike this signature's logo,
        // name, type, ifShare, budget.
        return BookRemoteDataSource.INSTANCE.createBook(name,budget,type,logo,ifShare);
    }

    public Flowable<BaseResponse> removeBook(long bookId) {
        return BookRemoteDataSource.INSTANCE.removeBook(bookId);
    }

    public Flowable<BaseResponse> removeCategory(long bookId, long category) {
        return BookRemoteDataSource.INSTANCE.removeCategory(bookId,category);
    }

    public Flowable<BaseListResponse<BookMemberBean>> bookMemberList(long bookId) {
        return BookRemoteDataSource.INSTANCE.bookMemberList(bookId);
    }

    public Flowable<BaseResponse<InviteInfoBean>> inviteInfo(String code) {
        return BookRemoteDataSource.INSTANCE.inviteInfo(code);
    }

    /**
     * This takes the invitation's id, while inviteInfo takes an invite code string.
     */
    public Flowable<BaseResponse<BookBean>> joinInvite(long invitationId) {
        return BookRemoteDataSource.INSTANCE.joinInvite(invitationId);
    }

    public Flowable<BaseResponse<String>> inviteCreate(long bookId) {
        return BookRemoteDataSource.INSTANCE.inviteCreate(bookId);
    }

    /**
     * The budget and ifShare are Strings and pass through unparsed.
     */
    public Flowable<BaseResponse<BookBean>> editBook(long bookId,String name,  String logo, String budget, String ifShare) {
        // The remote call takes budget before logo, the reverse of this signature.
        return BookRemoteDataSource.INSTANCE.editBook(bookId,name,budget,logo,ifShare);
    }

    public Flowable<BaseResponse> removeMember(long bookId, long memberId) {
        return BookRemoteDataSource.INSTANCE.removeMember(bookId,memberId);
    }

    /**
     * This and editBookkeeping pass the same eight values in the same order. Money, time and
     * images stay strings, so parsing and validation happen elsewhere.
     */
    public Flowable<BaseResponse<BookkeepingBean>> addBookkeeping(long bookId, long categoryId, String money, String time, String city, String address, String content,String images) {
        return BookRemoteDataSource.INSTANCE.addBookkeeping(bookId,categoryId,money,time,city,address,content,images);
    }

    /**
     * The first argument is the entry's own id, not the book id that addBookkeeping takes.
     */
    public Flowable<BaseResponse<BookkeepingBean>> editBookkeeping(long id, long categoryId, String money, String time, String city, String address, String content,String images) {
        return BookRemoteDataSource.INSTANCE.editBookkeeping(id,categoryId,money,time,city,address,content,images);
    }

    public Flowable<BaseResponse> orderCategory(long bookId, String type, String ids) {
        // ids and type are swapped for the remote call, which takes ids second and type last.
        return BookRemoteDataSource.INSTANCE.orderCategory(bookId,ids,type);
    }
}
