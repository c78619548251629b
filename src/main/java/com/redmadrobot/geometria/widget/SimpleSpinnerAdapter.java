/*
 * Supplies spinner rows from ISimpleCell items, each showing a title and, optionally, a subtitle
 * in the regular font. getView and getDropDownView both go through generateView, which inflates
 * the given layout only when no view is recycled and binds through a cached ViewHolder. The
 * drop-down version also paints a dark grey background. Items come from the constructor list or
 * from appendItems.
 */
package com.redmadrobot.geometria.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.redmadrobot.geometria.api.interfaces.ISimpleCell;
import net.torlenix.geometriaru2.R;

import java.util.List;

public class SimpleSpinnerAdapter extends ArrayAdapter<ISimpleCell> implements SpinnerAdapter {

    /**
     * Layout that generateView inflates, which must contain cityText and regionText; the stock
     * layout passed to ArrayAdapter is not used by the overridden view methods.
     */
    private final int mSectionLayout;
    Typeface regular;

    public SimpleSpinnerAdapter(Context context, int textViewResourceId) {
        super(context, android.R.layout.simple_list_item_1);
        mSectionLayout = textViewResourceId;
        regular = Typeface.createFromAsset(context.getAssets(), "PTSans-Regular.ttf");
    }

    public SimpleSpinnerAdapter(final Context context, final int textViewResourceId,
            final List<ISimpleCell> objects) {
        super(context, android.R.layout.simple_list_item_1, objects);
        mSectionLayout = textViewResourceId;
        regular = Typeface.createFromAsset(context.getAssets(), "PTSans-Regular.ttf");
    }

    static class ViewHolder {
        public TextView txtTitle;
        public TextView txtSubtitle;
    }

    public void appendItems(ISimpleCell[] items) {
        // Auto-notify is off during the loop so the list refreshes only once, at the end.
        setNotifyOnChange(false);
        for (ISimpleCell i : items) {
            add(i);
        }
        notifyDataSetChanged();
    }

    View generateView(int position, View convertView, ViewGroup parent, boolean withSubtitle) {
        View rowView = convertView;
        ISimpleCell value = getItem(position);
        if (rowView == null) {
            final LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView = inflater.inflate(mSectionLayout, parent, false);

            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.txtTitle = (TextView) rowView.findViewById(R.id.cityText);
            viewHolder.txtTitle.setTypeface(regular);
            viewHolder.txtSubtitle = (TextView) rowView.findViewById(R.id.regionText);
            viewHolder.txtSubtitle.setTypeface(regular);
            rowView.setTag(viewHolder);
        }

        final ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.txtTitle.setText(value.getTitle());
        // Visibility is set on both branches because a recycled row may come from the other mode;
        // without the VISIBLE reset a reused row could keep its subtitle hidden.
        if (withSubtitle) {
            holder.txtSubtitle.setVisibility(View.VISIBLE);
            holder.txtSubtitle.setText(value.getSubtitle());
        } else {
            holder.txtSubtitle.setVisibility(View.GONE);
        }

        return rowView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return generateView(position, convertView, parent, true);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = generateView(position, convertView, parent, true);
        // Set on every call, for new and recycled rows alike, so each drop-down row gets the dark
        // grey background.
        v.setBackgroundColor(Color.DKGRAY);
        return v;
    }
}
