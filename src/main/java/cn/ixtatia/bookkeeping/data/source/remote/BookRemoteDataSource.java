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

    public Flowable<BaseResponse<MonthBookkeepingBean>> frontList(long bookId, String dateTime) {
        return ApiFactory.INSTANCE.getBookService().frontList(bookId, dateTime);
    }

    public Flowable<BaseResponse<MonthBookkeepingBean>> monthDetail(long bookId, String dateTime) {
        return ApiFactory.INSTANCE.getBookService().monthDetail(bookId, dateTime);
    }

    public Flowable<BaseResponse> removeBook(long bookId) {
        return ApiFactory.INSTANCE.getBookService().removeBook(bookId);
    }


    public Flowable<BaseResponse> removeMember(long bookId, long uid) {
        return ApiFactory.INSTANCE.getBookService().removeMember(bookId, uid);
    }

    public Flowable<BaseListResponse<BookMemberBean>> bookMemberList(long bookId) {
        return ApiFactory.INSTANCE.getBookService().bookMemberList(bookId);
    }

    public Flowable<BaseResponse<InviteInfoBean>> inviteInfo(String inviteCode) {
        return ApiFactory.INSTANCE.getBookService().inviteInfo(inviteCode);
    }
    public Flowable<BaseResponse<BookBean>> joinInvite(long bookId) {
        return ApiFactory.INSTANCE.getBookService().joinInvite(bookId);
    }

    public Flowable<BaseResponse<String>> inviteCreate(long bookId) {
        return ApiFactory.INSTANCE.getBookService().inviteCreate(bookId);
    }

    public Flowable<BaseResponse<BookBean>> editBook(long bookId, String categoryName, String describe, String symbol, String coverPath) {
        return ApiFactory.INSTANCE.getBookService().editBook(bookId, categoryName, describe, symbol, coverPath);
    }

    public Flowable<BaseResponse<BookBean>> createBook(String categoryName, String describe, int type, String symbol, String coverPath) {
        return ApiFactory.INSTANCE.getBookService().createBook(categoryName, describe, type, symbol, coverPath);
    }

    public Flowable<BaseResponse> orderCategory(long bookId, String sourceId, String targetId) {
        return ApiFactory.INSTANCE.getBookService().orderCategory(bookId, sourceId, targetId);
    }

    public Flowable<BaseResponse> removeCategory(long bookId, long categoryId) {
        return ApiFactory.INSTANCE.getBookService().removeCategory(bookId, categoryId);
    }

    public Flowable<BaseResponse<CategoryBean>> addCategory(long bookId, String categoryName, String coverPath, String typeId) {
        return ApiFactory.INSTANCE.getBookService().addCategory(bookId, categoryName, coverPath, typeId);
    }

    public Flowable<BaseResponse<BookkeepingDetailBean>> loadBookkeeping(long id) {
        return ApiFactory.INSTANCE.getBookService().loadBookkeeping(id);
    }

    public Flowable<BaseResponse> removeBookkeeping(long id) {
        return ApiFactory.INSTANCE.getBookService().removeBookkeeping(id);
    }

    public Flowable<BaseResponse<BookkeepingBean>> editBookkeeping(long id, long category, String amount, String explain,
                                                                         String date, String time, String servicer, String coverPath) {
        return ApiFactory.INSTANCE.getBookService().editBookkeeping(id, category, amount, explain, date, time, servicer, coverPath);
    }

    public Flowable<BaseResponse<BookkeepingBean>> addBookkeeping(long id, long category, String amount, String explain,
                                                                        String date, String time, String servicer, String coverPath) {
        return ApiFactory.INSTANCE.getBookService().addBookkeeping(id, category, amount, explain, date, time, servicer, coverPath);
    }


    public Flowable<BaseListResponse<CategoryBean>> loadCategory(long bookId, String type) {
        return ApiFactory.INSTANCE.getBookService().loadCategory(bookId, type);
    }
}
