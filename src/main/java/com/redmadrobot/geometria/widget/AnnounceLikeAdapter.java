/*
 * Feeds a ListView with announcement rows and can put a date header row before each new day.
 * appendItems wraps each incoming cell in an AnnounceLikeItem and adds a header item when the day
 * changes. getItemViewType, getViewTypeCount and isEnabled then send each position to either a
 * date_cell view or a full announcement row. An announcement row fills the title, cover, date,
 * friend attenders, votes, distance and place, and hides any view whose data is empty. The
 * constructor flags decide whether headers are added and distances shown. setAlwaysShowCovers can
 * override each cell's own cover flag.
 */
package com.redmadrobot.geometria.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.ignition.core.widgets.RemoteImageView;
import com.redmadrobot.geometria.api.interfaces.IAnnouncementCell;
import net.torlenix.geometriaru2.R;

import net.torlenix.geometriaru2.AnnounceLikeItem;
import net.torlenix.geometriaru2.Stuff;

public class AnnounceLikeAdapter extends ArrayAdapter<AnnounceLikeItem> {

	/**
	 * Holds the views of one announcement row. A field stays null when the chosen layout has no
	 * view with that id, so later code null-checks most of them.
	 */
	static class ViewHolder {
		public TextView eventTitle;
		public RemoteImageView photoImageView;
		public TextView eventDate;
		public TextView eventDistance;
		public TextView usersText;
		public TextView votesText;
		public TextView placeTitle;
		public ImageView imgCheck;
	}
	
	
	private static final String tag = "AnnounceLikeAdapter";
	boolean mAddDates = false;
	/**
	 * Row layout inflated for every announcement row. Only the constructor that takes a layout id
	 * replaces it.
	 */
	int mLayout = R.layout.announce_cell;
	boolean mAlwaysShowCovers = false;
	boolean mShowDistance = false;
	
	Typeface regular;
	Typeface bold;
	
	/**
	 * View type ids returned by getItemViewType. ListView expects types from 0 to getViewTypeCount
	 * minus one, and TYPES_COUNT is ITEM + 1 = 2, so these must stay 0 and 1.
	 */
	public static final int HEADER = 0;
    public static final int ITEM = 1;
    
    static final int TYPES_COUNT = ITEM+1; 
	
	public AnnounceLikeAdapter(Context context, boolean addDates) {
		super(context, R.layout.announce_cell);
		init(context, addDates);
	}
	
	public AnnounceLikeAdapter(Context context, boolean addDates, int layout ) {
		super(context, layout);
		mLayout = layout;
		init(context, addDates);
	}

	/**
	 * Sets mShowDistance after init, so only adapters built this way show distance text. The other
	 * two constructors leave it false.
	 */
	public AnnounceLikeAdapter(Context context, boolean addDates, boolean showDistance ) {
		super(context, R.layout.announce_cell);
		init(context, addDates);
		mShowDistance = showDistance;
	}
	
	private void init(Context context, boolean addDates) {
		mAddDates = addDates;
		regular = Typeface.createFromAsset(context.getAssets(), "PTSans-Regular.ttf");
		bold = Typeface.createFromAsset(context.getAssets(), "PTSans-Bold.ttf");
	}
	
	public void setAlwaysShowCovers( boolean value ) {
		mAlwaysShowCovers = value;
	}
	
	String tag() {
		return "ReportArrayAdapter";
	}

	/**
	 * Notifications are switched off so each add does not refresh the list. The single
	 * notifyDataSetChanged at the end redraws once, and in ArrayAdapter it also turns
	 * notify-on-change back on. The day comparison starts from the current last row, so a new
	 * batch continues the previous one without repeating its header. Example with dates on: the
	 * list ends on day A and new cells are dated A, A, B, which gives item, item, header, item. On
	 * an empty list the first cell gets a header.
	 */
	public void appendItems(IAnnouncementCell[] items) {
		setNotifyOnChange(false);
		AnnounceLikeItem lastItem = null;
		if ( getCount() > 0 ) {
			lastItem = getItem(getCount()-1);
		}
		for ( int i = 0; i < items.length; i++ ) {
			// insert a date header whenever the day changes
			if ( mAddDates && (lastItem == null || !Stuff.isSameDay(lastItem.getItem().getDate(), items[i].getDate()))) {
				// The header wraps the same cell as the row after it, so getHeaderView reads its
				// date from that cell.
				add( new AnnounceLikeItem(true, items[i]));
			}
			lastItem = new AnnounceLikeItem(false, items[i]);
			add(lastItem);
		}
		Log.d(tag(), "Appending "+items.length+" items to adapter");
		notifyDataSetChanged();
	}	

	/**
	 * Reuses convertView without checking its layout. This works because getViewTypeCount gives
	 * headers their own recycling pool. The text is the day of the month followed by the
	 * Stuff.MonthsGen entry chosen by the month index.
	 */
	protected View getHeaderView(int position, View convertView, ViewGroup parent) {
		IAnnouncementCell value = getItem(position).getItem();
		View rowView = convertView;
		if ( rowView == null ) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.date_cell, parent, false);
		}			
		TextView textDate = (TextView)rowView.findViewById(R.id.textDate);
		textDate.setText(String.format("%d %s", value.getDate().getDate(), Stuff.MonthsGen[value.getDate().getMonth()]));
		textDate.setTypeface(bold, Typeface.BOLD);
		return rowView;
	}
	
	/**
	 * Inflates mLayout and builds a fresh holder on every call; convertView is not read. The row
	 * is then filled field by field from the cell.
	 */
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		IAnnouncementCell value = getItem(position).getItem();
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(mLayout, parent, false);
		ViewHolder viewHolder = getNewViewHolder();			
		// eventTitle and photoImageView are used without null checks. If one of them is missing,
		// the NullPointerException is swallowed here and the holder fields after it stay null.
		try {
			viewHolder.eventTitle = (TextView) rowView.findViewById(R.id.txtEventTitle);    	        
			viewHolder.eventTitle.setTypeface(bold, Typeface.BOLD);
			viewHolder.photoImageView = (RemoteImageView) rowView.findViewById(R.id.imgCover);    	        
			viewHolder.eventDate = (TextView) rowView.findViewById(R.id.txtDate);    	        
			if ( viewHolder.eventDate != null ) viewHolder.eventDate.setTypeface(regular);
			viewHolder.eventDistance = (TextView) rowView.findViewById(R.id.txtDistance);    	        
			if (viewHolder.eventDistance != null) viewHolder.eventDistance.setTypeface(regular);
			viewHolder.usersText = (TextView) rowView.findViewById(R.id.txtUsers);
			if ( viewHolder.usersText != null ) viewHolder.usersText.setTypeface(bold, Typeface.BOLD);
			viewHolder.votesText = (TextView) rowView.findViewById(R.id.txtVotes);
			if ( viewHolder.votesText != null ) viewHolder.votesText.setTypeface(bold, Typeface.BOLD);
			viewHolder.placeTitle = (TextView) rowView.findViewById(R.id.txtPlaceTitle);
			if ( viewHolder.placeTitle != null ) viewHolder.placeTitle.setTypeface(regular);
			viewHolder.imgCheck = (ImageView)rowView.findViewById(R.id.imgCheck);
		} catch (NullPointerException e ) {
			
		}
		rowView.setTag(viewHolder);

		ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.photoImageView.setVisibility(View.GONE);
		try {
			String nextTextField = value.getTitle();
			if ( nextTextField != null ) {
				holder.eventTitle.setText(nextTextField);
				holder.eventTitle.setVisibility(View.VISIBLE);
			} else {
				holder.eventTitle.setVisibility(View.INVISIBLE);
			}
			// The no-image drawable is set before the cover decision. loadImage runs only when the
			// cover, its original and that original's url are all non-null.
			holder.photoImageView.setNoImageDrawable(R.drawable.placeholder_poster_m);
			if (value.showCover() || mAlwaysShowCovers) {
				holder.photoImageView.setVisibility(View.VISIBLE);
				if ( value.getCover() != null && value.getCover().getOriginal() != null && value.getCover().getOriginal().getUrl() != null ) {
					holder.photoImageView.setImageUrl(value.getCover().getOriginal().getUrl());
					holder.photoImageView.loadImage();
				}
			} else {
				holder.photoImageView.setVisibility(View.GONE);
			}
			if (holder.eventDate != null) {
				String d = String.format("%d %s", value.getDate().getDate(), Stuff.MonthsGen[value.getDate().getMonth()]);
				holder.eventDate.setText(d);
			}  								
			if (holder.usersText != null) {
				// An empty attenders string hides both the text and the check mark, so the check
				// mark follows the text's visibility.
				String line = Stuff.getAttendersString(value.getFriendAttendersCount(), 0);
				if (line.length() == 0) {
					holder.usersText.setVisibility(View.GONE);
					if ( holder.imgCheck != null ) holder.imgCheck.setVisibility(View.GONE);
				} else {
					holder.usersText.setVisibility(View.VISIBLE);
					holder.usersText.setText(line);
					if ( holder.imgCheck != null ) holder.imgCheck.setVisibility(View.VISIBLE);
				}
			}
			// negative numbers already carry their own minus sign
			String votes = (value.getVotes() >= 0 ? "+" : "") + String.valueOf(value.getVotes());
			// Zero votes hide the text with INVISIBLE, which keeps its space in the row. For
			// example, 3 shows as +3 and -2 as -2.
			if ( holder.votesText != null ) {
				if ( value.getVotes() != 0 ) {
					if ( votes != null ) {
						holder.votesText.setText(votes);
						holder.votesText.setVisibility(View.VISIBLE);
					}
				} else {
					holder.votesText.setVisibility(View.INVISIBLE);
				}
			}
			// The distance is divided by 1000 and printed with one decimal in the default locale's
			// format. For example, 1500 gives 1.5 followed by the km label.
			if ( holder.eventDistance != null ) {
				if ( mShowDistance ) {
					holder.eventDistance.setVisibility(View.VISIBLE);
					holder.eventDistance.setText(String.format("%.1f км", value.getDistance()/1000f));
				} else {
					holder.eventDistance.setVisibility(View.GONE);
				}					
			}
			// A missing place blanks the title and hides it with INVISIBLE, so the row keeps its
			// layout.
			if (value.getPlace() != null ) {
				nextTextField = value.getPlace().getItem().getTitle();
			} else nextTextField = null;
			if ( nextTextField != null ) {
				holder.placeTitle.setText(nextTextField);
				holder.placeTitle.setVisibility(View.VISIBLE);
			} else {
				holder.placeTitle.setText("");
				holder.placeTitle.setVisibility(View.INVISIBLE);
			}				
		} catch (NullPointerException e) {
			Log.d(tag, "Adapter null pointer exception");
		}
		return rowView;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {			    	
        View rowView = null;
        
    	switch (getItemViewType(position)) {
        case HEADER:
        	rowView = getHeaderView(position, convertView, parent);
            break;
        case ITEM:
        	rowView = getItemView(position, convertView, parent);
            break;
        }        
    	
        return rowView;
    }
	
	/**
	 * Headers map to HEADER, so ListView recycles date cells and announcement rows in separate
	 * pools.
	 */
	@Override
    public int getItemViewType(int position) {
        return getItem(position).isHeader() ? HEADER : ITEM;
    }

    /**
     * Header rows are disabled, so they cannot be clicked or selected.
     */
    @Override
    public boolean isEnabled(int position) {
    	return !getItem(position).isHeader(); 
    }
	
    @Override
    public int getViewTypeCount() {
        return TYPES_COUNT;
    }
	
	protected ViewHolder getNewViewHolder() {
		return new ViewHolder();
	}
}
