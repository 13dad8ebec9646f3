/*
 * Installs the same text header in every constructor of the pull-to-refresh frame: a centred text
 * view set as the header view and registered as a UI handler, so the frame's state callbacks reach
 * it. PointHeader maps those callbacks to string resources: pull before a drag and after a reset,
 * release once dragged past the refresh offset, refreshing while loading, complete when done.
 */
package cn.ixtatia.bookkeeping.android.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import cn.ixtatia.base.util.ScreenUtils;
import cn.ixtatia.bookkeeping.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Pull-to-refresh layout with a one-line text header.
 */
public class PtrPointFrameLayout extends PtrFrameLayout {

    public PtrPointFrameLayout(Context context) {
        super(context);
        initHeader();
    }

    public PtrPointFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public PtrPointFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader();
    }

    /**
     * Called from all three constructors so the header exists whether the layout is built in code
     * or inflated from XML.
     */
    private void initHeader() {
        PointHeader header = new PointHeader(getContext());
        setHeaderView(header);
        // Without this registration the header would be shown but its text would never change.
        addPtrUIHandler(header);
    }

    /**
     * Tells the user to pull, to release, or that the list is refreshing.
     */
    static class PointHeader extends AppCompatTextView implements PtrUIHandler {

        PointHeader(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            // 16dp above and below give the header its height; its width comes from the frame.
            int padding = ScreenUtils.dp2px(context, 16);
            setPadding(0, padding, 0, padding);
            setText(R.string.ptr_pull_down);
        }

        @Override
        public void onUIReset(PtrFrameLayout frame) {
            setText(R.string.ptr_pull_down);
        }

        @Override
        public void onUIRefreshPrepare(PtrFrameLayout frame) {
            setText(R.string.ptr_pull_down);
        }

        @Override
        public void onUIRefreshBegin(PtrFrameLayout frame) {
            setText(R.string.ptr_refreshing);
        }

        @Override
        public void onUIRefreshComplete(PtrFrameLayout frame) {
            setText(R.string.ptr_complete);
        }

        @Override
        public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
            // Only while a finger is still dragging in the prepare state; after release the
            // refresh callbacks set the text. Dragging back above the offset turns the text back
            // to pull.
            if (status == PtrFrameLayout.PTR_STATUS_PREPARE && isUnderTouch) {
                setText(indicator.isOverOffsetToRefresh() ? R.string.ptr_release : R.string.ptr_pull_down);
            }
        }
    }
}
