/*
 * Section adapter for marks that shows a remove button on each row the current user may delete. A
 * tap on that button calls the subclass's onRemoveButtonClicked with the row's adapter position,
 * which counts section headers too.
 */
package com.redmadrobot.geometria.widget;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.redmadrobot.geometria.api.Mark;
import net.torlenix.geometriaru2.R;

public abstract class MarksSectionAdapter extends SectionAdapter {
	private static final String tag = "MarksSectionAdapter";		
	int mCurrentUserId;
	
	public MarksSectionAdapter(Context context, int itemLayout,
			int sectionLayout, int currentUserId) {
		super(context, itemLayout, sectionLayout);
		mCurrentUserId = currentUserId;
	}
	
	@Override
	View getItemView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		rowView = super.getItemView(position, convertView, parent);
		ImageButton btn = (ImageButton) rowView.findViewById(R.id.btnRemove);
		// Copied into a final local so the click listener can capture it.
		final int pos = position;
		// Items that are not Mark.MarkItem, or that lack a user or author, get a hidden button.
		try {
			Mark.MarkItem item = (Mark.MarkItem) getItem(pos);
			// A mark can be removed when its user is the current user, or when its author is the
			// current user and the mark is not yet accepted.
			if (item.getUser().getItem().getId() == mCurrentUserId ||
					(item.getAuthor().getItem().getId() == mCurrentUserId && !item.isAccepted())) {
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onRemoveButtonClicked(pos);
					}
				});		
			} else {
				// Visibility is set on every path because rows are recycled and could still show
				// the button from an earlier item.
				btn.setVisibility(View.INVISIBLE);
			}
		} catch (ClassCastException e) {
			Log.d(tag, "Class cast exceptoion in MarkSectionAdapter: everything is ok");
			btn.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			btn.setVisibility(View.INVISIBLE);
		}
		
		return rowView;
	}
	
	public abstract void onRemoveButtonClicked(int pos);
	
}
