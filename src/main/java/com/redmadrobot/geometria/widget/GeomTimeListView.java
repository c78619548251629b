/*
 * Paged list page: it inflates a layout with a TimeListView and a view switcher, and it shows a
 * reusable loading row as the list footer while data loads. Scrolling to the last row raises
 * onScrolledDown, which advances m_offset by m_limit. mDataLoading blocks further requests until
 * loadingComplete clears it, and lockLoadEvent stops them altogether. Callers wrap each fetch in
 * loadingStarted and loadingComplete.
 */
package com.redmadrobot.geometria.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.redmadrobot.geometria.api.Geometria;
import net.torlenix.geometriaru2.R;

import net.torlenix.geometriaru2.BaseActivity;

import org.springframework.social.connect.Connection;

public class GeomTimeListView extends GeomPageView {
	protected static final String tag = "GeomTimeListView";
	
	public TimeListView mList = null;
	public View mWaitView = null;
	public int m_offset = 0;
	public int m_limit = 10;
	boolean mDataLoading = false;
	protected boolean mLockLoadEvent = false;
	protected TextView mLoadingHint = null;
	Typeface regular;
	protected ViewSwitcher mTimeListSwitcher;
	
	public GeomTimeListView(Context context) {
		super(context);
		init(context);
	}
	
	@Override
	void init(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.geom_time_list_view, this);
		
		regular = Typeface.createFromAsset(context.getAssets(), "PTSans-Regular.ttf");
		
		mList = (TimeListView) findViewById(R.id.listView);
		mList.setScrollingCacheEnabled(false);
		mList.setFastScrollEnabled(true);
		
		mWaitView = layoutInflater.inflate(R.layout.loading_cell, null);
		mLoadingHint = (TextView) mWaitView.findViewById(R.id.txtLoadHint);
		mLoadingHint.setTypeface(regular);
		mTimeListSwitcher = (ViewSwitcher) findViewById(R.id.timeListViewSwitcher);
		
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
	        @Override
	        public void onScrollStateChanged(AbsListView scrollView, int scrollState) {
	        }

	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
	                int totalItemCount) {
	            // Passes the index of the last visible row: with the first visible row at 5 and 6
	            // rows visible, that index is 10.
	            onScrolled(firstVisibleItem + visibleItemCount - 1);
	            // The next page loads only when the last row is on screen, no load is running and
	            // the list holds at least a full page. With m_limit 10, a first load of 4 rows
	            // never triggers more. mDataLoading is set before onScrolledDown so that the
	            // repeated scroll events don't request the same page again.
	            if (firstVisibleItem + visibleItemCount == totalItemCount && !mDataLoading && totalItemCount >= m_limit) {
	            	if (!mLockLoadEvent) {
	            		mDataLoading = true;
	            		onScrolledDown(); 
	            	}
	            }	            
	        }
	    });
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemClicked(position);				
			}
		});
	}
	
	protected void onScrolled(int lastVisibleItem) {
		
	}
	
	public void setDayAndMonth(String day, String month) {
		mList.setDayAndMonth(day, month);
	}
	
	public ListAdapter getTrueAdapter() {
		ListAdapter unknownAdapter = mList.getAdapter();
		// ListView wraps its adapter in a HeaderViewListAdapter once header or footer views are
		// added, so this returns the caller's own adapter.
		if (unknownAdapter instanceof HeaderViewListAdapter) {
			unknownAdapter = ((HeaderViewListAdapter) unknownAdapter).getWrappedAdapter();
		} 
		return unknownAdapter;
	}
	
	public void loadingComplete() {
		mDataLoading = false;
		try {
			((BaseActivity) getContext()).waitDlgHide();
			mList.updateLine();
			mList.removeFooterView(mWaitView);			
		} catch (Exception e) {
			
		}
	}
	
	public void loadingStarted() {
		mDataLoading = true;
		// Adds the footer only when none is attached, so repeated calls don't stack loading rows.
		if (mList.getFooterViewsCount() == 0) mList.addFooterView(mWaitView);
	}
		
	public void onScrolledDown() {
		// Advances by one page per call, giving 0, 10, 20 with the default limit.
		m_offset += m_limit;
	}
	
	public static String tag() { return "GeomTimeListView"; }
	
	@Override
	public void OnActivated(Connection<Geometria> conn) {
		super.OnActivated(conn);
		// The footer is added only while no adapter is set, so the loading row shows before the
		// first data arrives.
		if (mList.getAdapter() == null) mList.addFooterView(mWaitView);
	}
	
	public void onItemClicked(int position) {
		
	}
	
	public void lockLoadEvent() {
		// No method here clears this flag, so scroll-triggered loads stay off once it is set.
		mLockLoadEvent = true;
		Log.d(GeomTimeListView.tag(),"Load event locked");
	}
}
