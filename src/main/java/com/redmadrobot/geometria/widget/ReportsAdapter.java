/*
 * Report list adapter built on AnnounceLikeAdapter with the report cell layout; it adds up to four
 * thumbnail images to each row.
 */
package com.redmadrobot.geometria.widget;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.github.ignition.core.widgets.RemoteImageView;
import com.redmadrobot.geometria.api.Reports;
import net.torlenix.geometriaru2.R;

public class ReportsAdapter extends AnnounceLikeAdapter {
	private static final String tag = "ReportsAdapter";

	public ReportsAdapter(Context context, boolean addDates) {
		super(context, addDates, R.layout.report_cell);
	}

	@Override
	protected View getItemView(int position, View rowView, ViewGroup parent) {
		rowView = super.getItemView(position, rowView, parent);
		Reports.ReportItem value = (Reports.ReportItem) getItem(position).getItem();
		
		ReportsViewHolder holder = (ReportsViewHolder) rowView.getTag();
		// Looks up the four image views from their ids again on every bind.
		for (int i=0; i<holder.imgThumb.length; i++) {
			holder.imgThumb[i] = (RemoteImageView) rowView.findViewById(holder.thumbs[i]);
		}
		holder.placeTitle.getText().length();
		
		String[] thumbnails = value.getThumbnails();
		Log.d(tag, "isRecommended: "+value.isRecommended());
		// Uses as many thumbnails as there are both slots and URLs.
		int num = Math.min(holder.imgThumb.length, thumbnails.length);
		// Covers show for recommended reports, or always when mAlwaysShowCovers is set, when
		// there are any.
		if ((value.isRecommended() || mAlwaysShowCovers) && num > 0) {
			for (int i=0; i<num; i++) {
				holder.imgThumb[i].setVisibility(View.VISIBLE);
				holder.imgThumb[i].setImageUrl(thumbnails[i]);
				holder.imgThumb[i].setErrorDrawable(R.drawable.no_photo);
				holder.imgThumb[i].loadImage();
			}
			// Slots beyond the available thumbnails repeat the last one: with 2 URLs, slots 2 and
			// 3 both load the second URL.
			for (int i=num; i<holder.imgThumb.length; i++) {
				holder.imgThumb[i].setVisibility(View.VISIBLE);
				holder.imgThumb[i].setImageUrl(thumbnails[num-1]);
				holder.imgThumb[i].setErrorDrawable(R.drawable.no_photo);
				holder.imgThumb[i].loadImage();	
			}
		} else 	for (int i=0; i<holder.imgThumb.length; i++)
			holder.imgThumb[i].setVisibility(View.GONE);
		
		return rowView;
	}

	@Override
	protected ReportsViewHolder getNewViewHolder() {
		return new ReportsViewHolder();
	}
	
	static class ReportsViewHolder extends ViewHolder {
		/**
		 * The ids are in the same order as the imgThumb slots, and both arrays hold four entries.
		 */
		int[] thumbs = { 
			R.id.img1,
			R.id.img2,
			R.id.img3,
			R.id.img4
		};
		RemoteImageView[] imgThumb = new RemoteImageView[4];
	}
}
