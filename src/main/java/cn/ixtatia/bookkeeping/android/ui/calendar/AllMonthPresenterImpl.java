/*
 * Links StatisticsRepository to the all-month view: each loadAllMonth call makes one request and
 * passes the response data, which may be null, to showAllMonth.
 */
package cn.ixtatia.bookkeeping.android.ui.calendar;

import cn.ixtatia.base.util.rx.RxSchedulers;
import cn.ixtatia.bookkeeping.data.bean.AllMonthBean;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;
import cn.ixtatia.bookkeeping.data.source.StatisticsRepository;
import cn.ixtatia.bookkeeping.network.BaseSubscriber;

/**
 * Loads all-month statistics for the currently selected book and hands them to the view until
 * detachView is called.
 */
public class AllMonthPresenterImpl implements AllMonthContract.Presenter {
    private AllMonthContract.View view = null;

    public AllMonthPresenterImpl(AllMonthContract.View view) {
        this.view = view;
    }

    @Override
    public void loadAllMonth() {
        // The book is read on every call, so a repeated load follows the current selection rather
        // than one captured at construction.
        BookBean book = PreferenceRepository.INSTANCE.getSelectedBook();
        StatisticsRepository.INSTANCE.getAllMonth(book.getId())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseSubscriber<BaseResponse<AllMonthBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<AllMonthBean> response) {
                        // After detachView the view is null and the response is dropped.
                        if (view != null) {
                            // The data is passed on as received; showAllMonth itself ignores a
                            // null payload.
                            view.showAllMonth(response.getData());
                        }
                    }

                    // Errors are not reported, so the view keeps whatever it already shows.
                    @Override
                    public void onFailure(String errorCode, String msg) {

                    }
                });
    }

    @Override
    public void detachView() {
        this.view = null;
    }
}
