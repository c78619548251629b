/*
 * Base page view for paged lists. It inflates geom_list_view with a list, a loading footer and a
 * comment form, and turns list events into hooks that subclasses override. Scrolling to the end
 * calls onScrolledDown once per load, guarded by mDataLoading. loadingStarted and loadingComplete
 * set that flag and add or remove the footer. lockLoadEvent turns paging off, and
 * appendSectionItems fills a SectionAdapter that is created on first use.
 */
package com.redmadrobot.geometria.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.interfaces.ISimpleCell;
import net.torlenix.geometriaru2.R;

import net.torlenix.geometriaru2.BaseActivity;

import org.springframework.social.connect.Connection;

public abstract class GeomListView extends GeomPageView {
		
	public ListView mList = null;
	public View mWaitView = null;
	protected ViewSwitcher mListSwitcher;
	
	/**
	 * The paging window. m_limit also sets the minimum row count before end-of-list paging fires.
	 */
	public int m_offset;
	public int m_limit;
	
	Typeface regular;
	
	public TextView mCommentText = null;
	public ImageButton mCommentSubmit = null;
	public RelativeLayout mCommentForm = null;
	
	TextView mLoadingHint = null;
	
	protected boolean mDataLoading = false;
	protected boolean mLockLoadEvent = false;
		
	public GeomListView(Context context) {
		super(context);		
		init(context);
	}

	public GeomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	@Override
	void init(Context context) {			
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.geom_list_view, this);
		m_offset = 0;
		m_limit = 10;
		regular = Typeface.createFromAsset(context.getAssets(), "PTSans-Regular.ttf");
				
		mCommentForm = (RelativeLayout) findViewById(R.id.commentForm);
		mCommentSubmit = (ImageButton) findViewById(R.id.commentSubmit);
		mCommentText = (TextView) findViewById(R.id.commentText);
		mCommentText.setTypeface(regular);
		
		mList = (ListView)findViewById(R.id.listView);
		mList.setScrollingCacheEnabled(false);
		mList.setFastScrollEnabled(true);
		
		// Inflated without a parent because it is attached later as a list footer.
		mWaitView =  inflater.inflate(R.layout.loading_cell, null);
		mLoadingHint = (TextView) mWaitView.findViewById(R.id.txtLoadHint);
		mLoadingHint.setTypeface(regular);
		
		mListSwitcher = (ViewSwitcher) findViewById(R.id.listViewSwitcher);

		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
					
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// request the next page once the end of the list is visible
				if ((firstVisibleItem + visibleItemCount == totalItemCount) && !mDataLoading && (totalItemCount >= m_limit) && (!mLockLoadEvent)) {
					// Setting the flag before the hook stops repeated onScroll calls from asking
					// for the same page twice. Example: first 5, visible 5 and total 10 with
					// m_limit 10 fires; a total of 7 does not.
					mDataLoading = true;
					onScrolledDown(); 
				}
			}			
		});

		mList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemClicked(position);
			}
		});
		
		mCommentSubmit.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				onSubmitComment(mCommentText.getText().toString());
			}
		});
		
	}

	/**
	 * Adding a footer before setAdapter makes ListView wrap the adapter in a
	 * HeaderViewListAdapter. This returns the adapter underneath, or null when none is set.
	 */
	public ListAdapter getTrueAdapter() {
		ListAdapter unknownAdapter = mList.getAdapter();
		if (unknownAdapter instanceof HeaderViewListAdapter) {
			unknownAdapter = ((HeaderViewListAdapter) unknownAdapter)
					.getWrappedAdapter();
		}
		return unknownAdapter;
	}
	
	/**
	 * Clears the loading flag first, so paging can resume even if hiding the dialog or removing
	 * the footer throws.
	 */
	public void loadingComplete() {
		mDataLoading = false;
		try {
			waitDlgHide();
			mList.removeFooterView(mWaitView);
		} catch (Exception e) {			
		}		
	}
	
	public void waitDlgHide() {
		try {
			((BaseActivity)getContext()).waitDlgHide();
		} catch (Exception e) {			
		}
	}
	

	public void onScrolledDown() {
		
	}
	
	public static String tag() {
		return "GeomListView";
	}
	
	/**
	 * The footer is added only while no adapter is set, so it is in place before the first
	 * setAdapter call.
	 */
	@Override
	public void OnActivated(Connection<Geometria> conn) {		
		super.OnActivated(conn);
		if (mList.getAdapter() == null)
			mList.addFooterView(mWaitView);
		
	}

	/**
	 * The footer count check keeps the wait view from being added twice.
	 */
	public void loadingStarted() {
		mDataLoading = true;
		if (mList.getFooterViewsCount() == 0)
			mList.addFooterView(mWaitView);
	}
	
	public void onItemClicked(int position) {
		
	}
	
	public void onSubmitComment(String text) {
		
	}
	
	/**
	 * The cast assumes any adapter already set is a SectionAdapter. One is created on first use
	 * with user_cell rows and section headers, then reused for later appends.
	 */
	public void appendSectionItems(String section, ISimpleCell[] items) {
		SectionAdapter adapter = (SectionAdapter)getTrueAdapter();
		if (adapter == null) {
			adapter = new SectionAdapter(getContext(), R.layout.user_cell, R.layout.sectionlist_section);
			adapter.setHideSingleSection(true);
			mList.setAdapter(adapter);
		}
		adapter.appendItems(items, section);		
	}
	
	/**
	 * Nothing in this class clears the lock, so scroll paging stays off for this view.
	 */
	public void lockLoadEvent() {
		mLockLoadEvent = true;
	}
	
	/**
	 * A null hint hides the text with GONE, so it takes no space in the footer.
	 */
	public void setLoadingHint(String txt) {
		if ( txt != null ) {
			mLoadingHint.setVisibility(View.VISIBLE);
			mLoadingHint.setText(txt);
		} else {
			mLoadingHint.setVisibility(View.GONE);
		}
	}
}
