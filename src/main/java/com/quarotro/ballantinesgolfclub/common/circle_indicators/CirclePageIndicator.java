/*
 * The dots are drawn in onDraw from the pager adapter's count and mCurrentPage. setViewPager seeds
 * mCurrentPage from the pager, and onPageSelected keeps it current. Until setViewPager is called,
 * or while the adapter is missing or empty, nothing is drawn. The delegate is optional and hears
 * only page selections, not scroll progress.
 */
package com.quarotro.ballantinesgolfclub.common.circle_indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.quarotro.ballantinesgolfclub.adapter.delegates.CirclePagerDelegate;

/**
 * A row of dots, one per page of a ViewPager, centred in the view; the current page's dot is
 * filled. The delegate is told the position of every page that becomes current.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private CirclePagerDelegate delegate;
    private int mCurrentPage;
    private float mRadius;
    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4 dp in pixels, e.g. 12 px on a screen of density 3.0.
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mPaintPageFill.setStyle(Paint.Style.FILL);
        // Dots for the other pages are white at about half opacity (0x80 of 0xFF).
        mPaintPageFill.setColor(0x80FFFFFF);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager view) {
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        // Read now, because onPageSelected fires only on later changes of page.
        mCurrentPage = mViewPager.getCurrentItem();
        invalidate();
    }

    public void setdelegate(CirclePagerDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        // Centres are four radii apart, leaving two radii of gap between dots. For 3 dots, a 300
        // px wide view and a 12 px radius, spacing is 48, and the first centre is 150 - 48 = 102,
        // so the dots sit at 102, 150 and 198.
        float spacing = mRadius * 4;
        float cy = getHeight() / 2f;
        float firstCx = getWidth() / 2f - (count - 1) * spacing / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(firstCx + i * spacing, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPageFill);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (delegate != null) {
            delegate.onChange(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
