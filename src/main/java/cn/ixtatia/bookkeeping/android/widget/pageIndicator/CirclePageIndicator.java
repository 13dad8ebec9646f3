/*
 * Draws one circle per ViewPager page in a row centred across the view's width, filled for the
 * selected page and outlined for the others. setViewPager() registers the view as the pager's page
 * listener, and onPageSelected() stores the new position and redraws. The page count is read from
 * the pager's adapter on every draw, so adapter changes show at the next redraw.
 */
package cn.ixtatia.bookkeeping.android.widget.pageIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a ViewPager, one per page; the current page's dot is filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 3dp in pixels; the stroke width, the measured height and the spacing are all derived from
     * it.
     */
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.GRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.GRAY);
        strokePaint.setStrokeWidth(radius / 3);
    }

    public void setViewPager(ViewPager viewPager) {
        // Unregisters from the previous pager so its page changes no longer move the filled dot.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        // viewPager must not be null; the current item is read right away so the filled dot starts
        // on the right page.
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    private int getCount() {
        // No pager or no adapter counts as zero pages, so nothing is drawn.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is two diameters plus vertical padding, e.g. radius 6px at density 2 gives 24px
        // plus padding; width follows the parent's spec.
        int height = (int) (radius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        // A single page, like none, draws no dots.
        if (count <= 1) {
            return;
        }
        // Centres are four radii apart and the row is centred: with width 300, radius 6 and 3
        // pages, gap is 24 and startX is (300 - 48) / 2 = 126, giving centres 126, 150 and 174.
        float gap = radius * 4;
        float startX = (getWidth() - gap * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + gap * i, y, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
