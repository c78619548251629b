/*
 * Pages gallery images in a ViewPager from a list of IGalleryItem. The list is either given whole
 * through setList or set up by setCount as null slots that setItem fills later. One of these must
 * run before the pager calls getCount. Each page inflates gallery_item and, when its slot is
 * filled, loads that item's image with the shared callback. getItemPosition returns POSITION_NONE,
 * so the pager rebuilds every page after notifyDataSetChanged and filled slots replace blank
 * pages.
 */
package com.redmadrobot.geometria.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.github.ignition.core.widgets.RemoteImageView;
import com.redmadrobot.geometria.api.interfaces.IGalleryItem;
import net.torlenix.geometriaru2.R;

import java.util.ArrayList;
import java.util.List;

import net.torlenix.geometriaru2.views.GalleryImageView;

public class GalleryAdapter extends PagerAdapter {

	private List<IGalleryItem> mList;
	Context mContext;
	RemoteImageView.OnImageLoaded callback; 

	private static final String tag = "GalleryAdapter";
	
	public GalleryAdapter(Context context, RemoteImageView.OnImageLoaded cb) {
		super();
		mContext = context;
		callback = cb;
	}
	
	/**
	 * A null slot leaves the page with no id or image. The item's id is used both as the picture
	 * id and as the view id.
	 */
	private void updatePhoto(int pos, GalleryImageView v) {
		IGalleryItem item = mList.get(pos);
		if ( item != null ) {
			v.setPictureId(item.getId());
			v.setImageUrl(item.getUrl());
			v.setId(item.getId());
			v.loadImage(callback);			
		}
	}
	
	/**
	 * Replaces the list with count null entries and does not notify the pager. setItem indexes
	 * must then run from 0 to count - 1; for example, setCount(3) accepts 0, 1 and 2.
	 */
	public void setCount(int count) {
		mList = new ArrayList<IGalleryItem>(count);
		for ( int i = 0; i < count; i++ ) {
			mList.add(null);
		}
	}
	
	public void setItem(int ind, IGalleryItem item) {
		mList.set(ind, item);
		notifyDataSetChanged();
	}
	
	public List<IGalleryItem> getList() {
		return mList;
	}
	
	public void setList(List<IGalleryItem> pictures) {
		mList = pictures;
		notifyDataSetChanged();		
	}
	

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}



	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public int getCount() {		
		return mList.size();
	}
	
	@Override
	public Object instantiateItem(View collection, int position) {		
		View res = LayoutInflater.from(mContext).inflate(R.layout.gallery_item, null);
		GalleryImageView photo = ((GalleryImageView)res.findViewById(R.id.imgGallery));
		updatePhoto( position, photo );
		((ViewPager) collection).addView(res);
		return res;
	}
	
	@Override
	public int getItemPosition(Object object) {
	      return POSITION_NONE;
	}
	
	public IGalleryItem getItem(int pos) {
		return mList.get(pos);
	}
	
	
}
