/*
 * Groups cells into titled sections. appendItems files cells under a section key in an
 * insertion-ordered map, then rebuilds the adapter's flat list as each section's header followed
 * by its cells. Header entries are SectionItem instances, and that is how getItemViewType tells
 * the two row types apart. The same test keeps headers unclickable and picks the header or item
 * layout in getView. When only one section exists, its header can be hidden.
 */
package com.redmadrobot.geometria.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.ignition.core.widgets.RemoteImageView;
import com.redmadrobot.geometria.api.interfaces.ISimpleCell;
import net.torlenix.geometriaru2.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class SectionAdapter extends SimpleAdapter {
	private static final String tag = "SectionAdapter";

	class SectionItem implements ISimpleCell {
		String mTitle;
		
		public SectionItem(String title) {
			mTitle = title;
		}
		
		@Override
		public String getTitle() {
			return mTitle;
		}

		@Override
		public String getSubtitle() {
			return null;
		}

		@Override
		public String getImageUrl() {
			return null;
		}

		@Override
		public int getId() {
			return 0;
		}		
	}
	
	boolean mHideSingleSection = false;
	
	public void setHideSingleSection(boolean hideSingleSection) {
		mHideSingleSection = hideSingleSection;
	}
	
	/**
	 * Counts the headers strictly before pos and subtracts one, which gives the section that pos
	 * belongs to. In [S0, a, b, S1, c], pos 4 counts two headers and returns 1, pos 1 returns 0,
	 * pos 3 (a header) returns 0, and pos 0 returns -1.
	 */
	public int whichSection(int pos) {
		int res = 0;
		for (int i = 0; i < pos; ++i) {
			if (this.getItemViewType(i) == SECTION)	{
				++res;
			}
		}
		return res - 1;
	}
	
	public SectionAdapter(Context context, int itemLayout, int sectionLayout) {
		super(context, itemLayout);
		mItemLayout = itemLayout;
		mSectionLayout = sectionLayout;
	}

	public void appendItems(ISimpleCell[] items, String section) {		
		// Sections keep the order in which they were first seen, since mItems is a LinkedHashMap;
		// later calls with the same section add to its list.
		if (!mItems.containsKey(section)) {			
			mItems.put(section, new LinkedList<ISimpleCell>());
		}
		LinkedList<ISimpleCell> list = mItems.get(section); 
		setNotifyOnChange(false);
		for (ISimpleCell item: items) list.add(item);
		// super.clear empties only the flat list, while this class's clear would also drop mItems.
		super.clear();
		
		// Rebuilds the whole flat list, so every section header and every cell is added again on
		// each call.
		Iterator<String> keys = mItems.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			LinkedList<ISimpleCell> list1 = mItems.get(key);
			add(new SectionItem(key));
			for (ISimpleCell j: list1) add(j);
		}
		
		// Besides notifying, ArrayAdapter's notifyDataSetChanged turns automatic notification back
		// on.
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}
	
	@Override
	public void clear() {
		mItems.clear();
		super.clear();
	}
	
	View getHeaderView(int position, View convertView, ViewGroup parent) {
		ISimpleCell value = getItem(position);
		View rowView = convertView;		
		
		LayoutInflater inflater = null;
		if (rowView == null) {
			inflater = (LayoutInflater) getContext().
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(mSectionLayout, parent, false);
		}
		
		TextView textDate = (TextView) rowView.findViewById(R.id.txtTitle);
		textDate.setTypeface(bold, Typeface.BOLD);
		textDate.setText(value.getTitle());
		
		// Visibility is set both ways because header rows are recycled.
		if (mItems.size() == 1 && mHideSingleSection) {
			Log.d(SectionAdapter.tag, "MAH BOI, TERE IS ONLI WAN SECTION");
			rowView.setVisibility(View.GONE);
		} else {
			rowView.setVisibility(View.VISIBLE);
		}
		
		return rowView;
	}

	View getItemView(int position, View convertView, ViewGroup parent) {
		ISimpleCell value = getItem(position);
		View rowView = convertView;
		ViewHolder viewHolder;
		
		LayoutInflater inflater = null;
		if (rowView == null) {
			inflater = (LayoutInflater) getContext().
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each new row gets a ViewHolder in its tag, so recycled rows skip the view lookups.
			rowView = inflater.inflate(mItemLayout, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
			viewHolder.txtTitle.setTypeface(bold, Typeface.BOLD);
			viewHolder.txtSubtitle = (TextView) rowView.findViewById(R.id.txtSubtitle);
			viewHolder.txtSubtitle.setTypeface(regular);
			viewHolder.img = (RemoteImageView) rowView.findViewById(R.id.imgCover);
			viewHolder.img.setNoImageDrawable(R.drawable.placeholder_poster_s);
			viewHolder.img.setErrorDrawable(R.drawable.no_photo);
			rowView.setTag(viewHolder);
		}	
				
		viewHolder = (ViewHolder) rowView.getTag();
		viewHolder.txtTitle.setText(value.getTitle());
		viewHolder.txtSubtitle.setText(value.getSubtitle());
		if (value.getImageUrl() != null) {
			viewHolder.img.setImageUrl(value.getImageUrl());
			viewHolder.img.loadImage();
		}
		
		return rowView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		// getViewTypeCount reports two types, so ListView recycles header rows only into headers
		// and item rows only into items, and each convertView already matches the layout it is
		// given to.
		switch (this.getItemViewType(position)) {
			case ITEM: {
				rowView = getItemView(position, convertView, parent);
				break;
			}
			case SECTION: {
				rowView = getHeaderView(position, convertView, parent);
				break;
			}
		}
		return rowView;
	}

	LinkedHashMap<String, LinkedList<ISimpleCell>> mItems = 
			new LinkedHashMap<String, LinkedList<ISimpleCell>>();
	public static final int ITEM = 0;
	public static final int SECTION = 1;
	static final int TYPES_COUNT = SECTION + 1;
	
	@Override
	public int getItemViewType(int position) {
		return (getItem(position) instanceof SectionItem) ? SECTION : ITEM;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Headers report as disabled, so ListView won't let them be clicked or selected.
		return (getItemViewType(position) == ITEM);
	}
	
	@Override
	public int getViewTypeCount() {
		return SectionAdapter.TYPES_COUNT;
	}
	
	static class ViewHolder {
		public RemoteImageView img;
		public TextView txtTitle;
		public TextView txtSubtitle;
	}
	
	private final int mSectionLayout;
	
	public int getSectionsCount() { 
		return mItems.size();
	}

}
