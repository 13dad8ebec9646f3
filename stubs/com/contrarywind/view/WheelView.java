/*
 * Stand-in for Android-PickerView's wheel (com.contrarywind), for runs and tests here: a View
 * (usable from layout XML) that shows its adapter's current item in the middle, two neighbours
 * above and below it, and moves one item per item height dragged vertically, or one item on a tap
 * above or below the middle. Cyclic wheels wrap around; others stop at the ends.
 */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.contrarywind.adapter.WheelAdapter;

public class WheelView extends View {
    private static final int VISIBLE_ABOVE_BELOW = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final float itemHeight;
    private final int touchSlop;
    private WheelAdapter adapter;
    private boolean cyclic = true;
    private int currentItem;
    private float downY;
    private float lastY;
    private float dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        itemHeight = paint.getTextSize() * 2.2f;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(currentItem);
        requestLayout();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    /** Kept within the adapter's items. */
    public void setCurrentItem(int currentItem) {
        int count = count();
        this.currentItem = count == 0 ? 0 : Math.max(0, Math.min(currentItem, count - 1));
        // Nobody is notified of the new item here; the library's wheel reports the selection to
        // its OnItemSelectedListener.
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void move(int steps) {
        int count = count();
        if (count == 0) {
            return;
        }
        int next = currentItem + steps;
        if (cyclic) {
            next = ((next % count) + count) % count;
        }
        setCurrentItem(next);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = paint.measureText("0000");
        for (int i = 0; i < Math.min(count(), 200); i++) {
            width = Math.max(width, paint.measureText(String.valueOf(adapter.getItem(i))));
        }
        int wantedWidth = (int) (width + paint.getTextSize()) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = (int) (itemHeight * (2 * VISIBLE_ABOVE_BELOW + 1)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        for (int offset = -VISIBLE_ABOVE_BELOW; offset <= VISIBLE_ABOVE_BELOW; offset++) {
            int index = currentItem + offset;
            if (cyclic && count > 0) {
                index = ((index % count) + count) % count;
            }
            if (index < 0 || index >= count) {
                continue;
            }
            paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
            float baseline = centerY + offset * itemHeight - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.valueOf(adapter.getItem(index)), x, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragged = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging up brings the next items into the middle.
                dragged += lastY - event.getY();
                lastY = event.getY();
                // Moves in whole rows, unlike the library's pixel-by-pixel scrolling; the rest
                // carries over, so 100 px up with 79.2 px rows (36 px text × 2.2) moves one item
                // and keeps 20.8 px.
                int steps = (int) (dragged / itemHeight);
                if (steps != 0) {
                    dragged -= steps * itemHeight;
                    move(steps);
                }
                return true;
            // No fling here: motion stops on release, where the library's wheel coasts on with
            // inertia and eases onto a row.
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getY() - downY) < touchSlop) {
                    float centerY = getHeight() / 2f;
                    // A tap moves just one item; the library's wheel scrolls the tapped row itself
                    // into the middle.
                    if (event.getY() < centerY - itemHeight / 2) {
                        move(-1);
                    } else if (event.getY() > centerY + itemHeight / 2) {
                        move(1);
                    }
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }
}
