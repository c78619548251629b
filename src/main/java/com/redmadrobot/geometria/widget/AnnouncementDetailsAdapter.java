/*
 * Supplies ViewPager pages for a list of announcements, one GPV_AnnounceDescription per position,
 * plus a title for each page for a title indicator. Before a page is added to the pager it gets
 * the announcement id, the activity's control bar and the connection. The context passed in must
 * be an AnnouncementDetailsActivity, or the cast in instantiateItem fails.
 */
package com.redmadrobot.geometria.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.redmadrobot.geometria.api.Geometria;
import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;
import java.util.Locale;

import net.torlenix.geometriaru2.AnnouncementDetailsActivity;
import net.torlenix.geometriaru2.views.GPV_AnnounceDescription;

import org.springframework.social.connect.Connection;

public class AnnouncementDetailsAdapter extends BasePagerAdapter implements TitleProvider {

	ArrayList<TinyAnnounceDescriptor> mList = null;
	Context mContext = null;
	Connection<Geometria> mConnection = null;
	
	public AnnouncementDetailsAdapter(ArrayList<TinyAnnounceDescriptor> list, Connection<Geometria> conn, Context context) {
		super();
		mList = list;
		mContext = context;
		mConnection = conn;
	}
	
	String tag() {
		return "AnnouncementDetailsAdapter";
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * instantiateItem returns the page view itself as its key, so equality is enough to match a
	 * view to its page.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		GPV_AnnounceDescription v = new GPV_AnnounceDescription(mContext);
		v.setAnnounceID( mList.get(position).Id );
		v.setControlBar( ((AnnouncementDetailsActivity) mContext).getControl() );	
		v.OnActivated( mConnection );
		((ViewPager) collection).addView(v);
		Log.d( tag(), "instantiated view "+position );
		// Lets a registered handler act on each new page once it has been added to the pager.
		if ( mPIHandler != null ) mPIHandler.onPageInstantiated(v, position);
		return v;
	}
	
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	/**
	 * Uppercases the title with the default locale. When the inherited limit is non-zero and the
	 * title is longer, it cuts the title to that length and adds an ellipsis. For example, limit 5
	 * turns "concert" into "CONCE...".
	 */
	@Override
	public String getTitle(int position) {		
		String t = mList.get(position).Title.toUpperCase(Locale.getDefault());
		if ( mTitleLengthLim != 0 ) {
			if ( t.length() > mTitleLengthLim ) {
				t = t.substring(0, Math.min(mTitleLengthLim, t.length()))+"...";			
			} 
		}
		return t;
	}
	
}
