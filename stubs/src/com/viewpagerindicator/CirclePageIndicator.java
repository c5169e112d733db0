/*
 * Stand-in for the page indicator com.viewpagerindicator.CirclePageIndicator, which no registry
 * serves as a jar: one dot per page of the app's endless hilite pager, the dot of position % count
 * filled. It never moves the pager.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius = 3;
    private int count;
    private int current;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagePaint.setColor(Color.LTGRAY);
        fillPaint.setColor(Color.WHITE);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    /** count dots, the dot initialPosition selected; the pager's own adapter count is not used. */
    public void setViewPager(ViewPager pager, int initialPosition, int count) {
        this.count = count;
        current = initialPosition;
        pager.setOnPageChangeListener(this);
        invalidate();
    }

    public int getCurrentDot() {
        return current;
    }

    @Override
    public void onPageSelected(int position) {
        if (count > 0) {
            current = position % count;
            invalidate();
        }
    }

    /**
     * Ignored here; the library's indicator redraws the filled dot sliding between pages while the
     * pager scrolls, unless set to snap.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float gap = radius * 3;
        float x = (getWidth() - gap * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + gap * i, y, radius, i == current ? fillPaint : pagePaint);
        }
    }
}
