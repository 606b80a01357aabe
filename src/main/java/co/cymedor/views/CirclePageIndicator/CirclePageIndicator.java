/*
 * Draws a row of grey dots, one per page of an attached ViewPager, and a coloured dot on top that
 * slides between them as the pager scrolls. setViewPager registers the view as the pager's page
 * listener; the three listener callbacks update the current page and fractional offset, and onDraw
 * places the coloured dot at page plus offset. Sizes come from a density-scaled radius and gap.
 */
package co.cymedor.views.CirclePageIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import co.cymedor.R;

/**
 * A row of circles, one per page of a ViewPager; the filled one follows the current page.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private float gap;
    private ViewPager mViewPager;
    private int mCurrentPage;
    private float mPageOffset;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    public CirclePageIndicator(Context context) {
        super(context);
        init(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // A 4 dp radius and 6 dp gap; at density 2 that is 8 and 12 pixels.
        radius = 4 * density;
        gap = 6 * density;
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(0xFFD3D3D3);
        currentPaint.setStyle(Paint.Style.FILL);
        currentPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /**
     * Ties the indicator to the pager: its adapter gives the number of circles and its page
     * changes move the filled circle.
     */
    public void setViewPager(ViewPager view) {
        if (mViewPager != null) {
            // Drops the old pager's listener so a replaced pager no longer moves this indicator.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        mPageOffset = 0;
        // The page count may change the width, so layout is requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // At radius 8 and gap 12, three pages need 3 * 16 + 2 * 12 = 72 pixels plus padding; zero
        // pages need only the padding.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(count - 1, 0) * gap);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float step = 2 * radius + gap;
        float rowWidth = count * 2 * radius + (count - 1) * gap;
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Centres the row in the space inside the padding, then moves half a dot right to reach
        // the first centre.
        float firstX = getPaddingLeft() + (innerWidth - rowWidth) / 2f + radius;
        float cy = getPaddingTop() + innerHeight / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(firstX + i * step, cy, radius, pagePaint);
        }
        // Drawn after the grey dots so it covers them; on page 1 scrolled halfway, it sits 1.5
        // steps from the first dot.
        canvas.drawCircle(firstX + (mCurrentPage + mPageOffset) * step, cy, radius, currentPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // while dragging, onPageScrolled moves the circle; a jump without scrolling lands here
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mPageOffset = 0;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Once scrolling stops, the pager's current item resets any offset left from the last
            // scroll frame.
            mCurrentPage = mViewPager.getCurrentItem();
            mPageOffset = 0;
            invalidate();
        }
    }
}
