/*
 * Page view that builds a three-column GridView bound to an ImagePaneAdapter, using the platform's
 * simple list item layout. init runs after each constructor's super call.
 */
package com.redmadrobot.geometria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GeomImagePane extends GeomPageView {

	protected GridView mGrid = null;
	
	private int x;

	protected int y;
	
	public GeomImagePane(Context context) {
		super(context);
		init(context);
	}

	public GeomImagePane(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@Override
	public void init(Context context) {
		mGrid = new GridView(context);
		mGrid.setNumColumns(3);
		ImagePaneAdapter adapter = new ImagePaneAdapter(getContext(), android.R.layout.simple_list_item_1);
		mGrid.setAdapter(adapter);
	}

	
}
