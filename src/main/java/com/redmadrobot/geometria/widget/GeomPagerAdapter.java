/*
 * Serves a fixed list of ready-made views to a ViewPager. Pages are never built or dropped; they
 * are only attached to and detached from the pager. Each view is its own page key, and its string
 * tag gives the title shown by the page indicator.
 */
package com.redmadrobot.geometria.widget;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.TitleProvider;

import java.util.List;

import net.torlenix.geometriaru2.R;

/**
 * A pager over a fixed list of page views. Each page's title is the tag set on it under
 * R.id.tag_string.
 */
public class GeomPagerAdapter extends PagerAdapter implements TitleProvider {
	List<View> mPages;

	public GeomPagerAdapter(List<View> pages) {
		// The list is held, not copied, so any later change the caller makes to it changes the
		// page count.
		mPages = pages;
	}

	public View get(int position) {
		return mPages.get(position);
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		View v = mPages.get(position);
		((ViewPager) collection).addView(v);
		return v;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Comparing by identity works because instantiateItem returns the page view itself as its
		// key.
		return view == object;
	}

	@Override
	public String getTitle(int position) {
		// A page without the tag gets a null title, and a tag of another type throws
		// ClassCastException.
		return (String) mPages.get(position).getTag(R.id.tag_string);
	}
}
