/*
 * Puts the ViewPager's own touch handling behind one flag that callers can switch at any time.
 */
package com.redmadrobot.geometria.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off, so that drags reach the page itself.
 */
public class ViewPagerEx extends ViewPager {
	private boolean mPagingEnabled = true;

	public ViewPagerEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		mPagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While paging is off this returns false without calling super, so the pager never takes
		// over a gesture and its children receive every event.
		return mPagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While paging is off the pager reports each event as unhandled and does not scroll.
		return mPagingEnabled && super.onTouchEvent(event);
	}
}
