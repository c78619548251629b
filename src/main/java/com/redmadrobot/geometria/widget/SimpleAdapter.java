/*
 * Fills list rows from an array-backed list of ISimpleCell items, each row showing the item's
 * title in bold, its subtitle in regular weight and a cover image loaded from the item's URL.
 * Callers add batches through appendItems. getView inflates a row only when none is recycled,
 * caching its child views in a ViewHolder stored as the row's tag.
 */
package com.redmadrobot.geometria.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.github.ignition.core.widgets.RemoteImageView;
import com.redmadrobot.geometria.api.interfaces.ISimpleCell;
import net.torlenix.geometriaru2.R;

public class SimpleAdapter extends ArrayAdapter<ISimpleCell> {

    /**
     * Row layout inflated for each new row; it must contain txtTitle, txtSubtitle and imgCover, or
     * the setup in getView fails on a null view.
     */
    protected int mItemLayout = 0;
    protected Typeface bold;
    protected Typeface regular;

    public SimpleAdapter(final Context context, final int itemLayout) {
        super(context, itemLayout);
        mItemLayout = itemLayout;
        regular = Typeface.createFromAsset(context.getAssets(), "PTSans-Regular.ttf");
        bold = Typeface.createFromAsset(context.getAssets(), "PTSans-Bold.ttf");
    }

    public void appendItems(ISimpleCell[] items) {
        // With auto-notify off, each add leaves the list alone, so the single notifyDataSetChanged
        // below refreshes it once; ArrayAdapter also switches auto-notify back on there. An empty
        // array still causes one refresh.
        setNotifyOnChange(false);
        for (int i = 0; i < items.length; i++) {
            add(items[i]);
        }
        notifyDataSetChanged();
    }

    static class ViewHolder {
        public TextView txtTitle;
        public TextView txtSubtitle;
        public RemoteImageView img;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ISimpleCell value = getItem(position);
        if (rowView == null) {
            final LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView = inflater.inflate(mItemLayout, parent, false);

            // Fonts and placeholder drawables are set only at inflation because recycled rows keep
            // them; binding below changes only texts and the image URL.
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
            viewHolder.txtTitle.setTypeface(bold, Typeface.BOLD);
            viewHolder.txtSubtitle = (TextView) rowView.findViewById(R.id.txtSubtitle);
            viewHolder.txtSubtitle.setTypeface(regular);
            viewHolder.img = (RemoteImageView) rowView.findViewById(R.id.imgCover);
            viewHolder.img.setNoImageDrawable(R.drawable.placeholder_poster_s);
            viewHolder.img.setErrorDrawable(R.drawable.no_photo);
            rowView.setTag(viewHolder);
        }

        final ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.txtTitle.setText(value.getTitle());
        holder.txtSubtitle.setText(value.getSubtitle());
        // A cell without a URL loads null, which shows the placeholder in place of a recycled
        // row's cover.
        holder.img.setImageUrl(value.getImageUrl());
        holder.img.loadImage();

        return rowView;
    }
}
