/*
 * Loads one entry's detail and its book for the detail screen, and deletes the entry. Created with
 * only an id, it waits for the server. Created with a bean, start shows the bean and its book at
 * once, then refreshes. Each successful detail fetch replaces the held entry and looks up its book
 * again, and callbacks skip the UI once detachView has set the view to null.
 */
package cn.ixtatia.bookkeeping.android.ui.bookkeeping;

import cn.ixtatia.base.util.rx.RxSchedulers;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingBean;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingDetailBean;
import cn.ixtatia.bookkeeping.data.source.BookRepository;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;
import cn.ixtatia.bookkeeping.network.BaseSubscriber;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class DetailPresenterImpl implements DetailContract.DetailPresenter {

    /**
     * Used for every server call, whichever constructor ran.
     */
    private long bookkeepingId;
    private BookkeepingBean bookkeeping;
    private BookkeepingDetailBean detail;
    private DetailContract.DetailView view = null;

    public DetailPresenterImpl(DetailContract.DetailView view, long bookkeepingId) {
        this.view = view;
        this.bookkeepingId = bookkeepingId;
    }

    /**
     * 账单
     */
    public DetailPresenterImpl(DetailContract.DetailView view, BookkeepingBean bookkeeping) {
        this.view = view;
        this.bookkeeping = bookkeeping;
        this.bookkeepingId = bookkeeping.getId();
    }

    @Override
    public void start() {
        // Only the bean constructor sets this before start, so the id-only path shows nothing
        // until loadDetail succeeds.
        if (bookkeeping != null) {
            view.showBookkeeping(bookkeeping);
            loadBook();
        }

        loadDetail(true);
    }

    /**
     * Searches the user's saved book list on an io thread for the entry's bookId. If none matches,
     * map returns null, which RxJava 2 turns into an error; the empty onError then means showBook
     * is not called.
     */
    private void loadBook() {
        //显示账本
        Flowable.just(bookkeeping).subscribeOn(Schedulers.io()).map(new Function<BookkeepingBean, BookBean>() {
            @Override
            public BookBean apply(BookkeepingBean bookkeeping) throws Exception {
                for (BookBean bookBean : PreferenceRepository.INSTANCE.getUserBookList()) {
                    if (bookBean.getId() == bookkeeping.getBookId()) {
                        return bookBean;
                    }
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableSubscriber<BookBean>() {
            @Override
            public void onNext(BookBean book) {
                if (view != null) {
                    view.showBook(book);
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    @Override
    public void delete() {
        view.showLoading();
        // Removes by id, so it works even before the detail has loaded.
        BookRepository.INSTANCE.removeBookkeeping(bookkeepingId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<BaseResponse>() {
            @Override
            public void onFailure(String errCode, String msg) {
                if (view != null) {
                    view.hideLoading();
                    view.showMessage(msg);
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                if (view != null) {
                    view.hideLoading();
                    view.showMessage("删除成功");
                    view.onDeleted();
                }
            }
        });
    }

    @Override
    public BookkeepingBean getBookkeeping() {
        return bookkeeping;
    }

    @Override
    public void loadDetail(boolean showLoading) {
        if (showLoading) {
            view.showLoading();
        }
        BookRepository.INSTANCE.loadBookkeeping(bookkeepingId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<BaseResponse<BookkeepingDetailBean>>() {
            @Override
            public void onFailure(String errCode, String msg) {
                if (view != null) {
                    view.hideLoading();
                    view.showMessage(msg);
                }
            }

            @Override
            public void onSuccess(BaseResponse<BookkeepingDetailBean> response) {
                if (view != null) {
                    view.hideLoading();
                    // showDetail is called even when the data is null; only non-null data replaces
                    // the entry and reloads the book.
                    view.showDetail(response.getData());
                    if (response.getData() != null) {
                        // The server's detail bean becomes the held entry, so getBookkeeping
                        // returns it from then on.
                        bookkeeping = response.getData();
                        loadBook();
                    }
                }
            }
        });
    }

    @Override
    public void detachView() {
        view = null;
    }
}
