/*
 * Holds two settings shared by pager adapters: a handler called when a page is made and a title
 * length limit. Both sit in protected fields that subclasses read while they build pages and
 * titles.
 */
package com.redmadrobot.geometria.widget;

import android.support.v4.view.PagerAdapter;

/**
 * Base of the card pagers: the handler told when a page is made, and the length past which page
 * titles are cut (0 means no limit).
 */
public abstract class BasePagerAdapter extends PagerAdapter {
	protected IPageInstantiated mPIHandler = null;
	protected int mTitleLengthLim = 0;

	public void setPageInstantiatedHandler(IPageInstantiated handler) {
		mPIHandler = handler;
	}

	public void setTitleLengthLimit(int limit) {
		mTitleLengthLim = limit;
	}
}
