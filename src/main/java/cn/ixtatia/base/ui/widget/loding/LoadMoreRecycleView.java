/*
 * Either setLoadingData overload wraps its listener in the single loadMore runnable. onScrolled
 * runs that runnable whenever a real scroll leaves the last adapter position in view. Only a
 * LinearLayoutManager, or a subclass such as GridLayoutManager, is checked.
 */
package cn.ixtatia.base.ui.widget.loding;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that asks its listener for more data when it is scrolled to its last item.
 */
public class LoadMoreRecycleView extends RecyclerView {

    public interface LoadDataListener {
        void loadData();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Null until setLoadingData is called; each call replaces the previous listener.
     */
    private Runnable loadMore;

    public LoadMoreRecycleView(@NonNull Context context) {
        super(context);
    }

    public LoadMoreRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingData(final LoadDataListener listener) {
        loadMore = new Runnable() {
            @Override
            public void run() {
                listener.loadData();
            }
        };
    }

    public void setLoadingData(final OnLoadMoreListener listener) {
        loadMore = new Runnable() {
            @Override
            public void run() {
                listener.onLoadMore();
            }
        };
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // A (0, 0) call comes from a layout pass, not a user scroll, so it never triggers loading.
        if (loadMore == null || (dx == 0 && dy == 0) || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        // Runs on every scroll step that ends with the last item shown, not once per arrival. With
        // 20 items, a last visible position of 19 is at least 19 and fires; 18 does not.
        if (manager.findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
            loadMore.run();
        }
    }
}
