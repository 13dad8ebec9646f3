/*
 * Drives the my-books screen. It loads the book list, splits it into normal and shared books for
 * the view, and runs the delete, member-list, invite and member-removal requests. loadBooks shows
 * the list cached in PreferenceRepository at once, then fetchBooks asks BookRepository for all
 * books, splits the reply again and stores it back into the cache. Each action shows loading
 * before its request, and its callbacks hide loading and show a toast or result. Successful
 * deletes and member removals call loadBooks again so both the cache and the screen catch up.
 */
package cn.ixtatia.bookkeeping.android.ui.book;

import cn.ixtatia.base.util.rx.RxSchedulers;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.app.ImageUrlUtils;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.bean.BaseListResponse;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.BookMemberBean;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import cn.ixtatia.bookkeeping.data.source.BookRepository;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;
import cn.ixtatia.bookkeeping.enums.YesNo;
import cn.ixtatia.bookkeeping.network.BaseSubscriber;

import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Callbacks check the view because detachView clears it. Methods that call showLoading directly expect
 * an attached view.
 */
public class BookPresenterImpl implements MyBooksContract.MyBooksPresenterApi {

    /**
     * Set by the constructor and cleared by detachView; there is no way to attach it again.
     */
    private MyBooksContract.MyBooksViewApi view = null;

    public BookPresenterImpl(MyBooksContract.MyBooksViewApi view) {
        this.view = view;
    }

    @Override
    public void deleteBook(final BookBean book) {
        view.showLoading();
        BookRepository.INSTANCE.removeBook(book.getId())
                .compose(RxSchedulers.applySchedulers()).subscribe(new BaseSubscriber<BaseResponse>() {
            @Override
            public void onFailure(String respCode, String respMsg) {
                if (view != null) {
                    view.hideLoading();
                    view.showToast(respMsg);
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Removed from the cache even when the view has gone, so the stored list matches
                // the server whether or not the screen is still open.
                PreferenceRepository.INSTANCE.removeUserBook(book);
                if (view != null) {
                    view.hideLoading();
                    view.showToast(R.string.book_del_success);
                    // Reloads from the cache, which no longer holds the book, and then from the
                    // server.
                    loadBooks();
                }
            }
        });
    }

    @Override
    public void editBook(final BookBean book) {
        view.showLoading();
        BookRepository.INSTANCE.bookMemberList(book.getId())
                .compose(RxSchedulers.applySchedulers()).subscribe(new BaseSubscriber<BaseListResponse<BookMemberBean>>() {
            @Override
            public void onSuccess(BaseListResponse<BookMemberBean> response) {
                if (view != null) {
                    view.hideLoading();
                    // The book is passed along with its members so the view knows which book the
                    // member list belongs to.
                    view.showMembers(response.getData(), book);
                }
            }

            @Override
            public void onFailure(String respCode, String respMsg) {
                if (view != null) {
                    view.hideLoading();
                    view.showToast(respMsg);
                }
            }
        });
    }

    @Override
    public void loadBooks() {
        // Showing the cached list first fills the screen before the network answers. The view then
        // gets showBooks twice: once from the cache and once from the server reply.
        List<BookBean> books = PreferenceRepository.INSTANCE.getUserBookList();
        splitBooks(books);
        fetchBooks();
    }

    @Override
    public void inviteMember(final BookBean book, final SHARE_MEDIA media) {
        view.showLoading();
        BookRepository.INSTANCE.inviteCreate(book.getId())
                .compose(RxSchedulers.applySchedulers()).subscribe(new BaseSubscriber<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                if (view != null) {
                    view.hideLoading();
                    // The string the server returns is turned into a link by ImageUrlUtils.toBkUrl
                    // and handed to the view with the chosen share target.
                    view.shareInvite(ImageUrlUtils.toBkUrl(response.getData()), book, media);
                }
            }

            @Override
            public void onFailure(String respCode, String respMsg) {
                if (view != null) {
                    view.hideLoading();
                    view.showToast(respMsg);
                }
            }
        });
    }

    /**
     * Has no view check of its own because splitBooks checks before showing. The cache write and
     * bus message run even after detach, and a failure is ignored, leaving the cached list on
     * screen.
     */
    private void fetchBooks() {
        BookRepository.INSTANCE.getAllBook()
                .compose(RxSchedulers.applySchedulers()).subscribe(new BaseSubscriber<BaseListResponse<BookBean>>() {
            @Override
            public void onSuccess(BaseListResponse<BookBean> response) {
                splitBooks(response.getData());
                PreferenceRepository.INSTANCE.setUserBookList(response.getData());
                // Tells other RxBus subscribers that the stored book list has changed.
                RxBus.getInstance().post(new RxMessages(RxMessages.BOOK_NEED_REFRESH));
            }

            @Override
            public void onFailure(String respCode, String respMsg) {

            }
        });
    }

    @Override
    public void removeMember(BookBean bean, long id) {
        view.showLoading();
        BookRepository.INSTANCE.removeMember(bean.getId(), id)
                .compose(RxSchedulers.applySchedulers()).subscribe(new BaseSubscriber<BaseResponse>() {
            @Override
            public void onFailure(String respCode, String respMsg) {
                if (view != null) {
                    view.hideLoading();
                    view.showToast(respMsg);
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                if (view != null) {
                    view.hideLoading();
                    // A fixed text literal, whereas deleteBook uses a string resource.
                    view.showToast("删除成功！");
                    loadBooks();
                }
            }
        });
    }

    // Splits the books into normal and shared ones off the main thread, then shows both lists
    private void splitBooks(List<BookBean> books) {
        // The loop runs on an io thread and the result is delivered on the main thread. Books keep
        // their order within each kind, and a book whose ifShare is neither Y nor N lands in
        // neither list. A kind with no books stays null rather than empty: for example [Y, N, N]
        // gives 2 normal and 1 shared, while [N] gives a null shared list.
        Flowable.just(books)
                .subscribeOn(Schedulers.io())
                .map(new Function<List<BookBean>, Map<String, List<BookBean>>>() {
                    @Override
                    public Map<String, List<BookBean>> apply(List<BookBean> bookBeans) throws Exception {
                        Map<String, List<BookBean>> map = new HashMap<>();
                        List<BookBean> normal = null;
                        List<BookBean> shared = null;
                        for (BookBean bean : bookBeans) {
                            // Matches the ifShare string against the enum constant names, so the
                            // comparison is case-sensitive.
                            if (YesNo.Y.name().equals(bean.getIfShare())) {
                                if (shared == null) {
                                    shared = new ArrayList<>();
                                }
                                shared.add(bean);
                            } else if (YesNo.N.name().equals(bean.getIfShare())) {
                                if (normal == null) {
                                    normal = new ArrayList<>();
                                }
                                normal.add(bean);
                            }
                        }
                        map.put("normal", normal);
                        map.put("shared", shared);
                        return map;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSubscriber<Map<String, List<BookBean>>>() {
                    @Override
                    public void onNext(Map<String, List<BookBean>> map) {
                        if (view != null) {
                            view.showBooks(map.get("normal"), map.get("shared"));
                        }
                    }

                    // Errors are swallowed, so the view keeps whatever list it last showed.
                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void detachView() {
        // Running requests are not disposed. Their non-view work, such as cache updates, still
        // completes, and only their view calls are skipped.
        view = null;
    }
}
