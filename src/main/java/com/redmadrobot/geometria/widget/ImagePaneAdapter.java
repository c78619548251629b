/*
 * An ArrayAdapter of gallery items that starts empty and inflates the given layout for each cell.
 * It adds no behaviour of its own to ArrayAdapter.
 */
package com.redmadrobot.geometria.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.redmadrobot.geometria.api.interfaces.IGalleryItem;

/**
 * The grid adapter of a GeomImagePane: one cell of the given layout per item.
 */
public class ImagePaneAdapter extends ArrayAdapter<IGalleryItem> {

	public ImagePaneAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}
}
