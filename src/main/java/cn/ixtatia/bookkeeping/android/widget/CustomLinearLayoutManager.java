/*
 * Lets a screen freeze a RecyclerView list in place. Each canScroll check is the flag ANDed with
 * LinearLayoutManager's own answer, so turning the flag on never allows scrolling across the
 * list's orientation.
 */
package cn.ixtatia.bookkeeping.android.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager whose scrolling can be switched off.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Defaults to true; the new value is used at the next scroll check the RecyclerView makes.
     */
    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }
}
