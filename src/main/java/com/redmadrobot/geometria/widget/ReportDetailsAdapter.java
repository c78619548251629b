/*
 * Pager adapter that builds one report description page per descriptor. Each page is wired to the
 * activity's control bar and the shared connection before it is added to the pager. The page view
 * itself serves as the pager's key object, and page titles come from the descriptors.
 */
package com.redmadrobot.geometria.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.redmadrobot.geometria.api.Geometria;
import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;

import net.torlenix.geometriaru2.ReportDetailsActivity;
import net.torlenix.geometriaru2.views.GPV_ReportDescription;

import org.springframework.social.connect.Connection;

public class ReportDetailsAdapter extends BasePagerAdapter implements TitleProvider {
	ArrayList<TinyAnnounceDescriptor> mList = null;
	Context mContext = null;
	Connection<Geometria> mConnection = null;
	
	public ReportDetailsAdapter(ArrayList<TinyAnnounceDescriptor> list, 
			Connection<Geometria> conn, Context context) {
		mList = list;
		mContext = context;
		mConnection = conn;
	}
	
	String tag() { return "ReportDetailsAdapter"; }
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}
	
	@Override
	public Object instantiateItem(View collection, int position) {
		GPV_ReportDescription v = new GPV_ReportDescription(mContext);
		v.setReportID(mList.get(position).Id);
		// Casts the context, so this adapter needs a ReportDetailsActivity as its context.
		v.setControlBar(((ReportDetailsActivity) mContext).getControl());
		v.OnActivated(mConnection);
		
		((ViewPager) collection).addView(v);
		
		Log.d(tag(), "instantiated view " + position);
		// Called after the page is added to the pager, so the handler receives a fully set-up
		// view.
		if (mPIHandler != null) mPIHandler.onPageInstantiated(v, position);
		return v;
	}
	
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public String getTitle(int position) {
		String t = mList.get(position).Title;
		// Titles are upper-cased, then cut to mTitleLengthLim characters plus an ellipsis when a
		// nonzero limit is exceeded: with a limit of 10, "Summer party night" becomes "SUMMER
		// PAR...".
		t = t.toUpperCase();
		if (mTitleLengthLim != 0 && t.length() > mTitleLengthLim)
			t = t.substring(0, Math.min(mTitleLengthLim, t.length())) + "...";
		return t;
	}
}
