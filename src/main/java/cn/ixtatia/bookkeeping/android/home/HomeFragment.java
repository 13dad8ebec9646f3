/*
 * Shows the home list of bookkeeping records as the view side of HomeContract, while HomePresenter
 * does the loading. initViews builds the pull-to-refresh frame and the recycler with its adapter
 * and layout manager, then asks the presenter for the book and subscribes to bus events that ask
 * for a reload. The presenter reports back through showBook, showItems, appendItems, showHasMore
 * and showAd. showItems also decides whether the empty-state views appear and whether scrolling is
 * allowed. The recycler gets this fragment as its load-data listener, and loadData forwards to the
 * presenter's loadMore while the adapter reports more.
 */
package cn.ixtatia.bookkeeping.android.home;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;

import cn.ixtatia.base.ui.base.BaseFragment;
import cn.ixtatia.base.ui.widget.loding.LoadMoreRecycleView;
import cn.ixtatia.base.util.ViewUtils;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.ui.user.LoginActivity;
import cn.ixtatia.bookkeeping.android.widget.CustomLinearLayoutManager;
import cn.ixtatia.bookkeeping.android.widget.dialog.BookListDialog;
import cn.ixtatia.bookkeeping.android.widget.ptr.PtrPointFrameLayout;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.bean.AdBean;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

public class HomeFragment extends BaseFragment implements LoadMoreRecycleView.LoadDataListener, HomeContract.HomeView {

    /**
     * Upper bound, counted in flattened rows, on a first list that still triggers an immediate
     * extra page load in showItems; month, day and day-end rows all count.
     */
    private static final int PAGE_SIZE = 10;

    private LoadMoreRecycleView recyclerView;
    private HomeAdapter adapter = null;
    private PtrPointFrameLayout ptrFrameLayout;
    private CustomLinearLayoutManager layoutManager;

    private Group notLoginGroup;
    private View addButtonView;

    private HomeContract.Presenter presenter=null;

    private BookListDialog bookListDialog;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Reloads the list on login, logout, book selection or refresh requests, and on records added
     * or deleted. Each bus event is cast to RxMessages and handled on the main thread. Logging in
     * or out also resets the stored home-ad flag before the reload. These events call refreshData,
     * so the book list itself is not fetched again.
     */
    private void subscribeRxMessages() {
        disposable = RxBus.getInstance().observable()
                .map(new Function<Object, RxMessages>() {
                    @Override
                    public RxMessages apply(@NonNull Object candidateObj) throws Exception {
                        return (RxMessages) candidateObj;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxMessages>() {
                    @Override
                    public void accept(@NonNull RxMessages messages) throws Exception {
                        if (messages != null) {
                            if (messages.getType() == RxMessages.LOGIN
                                    || messages.getType() == RxMessages.LOGIN_OUT
                                    || messages.getType() == RxMessages.BOOK_SELECTED_CHANGE
                                    || messages.getType() == RxMessages.BOOK_NEED_REFRESH) {
                                if (messages.getType() == RxMessages.LOGIN || messages.getType() == RxMessages.LOGIN_OUT) {
                                    PreferenceRepository.INSTANCE.resetShowHomeAd();
                                }
                                // Skipped while the fragment is not added, so an event arriving
                                // after the view is gone does not start a reload.
                                if (!isDetached() && isAdded()) {
                                    presenter.refreshData();
                                }
                            } else if (messages.getType() == RxMessages.BOOK_KEEPING_ADD || messages.getType() == RxMessages.BOOK_KEEPING_DEL) {
                                if (!isDetached() && isAdded()) {
                                    presenter.refreshData();
                                }
                            }
                        }
                    }
                });

    }

    @Override
    protected void onFirstVisible() {

    }

    @Override
    protected void onVisible() {

    }

    @Override
    public void showLoading() {
        // This only ends a running pull-to-refresh; the presenter calls it when a page arrives or
        // fails, and when a logged-out user has nothing to load.
        if (ptrFrameLayout != null && ptrFrameLayout.isRefreshing()) {
            ptrFrameLayout.refreshComplete();
        }
    }

    @Override
    public void loadData() {
        // The adapter must already exist, which initViews ensures; a page is requested only while
        // the adapter still reports more.
        if (presenter != null && adapter.getHasMore()) {
            presenter.loadMore();
        }
    }

    @Override
    protected void initViews() {

        // Created first because the refresh handler and the closing loadBook call both use it.
        presenter=new HomePresenter(this);

        notLoginGroup = rootView.findViewById(R.id.gpNotLogin);
        addButtonView = rootView.findViewById(R.id.ivAdd);

        // Both empty-state views start hidden; showItems decides later whether they appear.
        notLoginGroup.setVisibility(View.GONE);
        addButtonView.setVisibility(View.GONE);
        ptrFrameLayout = rootView.findViewById(R.id.ptrPointFrameLayout);
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh may start only when the list is scrolled to its top.
                return !ViewUtils.canChildScrollUp(recyclerView);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh goes through loadBook. When logged in, that refetches the book
                // list before reloading the records.
                presenter.loadBook();
            }
        });
        rootView.findViewById(R.id.ivLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.ensureLoggedIn(v.getContext());
            }
        });
        recyclerView = rootView.findViewById(R.id.rvBookkeepingList);

        layoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingData(this);

        adapter = new HomeAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setListener(new HomeAdapter.OnBookClickListener() {
            @Override
            public void onBookNameClick() {
                // The book list dialog opens only for a logged-in user; otherwise the tap does
                // nothing.
                if (PreferenceRepository.INSTANCE.isLogin()){
                    bookListDialog =new BookListDialog();
                    bookListDialog.show(getChildFragmentManager(), "book_list");
                }
            }
        });

        // Loading starts only after the adapter and layout manager exist, since the view callbacks
        // it leads to use them.
        presenter.loadBook();
        subscribeRxMessages();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onDestroy() {
        if (null != presenter) {
            // Clears the presenter's view reference so callbacks that arrive later skip their view
            // updates.
            presenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public void showHasMore(boolean showMore) {
        if (adapter != null) {
            adapter.setHasMore(showMore);
        }
    }

    @Override
    public void showItems(List<Object> dayBookkeepingList) {
        // A list carrying BLANK_TAG is the presenter's placeholder holding only the current month.
        // In that case refresh and scrolling are turned off and an empty state shows. A logged-in
        // user sees the add button unless the stored home-ad flag is set, and a logged-out user
        // sees the not-logged-in group.
        if (dayBookkeepingList != null && dayBookkeepingList.contains(HomePresenter.BLANK_TAG)) {
            ptrFrameLayout.setEnabled(false);
            layoutManager.setScrollEnabled(false);
            if (PreferenceRepository.INSTANCE.isLogin()) {
                addButtonView.setVisibility(PreferenceRepository.INSTANCE.showHomeAd() ? View.GONE : View.VISIBLE);
                notLoginGroup.setVisibility(View.GONE);
            } else {
                addButtonView.setVisibility(View.GONE);
                notLoginGroup.setVisibility(View.VISIBLE);
            }
        } else {
            // A real list re-enables refresh and scrolling and hides both empty-state views.
            ptrFrameLayout.setEnabled(true);
            layoutManager.setScrollEnabled(true);
            notLoginGroup.setVisibility(View.GONE);
            addButtonView.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.setItems(dayBookkeepingList);
        }
        // A short real first page asks for the next page at once so the screen fills. For example,
        // a month with two days of 3 and 0 entries flattens to 8 rows, which is within PAGE_SIZE,
        // so loadData runs.
        if (dayBookkeepingList != null && dayBookkeepingList.size() > 0 && dayBookkeepingList.size() <= HomeFragment.PAGE_SIZE && !dayBookkeepingList.contains(HomePresenter.BLANK_TAG)) {
            loadData();
        }
    }

    @Override
    public void appendItems(List<Object> appendItems) {
        if (adapter != null) {
            adapter.appendItems(appendItems);
        }
    }

    @Override
    public void showBook(BookBean book) {
        if (adapter!=null){
            adapter.setBook(book);
        }
    }

    @Override
    public void showAd(AdBean ad) {
        if (adapter != null) {
            adapter.setAd(ad);
        }
    }


}
