/*
 * Base activity for a ViewPager with a title strip over announcement descriptors taken from the
 * intent. The "ids" and "titles" extras are read as parallel lists, and the pager opens at
 * "announcementIndex". In endless mode, selecting a page near the end calls onLoad(), which
 * subclasses override; they must call loadComplete() before another load can start. Pages report
 * their creation through onPageInstantiated and are held by weak reference per position. A
 * selection for a page not yet created is stored and finished when that page appears. Subclasses
 * call initPager with their adapter after onCreate.
 */
package net.torlenix.geometriaru2;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.redmadrobot.geometria.widget.BasePagerAdapter;
import com.redmadrobot.geometria.widget.GeomPageView;
import com.redmadrobot.geometria.widget.IPageInstantiated;
import com.redmadrobot.geometria.widget.TinyAnnounceDescriptor;
import com.viewpagerindicator.TitlePageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class EndlessPagerActivity extends BaseActivity implements IPageInstantiated
{
	protected ViewPager mViewPager = null;
	TitlePageIndicator  mTitleIndicator = null;
	
	/**
	 * Weak references let the adapter drop pages without this map keeping them alive; a cleared
	 * reference is treated like a page not yet created.
	 */
	HashMap<Integer, WeakReference<GeomPageView>> mViews = new HashMap<Integer, WeakReference<GeomPageView>>();
	
	int mIndex = 0;
	int m_limit = 10;
	boolean mNotifyFirstPage = false;
	int m_offset = 0;
	

	/**
	 * Position selected before its view existed; -1 means nothing is pending.
	 */
	int mPageWaitingInstantiation = -1;
	int mPreviousPage = -1;
	GeomPageView mCurrentPage = null;
	
	/**
	 * Blocks further onLoad calls until loadComplete() resets it.
	 */
	boolean m_loading = false; // флаг, прогружается ли следующая страница
	boolean mEndless = true; 
	
	ArrayList<TinyAnnounceDescriptor> mDetails = new ArrayList<TinyAnnounceDescriptor>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.endless_pager);
		
		mViewPager = (ViewPager)findViewById(R.id.realViewPager);
		
		mTitleIndicator = (TitlePageIndicator)findViewById(R.id.titles);
		if(!mTitleIndicator.isInEditMode())
			mTitleIndicator.setTypeface(regular);
		
		Bundle extras = getIntent().getExtras();
				
		// Falls back to -1 when the extra is absent.
		mIndex = getIntent().getIntExtra("announcementIndex", -1);
		
		mEndless = extras.getBoolean("endless", true);
		
		ArrayList<Integer> ids = extras.getIntegerArrayList("ids"); 
		ArrayList<String> titles = extras.getStringArrayList("titles"); 
		
		// titles must have at least as many entries as ids, since each index is read from both
		// lists.
		for (int i = 0 ; i < ids.size() ; i++)
		{
			TinyAnnounceDescriptor t = new TinyAnnounceDescriptor();
			t.Id = ids.get(i);
			t.Title = titles.get(i);
			
			mDetails.add(t);
		}
		
	}
	
	protected void initPager(BasePagerAdapter adapter)
	{	
		mViewPager.setAdapter(adapter);
		adapter.setPageInstantiatedHandler(this);
		
		mTitleIndicator.setViewPager(mViewPager);
		
		mTitleIndicator.setBackgroundColor(Color.BLACK);
        mTitleIndicator.setFooterColor(getResources().getColor(R.color.geomBlue));
        mTitleIndicator.setFooterLineHeight(1 * 1.0f);
        
        mTitleIndicator.setTextSize(12 * getScale());
        
        mTitleIndicator.setSelectedColor(getResources().getColor(R.color.geomBlue));
        mTitleIndicator.setClipPadding(-30f);
        
        mTitleIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
        	@Override
        	public void onPageSelected(int index)
        	{
        		if (mEndless)      		
        			if (index >= mDetails.size() - 2 && !m_loading)
            		{
            			m_offset = mDetails.size();
            			m_loading = true;
            			
    	    			onLoad();
            		}
        		
        		EndlessPagerActivity.this.onPageSelected(index);
        	}
        });
        
        mViewPager.setCurrentItem(mIndex);
        // Page 0 is marked as waiting so that its instantiation runs the selection handling for
        // it.
        if (mIndex == 0)
        	mPageWaitingInstantiation = 0;
		
	}
	
	
	
	protected void loadComplete()
	{

		m_loading = false;
		
	}
	
	protected void onLoad()
	{
		
	}
	
	private void onPageSelected(int index)
	{
		Log.d(tag(), "Pager reports that current active page is " + index);
		try
		{
			// An index never instantiated gives null from the map, and the resulting exception is
			// caught to mark the page as waiting.
			GeomPageView view = mViews.get(index).get();
			if (view != null)
				internalPageSelected(index, view);
			else
				mPageWaitingInstantiation = index;
		}
		catch(Exception e)
		{
			mPageWaitingInstantiation = index;
		}
		
	}
	
	/**
	 * Order matters: the previous page is hidden before the subclass hook runs and the new page is
	 * displayed, and mPreviousPage is updated last so the next selection hides this page.
	 */
	void internalPageSelected(int position, GeomPageView page)
	{
		if (mPreviousPage != -1)
		{
			// Skips hiding when the previous page was never stored or has been garbage collected.
			GeomPageView view = mViews.containsKey(mPreviousPage) ? mViews.get(mPreviousPage).get() : null;
			if (view != null)
				view.onPageHidden();
		}
		
		this.onPageSelected(position, page);
		
		mCurrentPage = page;
		page.onPageDisplayed();
		
		mPreviousPage = position;
	}
	
	void onPageSelected(int index, GeomPageView view)
	{
		// for overrides
	}
	
	@Override
	public void onPageInstantiated(GeomPageView page, int position)
	{
		Log.d(tag(), "Instantiating page with index " + position + ", page=" + page + ", mLastPageSelected=" + mPageWaitingInstantiation);
		mViews.put(position, new WeakReference<GeomPageView>(page));
	
		// Completes a selection that arrived before this page existed, then clears the pending
		// marker.
		if (mPageWaitingInstantiation == position)
		{
			this.internalPageSelected(position, page);
			mPageWaitingInstantiation = -1;
		}
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (mCurrentPage != null)
		    mCurrentPage.onResume();
	}
}
