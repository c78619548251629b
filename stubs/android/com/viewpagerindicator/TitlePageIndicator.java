/*
 * Draws the current title centred and its neighbours at the edges, and forwards pager events to
 * its own listener. A tap in either outer third steps the pager. Titles are empty unless the
 * adapter is a TitleProvider.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the ViewPagerIndicator library's title strip, written from the app's calls: it
 * draws the current page's title in the middle in the selected colour, the previous and next
 * titles at the edges, and a footer line. It listens to the ViewPager and passes page changes on
 * to the listener set here; a tap on either side moves to that page.
 */
public class TitlePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFooterPaint = new Paint();
    private static final int TEXT_COLOR = 0xFFAAAAAA;
    private int mSelectedColor = 0xFFFFFFFF;
    private float mTitlePadding;
    private float mClipPadding;

    public TitlePageIndicator(Context context) {
        this(context, null);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
        mFooterPaint.setColor(mSelectedColor);
        mFooterPaint.setStrokeWidth(1);
    }

    /**
     * The adapter is not checked here, unlike the library, which throws IllegalStateException when
     * the pager has no adapter.
     */
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        mViewPager.setOnPageChangeListener(this);
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setTypeface(Typeface typeface) {
        mTextPaint.setTypeface(typeface);
        invalidate();
    }

    public void setFooterColor(int color) {
        mFooterPaint.setColor(color);
        invalidate();
    }

    public void setFooterLineHeight(float height) {
        mFooterPaint.setStrokeWidth(height);
        invalidate();
    }

    public void setTextSize(float size) {
        mTextPaint.setTextSize(size);
        requestLayout();
    }

    public void setTitlePadding(float padding) {
        mTitlePadding = padding;
        invalidate();
    }

    public void setSelectedColor(int color) {
        mSelectedColor = color;
        invalidate();
    }

    public void setClipPadding(float padding) {
        mClipPadding = padding;
        invalidate();
    }

    /** The title the adapter gives for a page, or an empty string. */
    public String getTitle(int position) {
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        if (!(adapter instanceof TitleProvider) || position < 0 || position >= adapter.getCount())
            return "";
        String title = ((TitleProvider) adapter).getTitle(position);
        return title == null ? "" : title;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (mTextPaint.getTextSize() * 2 + mFooterPaint.getStrokeWidth());
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null)
            return;
        int current = mViewPager.getCurrentItem();
        float baseline = (getHeight() + mTextPaint.getTextSize()) / 2 - mFooterPaint.getStrokeWidth();
        String title = getTitle(current);
        mTextPaint.setColor(mSelectedColor);
        canvas.drawText(title, (getWidth() - mTextPaint.measureText(title)) / 2, baseline, mTextPaint);
        mTextPaint.setColor(TEXT_COLOR);
        float edge = mTitlePadding - mClipPadding;
        canvas.drawText(getTitle(current - 1), edge, baseline, mTextPaint);
        String next = getTitle(current + 1);
        canvas.drawText(next, getWidth() - edge - mTextPaint.measureText(next), baseline, mTextPaint);
        float footerY = getHeight() - mFooterPaint.getStrokeWidth() / 2;
        canvas.drawLine(0, footerY, getWidth(), footerY, mFooterPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mViewPager == null || event.getAction() != MotionEvent.ACTION_UP)
            return true;
        int current = mViewPager.getCurrentItem();
        if (event.getX() < getWidth() / 3f && current > 0)
            mViewPager.setCurrentItem(current - 1);
        else if (event.getX() > getWidth() * 2 / 3f && current + 1 < mViewPager.getAdapter().getCount())
            mViewPager.setCurrentItem(current + 1);
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null)
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
        if (mListener != null)
            mListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null)
            mListener.onPageScrollStateChanged(state);
    }
}
