/*
 * Fragments extend BaseFragment to build their view once and keep it. The first onCreateView
 * inflates the layout and runs initViews, initListeners and initData; later calls hand back the
 * same view. Visibility is tracked from onResume and setUserVisibleHint together, so a page in a
 * pager is told only when it is both resumed and the page shown. Loading calls go to the host
 * activity, and toasts go to the fragment's context.
 */
package cn.ixtatia.base.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.reactivex.disposables.Disposable;

/**
 * Base of the app's fragments: inflates {@link #getLayoutId()} into {@link #rootView} once, then runs
 * the hooks, and tells subclasses when they first become visible and when they show again.
 */
public abstract class BaseFragment extends Fragment implements BaseView {

    protected View rootView;

    protected Disposable disposable;

    /**
     * Per instance. It is false until the first dispatchVisible, which calls onFirstVisible and
     * onLazyLoad; every later dispatch calls onVisible and onReload.
     */
    private boolean visibleBefore;

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    protected void initListeners() {
    }

    protected void initData() {
    }

    protected void loadData() {
    }

    protected void onFirstVisible() {
    }

    protected void onLazyLoad() {
    }

    protected void onVisible() {
    }

    protected void onReload() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView != null) {
            // A kept view may still sit in its old container, and adding a child that already has
            // a parent throws, so it is detached first. The init hooks do not run again.
            if (rootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        initListeners();
        initData();
        // loadData is the subclass's to call: Home's is its load-more hook, and Home starts its
        // own first load in initViews.
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hint stays true unless a pager sets it false, so a fragment outside a pager counts
        // as visible on every resume.
        if (getUserVisibleHint()) {
            dispatchVisible();
        }
    }

    /**
     * A pager tells its fragments which one the user sees; others stay resumed out of sight.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the fragment resumes. Then nothing is sent here, and onResume
        // sends it later.
        if (isVisibleToUser && isResumed()) {
            dispatchVisible();
        }
    }

    private void dispatchVisible() {
        if (!visibleBefore) {
            visibleBefore = true;
            onFirstVisible();
            onLazyLoad();
        } else {
            onVisible();
            onReload();
        }
    }

    @Override
    public void onDestroy() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void showLoading() {
        // Does nothing when the fragment is detached, since getActivity is then null and the
        // instanceof test fails.
        if (getActivity() instanceof BaseView) {
            ((BaseView) getActivity()).showLoading();
        }
    }

    @Override
    public void hideLoading() {
        if (getActivity() instanceof BaseView) {
            ((BaseView) getActivity()).hideLoading();
        }
    }

    @Override
    public void showToast(String message) {
        // A detached fragment has no context, so the toast is dropped.
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showToast(int message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void showError(String message) {
        showToast(message);
    }
}
