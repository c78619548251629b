/*
 * Maps a flat list of gallery items onto rows of equal-width image cells. The cell width is read
 * once from the inflated cell layout, and it fixes both the column count and the left padding that
 * centers the columns. getCount reports rows rather than items. getView turns each row slot back
 * into a flat item index, and a tap on an image sends that index to the listener.
 */
package com.redmadrobot.geometria.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.redmadrobot.geometria.api.interfaces.IGalleryItem;
import com.redmadrobot.geometria.utils.BitmapDownloader;
import net.torlenix.geometriaru2.R;

/**
 * Creates rows of cells with pictures inside. The number of cells in a row
 * depends on the screen width.
 */
public class ImagePaneRowAdapter extends ArrayAdapter<IGalleryItem> {

	private final int imageWidth;
	private final int leftPadding;
	private final int colCount;
	private final int viewResourceId;

	private final DisplayMetrics display = getContext().getResources()
			.getDisplayMetrics();

	private final BitmapDownloader loader = BitmapDownloader.getInstance(getContext());

	private AdapterView.OnItemClickListener onItemClickListener;

	/**
	 * Reads the flat item index that getView stored in the image's tag; the listener gets a null
	 * parent and the index as both position and id.
	 */
	private final View.OnClickListener onImageClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Integer pos = (Integer) v.getTag();
			if (pos != null && onItemClickListener != null) {
				onItemClickListener.onItemClick(null, v, pos, pos);
			}
		}
	};

	public ImagePaneRowAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);

		viewResourceId = textViewResourceId;

		LayoutInflater li = LayoutInflater.from(context);
		// The cell is inflated only to measure it. imageWidth is set before the two calculations
		// below because both divide by it.
		View tempView = li.inflate(textViewResourceId, null);
		View v = tempView.findViewById(R.id.imgCover);
		imageWidth = v.getLayoutParams().width;
		colCount = calculateColumnCount();
		leftPadding = calculateLeftPadding();
	}

	public void appendItems(IGalleryItem[] items) {
		// Adds the whole batch without a change notification per item, then notifies once.
		setNotifyOnChange(false);
		for (int i = 0; i < items.length; i++) {
			this.add(items[i]);
		}
		notifyDataSetChanged();
	}

	/**
	 * Return number of table columns
	 * 
	 * @return Number of columns allow to show in one row
	 */
	public int getColCount() {
		return colCount;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public int getItemsCount() {
		return super.getCount();
	}

	@Override
	public int getCount() {
		// Rounds up to whole rows: 7 items in 3 columns gives 2 full rows, plus 1 for the leftover
		// item, so 3.
		int rows = getItemsCount() / colCount;
		if (getItemsCount() - colCount * rows != 0) {
			rows++;
		}
		return rows;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		if (row == null) {
			row = newRow();
		}
		ViewHolder holder = (ViewHolder) row.getTag();

		// bind data into all views in row
		for (int i = 0; i < holder.images.length; i++) {
			// With 3 columns, row 2 covers items 6, 7 and 8.
			int imagePos = colCount * position + i;

			ImageView image = holder.images[i];
			View layout = holder.layouts[i];
			if (imagePos >= getItemsCount()) {
				// Empty trailing cells are made invisible rather than gone, so the other cells
				// keep their positions; with 7 items, slots 7 and 8 of row 2 are hidden this way.
				layout.setVisibility(View.INVISIBLE);
			} else {
				layout.setVisibility(View.VISIBLE);
				loader.bind(image, getItem(imagePos).getThumbnailUrl(),	null);
				image.setTag(imagePos);
			}
		}
		return row;
	}

	protected View newRow() {

		LinearLayout linear = new LinearLayout(getContext());
		linear.setOrientation(LinearLayout.HORIZONTAL);
		ViewHolder holder = new ViewHolder();
		holder.images = new ImageView[colCount];
		holder.layouts = new View[colCount];
		for (int i = 0; i < colCount; i++) {

			View cell = newCell();
			linear.addView(cell);
			holder.images[i] = (ImageView) cell.findViewById(R.id.imgCover);
			holder.layouts[i] = cell;
		}
		linear.setTag(holder);
		linear.setPadding(leftPadding, 0, 0, 0);
		return linear;
	}

	protected View newCell() {
		LayoutInflater li = LayoutInflater.from(getContext());
		View image = li.inflate(viewResourceId, null);
		image.findViewById(R.id.imgCover).setOnClickListener(onImageClicked);
		return image;
	}

	protected int calculateLeftPadding() {
		// Half of the unused width, which centers the columns: a 720 px screen with 200 px cells
		// leaves 120 px, so the padding is 60 px.
		return (display.widthPixels % imageWidth) / 2;
	}

	protected int calculateColumnCount() {
		// The number of whole cells that fit across the screen, for example 720 / 200 = 3.
		return display.widthPixels / imageWidth;
	}

	protected int dpToPx(int dp) {
		return (int) (dp * display.density);
	}

	class ViewHolder {
		ImageView[] images;
		View[] layouts;
	}
}
