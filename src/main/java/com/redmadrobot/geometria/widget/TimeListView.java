/*
 * Draws a custom scroll track along the right edge of a list: a vertical line with dots at header
 * items, a blue caret marking the scroll position, and a floater bitmap labelled with day and
 * month text that shows while scrolling and then fades. An internal scroll listener records the
 * scroll fraction and state and forwards events to any user listener. dispatchDraw eases the caret
 * toward that fraction and invalidates until it arrives or the fade ends. A press in the rightmost
 * strip enters fast scroll mode, where onTouchEvent maps the finger's Y to a list position.
 */
package com.redmadrobot.geometria.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import net.torlenix.geometriaru2.R;

import net.torlenix.geometriaru2.Stuff;

/**
 * This view draws necessary graphics around
 * it's list of items.
 */
public class TimeListView extends ListView {

    private static final String tag = "TimeListView";

    public static abstract class OnFloaterListener {
        public abstract void onFloaterPosChanged(float fraction, float days);
    };

    /**
     * The dip sizes below are multiplied by screen density in the constructor, so afterwards they
     * hold pixels; at density 2, mScrollWidth becomes 50 px.
     */
    float mPaddingRight = 20.0f;
    float mLineX;
    float mLinePos = 10.0f;
    float mDotRadius = 3.0f;
    float mFloaterOffsetX = -5.0f;
    float mFloaterCenterOffsetX = -16.0f;
    float mScrollWidth = 25.0f;
    float mCaretWidth = 5.0f;
    float mCaretHeight = 30.0f;
    /**
     * Caret centre Y in pixels; the -1 start lies above absoluteScroll's smallest value,
     * mHalfFloater, so the first frames ease the caret down into place.
     */
    float mTargetY = -1.0f;
    float mScroll = 0.0f;
    float mFadeTime = 1.0f; // fade time
    float mCurrentFadeTime = 0.0f;
    long mOldTime = 0;
    boolean mAnimate = false;

    Bitmap mScrollLine = null;
    Bitmap mFloaterBitmap = null;
    String mTextDay = "0";
    String mTextMonth = "month";
    float mScale = 1.0f; // Density-independent scale

    float mFastScrollY = 0;
    int mVisibleItems = 1;
    Paint mDummyPaint = new Paint();
    /**
     * Half the floater height; caret and floater centres stay between mHalfFloater and getHeight()
     * - mHalfFloater so the floater is never cut off.
     */
    float mHalfFloater = 0;
    int mScrollState = 0;
    OnFloaterListener mOnFloaterListener = null;
    AbsListView.OnScrollListener mUserScrollListener = null;
    boolean mFastScroll = false;
    boolean mAnimationLasts = false;

    Paint mTextPaintDay = null;
    Paint mTextPaintMonth = null;
    Paint mAlphaPaint = null;
    Rect mTextBounds = new Rect();
    Path mTriangle = new Path();

    Typeface regular;
    Typeface bold;

    /**
     * Call this to set the listener for the floater.
     * @param l
     */
    public void setOnFloaterListener(OnFloaterListener l) {
        mOnFloaterListener = l;
    }

    /**
     * This is convenience function to draw all the fancy stuff to a bitmap.
     */
    public void updateLine() {
        // Needs mScrollLine, which dispatchDraw creates on the first frame, so calling this
        // earlier throws NullPointerException; erasing first clears the previous drawing.
        mScrollLine.eraseColor(0);
        Canvas c = new Canvas(mScrollLine);
        // X inside the bitmap; because the bitmap is drawn at getWidth() - mScrollWidth, the line
        // lands at getWidth() - mLinePos, the same X as mLineX and the caret.
        float liney = mScrollWidth - mLinePos;
        float halfFloat = (float) (mFloaterBitmap.getHeight() / 2);
        float dotRadius = mDotRadius;

        c.drawLine(liney, halfFloat, liney, getHeight() - halfFloat, Stuff.getGreyPaint());
        c.drawLine(liney, 0, liney, halfFloat, Stuff.getDarkGreyPaint());
        c.drawLine(liney, getHeight() - halfFloat, liney, getHeight(), Stuff.getDarkGreyPaint());

        // draw a dot for each header item
        ListAdapter adapter = this.getAdapter();
        if (adapter != null) {
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            // The unwrapped adapter must be an AnnounceLikeAdapter, otherwise this cast throws
            // ClassCastException.
            AnnounceLikeAdapter a = (AnnounceLikeAdapter) adapter;
            if (a.getCount() > 30) {
                dotRadius *= 0.7f;
            }
            for (int i = 0; i < a.getCount(); ++i) {
                if (a.getItem(i).isHeader()) {
                    // Example: with 50 items, a view 800 px high and a 40 px half floater, a
                    // header at index 10 gets a dot at 40 + 800 * 0.2 = 200; dots whose Y reaches
                    // 760 are skipped.
                    float dotY = halfFloat + getHeight() * ((float) i / a.getCount());
                    Paint p = Stuff.getGreyPaint();
                    if (dotY < getHeight() - halfFloat)
                        c.drawCircle(liney, dotY, dotRadius, p);
                }
            }
        }

        c.drawCircle(liney, getHeight() - halfFloat, dotRadius, Stuff.getGreyPaint());
    }

    /**
     * Default object constructor.
     * @param context
     * @param attrs
     */
    public TimeListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Convert dip values to pixels.
        float s = context.getResources().getDisplayMetrics().density;
        mPaddingRight *= s;
        mLinePos *= s;
        mDotRadius *= s;
        mFloaterOffsetX *= s;
        mFloaterCenterOffsetX *= s;
        mScrollWidth *= s;
        mScale = s;
        mCaretHeight *= s;
        mCaretWidth *= s;

        mFloaterBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.polzunok);
        mHalfFloater = mFloaterBitmap.getHeight() / 2;

        // Registered through super because this class's setOnScrollListener only stores a user
        // listener; this internal one keeps the scroll state and fraction and forwards every
        // callback.
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            /**
             * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget
             * .AbsListView, int)
             */
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mUserScrollListener != null)
                    mUserScrollListener.onScrollStateChanged(view, scrollState);
                mScrollState = scrollState;
            }

            /**
             * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView,
             *      int, int, int)
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                mVisibleItems = visibleItemCount;
                // Example: first visible 10, 5 visible and 50 in total give (10 + 5 - 1) / 50 =
                // 0.28; when every item fits, mScroll keeps its last value.
                if (totalItemCount - visibleItemCount > 0)
                    mScroll = (firstVisibleItem + visibleItemCount - 1)
                            / (float) (totalItemCount);
                if (mUserScrollListener != null)
                    mUserScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                            totalItemCount);
            }
        });

        regular = Typeface.createFromAsset(context.getAssets(), "PTSans-Regular.ttf");
        bold = Typeface.createFromAsset(context.getAssets(), "PTSans-Bold.ttf");
        this.setFastScrollEnabled(false);
    }

    /**
     * Set this as the scroll listener of this ListView. Instead, this is
     * redirected to a user-provided listener (if any).
     * @param l
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        mUserScrollListener = l;
    }

    /**
     * measureChild
     * 
     * @see android.widget.AdapterView#measureChild(android.view.View, int, int)
     */
    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
    }

    /**
     * onInterceptTouchEvent
     * 
     * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret;
        // A press landing in the rightmost mScrollWidth pixels starts fast scroll; returning true
        // takes the rest of the gesture from the children, so it reaches onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() > this.getWidth() - mScrollWidth) {
            mFastScroll = true;
            Log.d("", "entering fast scroll mode");
            ret = true;
        } else
            ret = super.onInterceptTouchEvent(ev);
        return ret;
    }

    /**
     * onTouchEvent
     * 
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ret;
        if (mFastScroll) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mFastScroll = false;
                    Log.d("", "leaving fast scroll mode");
                    // falls through to update the selection one last time
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    int select = 0;
                    // Touches above half a floater height select the first item; otherwise Y maps
                    // linearly to a position, e.g. 50 items, 800 px high and Y 400 give item 25.
                    if (ev.getY() >= mHalfFloater)
                        select = (int) (this.getCount() * ev.getY() / getHeight());
                    setSelectionFromTop(select, 0);
                    mFastScrollY = ev.getY();
                    break;
            }

            ret = true;
        } else
            ret = super.onTouchEvent(ev);

        return ret;
    }

    /**
     * dispatchDraw:
     * This is the only real drawing function that gets called once a frame.
     * 
     * @see android.view.ViewGroup#dispatchDraw(android.graphics.Canvas)
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        boolean inval = false;

        // Initialize the fancy line on first run.
        if (mScrollLine == null) {
            // Built lazily here because the view's width and height are only known once it is laid
            // out.
            this.setFastScrollEnabled(false);
            mScrollLine = Bitmap.createBitmap((int) mScrollWidth, this.getHeight(),
                    Bitmap.Config.ARGB_8888);
            mLineX = this.getWidth() - mLinePos;
            updateLine();
        }

        // draw the fancy line.
        canvas.drawBitmap(mScrollLine, this.getWidth() - mScrollWidth, 0, mDummyPaint);

        // draw the caret position
        float absoluteScroll = mScroll * (this.getHeight() - mHalfFloater) + mHalfFloater;

        // absoluteScroll maps mScroll into the track: with height 800 and half floater 40, 0.28
        // gives 0.28 * 760 + 40 = 252.8. In fast scroll the caret follows the finger instead,
        // clamped into that same range.
        if (mFastScroll) {
            mTargetY = mFastScrollY;
            if (mTargetY < mHalfFloater)
                mTargetY = mHalfFloater;
            else if (mTargetY > this.getHeight() - mHalfFloater)
                mTargetY = this.getHeight() - mHalfFloater;
        } else
        // animation
        if (mTargetY < absoluteScroll) {
            // Each frame closes a third of the gap plus 1 px, so the caret always advances and
            // lands exactly: from 100 toward 252.8 the first step gives 151.93, and a step that
            // overshoots snaps to the target and stops the redraws.
            mTargetY += (absoluteScroll - mTargetY) / 3.0f + 1.0f;
            inval = true;
            if (mTargetY > absoluteScroll) {
                mAnimationLasts = false;
                mTargetY = absoluteScroll;
            } else
                mAnimationLasts = true;
        } else
            // animation 2
            if (mTargetY > absoluteScroll) {
                mTargetY -= (mTargetY - absoluteScroll) / 3.0f + 1.0f;
                inval = true;
                if (mTargetY < absoluteScroll) {
                    mAnimationLasts = false;
                    mTargetY = absoluteScroll;
                } else
                    mAnimationLasts = true;

            }

        float cw = mCaretWidth / 2.0f;
        float ch = mCaretHeight / 2.0f;

        canvas.drawRect(mLineX - cw, mTargetY - ch, mLineX + cw, mTargetY + ch, Stuff
                .getBluePaint());

        // draw floater
        if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE || mFastScroll) {
            // Fully opaque while scrolling or fast scrolling, which arms mAnimate and cancels any
            // fade; the first idle frame after that starts a fade, and later frames keep drawing
            // until drawFloater counts mCurrentFadeTime down to 0, after which no floater is
            // drawn.
            drawFloater(canvas, mTargetY);
            mAnimate = true;
            mCurrentFadeTime = 0.0f;
        } else if (mCurrentFadeTime > 0.0f) {
            drawFloater(canvas, mTargetY);
            inval = true;
        } else if (mAnimate) {
            // Timestamp taken before drawFloater so its first delta is near zero and the fade
            // begins at full alpha.
            mOldTime = SystemClock.uptimeMillis();
            mCurrentFadeTime = mFadeTime;
            mAnimate = false;
            drawFloater(canvas, mTargetY);
            inval = true;
        }

        // Requesting another frame while the caret moves or the floater fades makes dispatchDraw
        // the animation loop.
        if (inval)
            this.invalidate();
    }

    /**
     * Draw the floater onto screen.
     * @param canvas
     * @param y vertical position of the floater
     */
    void drawFloater(Canvas canvas, float y) {
        if (mTextPaintDay == null || mTextPaintMonth == null || mAlphaPaint == null) {
            mTextPaintDay = new Paint();
            mTextPaintDay.setColor(Color.WHITE);
            mTextPaintDay.setTextSize(24 * mScale);
            mTextPaintDay.setTypeface(bold);
            mTextPaintDay.setAntiAlias(true);

            mTextPaintMonth = new Paint();
            mTextPaintMonth.setColor(Color.WHITE);
            mTextPaintMonth.setTextSize(14 * mScale);
            mTextPaintMonth.setTypeface(regular);

            mTextPaintMonth.setAntiAlias(true);

            mAlphaPaint = new Paint();
        }

        if (mCurrentFadeTime > 0.0f) {
            long newTime = SystemClock.uptimeMillis();
            // Uses elapsed time since the previous frame, so the fade lasts mFadeTime seconds
            // whatever the frame rate; with a 1 s fade, 0.5 s elapsed leaves alpha (0.5 / 1) * 255
            // = 127.
            float deltaSec = ((float) (newTime - mOldTime)) / 1000.0f;
            mOldTime = newTime;
            mCurrentFadeTime -= deltaSec;
            if (mCurrentFadeTime <= 0.0f)
                mCurrentFadeTime = 0.0f;
            int alpha = (int) ((mCurrentFadeTime / mFadeTime) * 255.0f);
            mAlphaPaint.setAlpha(alpha);
            mTextPaintDay.setAlpha(alpha);
            mTextPaintMonth.setAlpha(alpha);
        } else {
            mAlphaPaint.setAlpha(255);
            mTextPaintDay.setAlpha(255);
            mTextPaintMonth.setAlpha(255);
        }

        float fx = getWidth() - mFloaterBitmap.getWidth() + mFloaterOffsetX;
        float fy = y - mFloaterBitmap.getHeight() / 2f;
        canvas.drawBitmap(mFloaterBitmap, fx, fy, mAlphaPaint);

        float hw = mFloaterBitmap.getWidth() / 2.0f;
        float startx = fx + hw;
        float starty = y;

        // Draw text!
        mTextPaintDay.getTextBounds(mTextDay, 0, mTextDay.length(), mTextBounds);
        // Day text is centred on the floater's middle, shifted by mFloaterCenterOffsetX, with its
        // baseline at y; the month text below is centred by its own bounds, its baseline its
        // height plus 9 px lower.
        canvas.drawText(mTextDay,
                startx - mTextBounds.width() / 2.0f + mFloaterCenterOffsetX, starty,
                mTextPaintDay);
        mTextPaintMonth.getTextBounds(mTextMonth, 0, mTextMonth.length(), mTextBounds);
        canvas.drawText(mTextMonth,
                startx - mTextBounds.width() / 2.0f + mFloaterCenterOffsetX, mTextBounds.height()
                        + starty + 9.0f, mTextPaintMonth);
    }

    /**
     * Draw a single triangle.
     */
    void drawTriangle(Canvas canvas, float ox, float oy, float ax, float ay, float bx, float by,
            Paint paint) {
        mTriangle.reset();
        mTriangle.moveTo(ox, oy);
        mTriangle.lineTo(ax, ay);
        mTriangle.lineTo(bx, by);
        mTriangle.lineTo(ox, oy);
        mTriangle.close();

        canvas.drawPath(mTriangle, paint);
    }

    /**
     * onDraw
     * 
     * @see android.widget.AbsListView#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Set correct title text for the floater.
     * 
     * @param day
     * @param month
     */
    public void setDayAndMonth(String day, String month) {
        // Nothing here invalidates, so the new texts appear with the next drawn frame.
        mTextDay = day;
        mTextMonth = month;
    }

}
