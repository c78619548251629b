/*
 * Binds comment items to recycled comment_cell rows. A holder is built only when a row is first
 * inflated, then reused through the row's tag. Each field is read inside its own
 * NullPointerException guard, so a comment with no user, avatar, login, text or date hides or
 * blanks only that part. The comment body is rendered as HTML, and the date as a relative string
 * from Stuff.
 */
package com.redmadrobot.geometria.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.github.ignition.core.widgets.RemoteImageView;
import com.redmadrobot.geometria.api.Comments;
import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.Image;
import net.torlenix.geometriaru2.R;

import net.torlenix.geometriaru2.Stuff;

import org.springframework.social.connect.Connection;

public class CommentsArrayAdapter extends ArrayAdapter<Comments.CommentItem> {

	/**
	 * Views of one comment row, looked up once per inflated row and kept in its tag.
	 */
	static class ViewHolder {
		public TextView userName;
		public TextView userComment;
		public RemoteImageView userAvatar;
		public TextView txtDate;
	}
	
	Typeface regular;
	Typeface bold;
	
	Connection<Geometria> conn;
	
	public CommentsArrayAdapter(Context context) {
		super(context, R.layout.comment_cell);
		regular = Typeface.createFromAsset(context.getAssets(), "PTSans-Regular.ttf");
		bold = Typeface.createFromAsset(context.getAssets(), "PTSans-Bold.ttf");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comments.CommentItem value = getItem(position);
		
		View rowView = convertView;
		if ( rowView == null ) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.comment_cell, parent, false);
			
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.userName = (TextView) rowView.findViewById(R.id.userName);
			viewHolder.userName.setTypeface(bold, Typeface.BOLD);
			viewHolder.userComment = (TextView) rowView.findViewById(R.id.userComment);
			viewHolder.userComment.setTypeface(regular);
			viewHolder.txtDate = (TextView)rowView.findViewById(R.id.txtDate);
			viewHolder.txtDate.setTypeface(regular);
			viewHolder.userAvatar = (RemoteImageView) rowView.findViewById(R.id.userAvatar);
			rowView.setTag(viewHolder);
		}
		
		ViewHolder holder = (ViewHolder) rowView.getTag();
		String url = null;		
		// A null anywhere between the user and the avatar thumbnail leaves url null instead of
		// failing the whole row.
		try {
			Image ava = value.getUser().getItem().getAvatar();
			if ( ava != null ) url = ava.getThumbnail().getUrl();
		} catch (NullPointerException e ) {
			
		}		
		holder.userAvatar.setNoImageDrawable(R.drawable.placeholder_ava);
		if (url != null)
			holder.userAvatar.setVisibility(View.VISIBLE);
		// A null URL shows the placeholder in place of a recycled row's avatar.
		holder.userAvatar.setImageUrl(url);
		holder.userAvatar.loadImage();
		
		String nextTextField = null;
		try {nextTextField = value.getUser().getItem().getLogin(); 
		} catch (NullPointerException e ) { }

		// Visibility is set on both branches because a recycled row may still show the previous
		// comment's state. INVISIBLE keeps the row's spacing.
		if ( nextTextField != null ) {
			holder.userName.setText(nextTextField);
			holder.userName.setVisibility(View.VISIBLE);
		} else {
			holder.userName.setVisibility(View.INVISIBLE);
		}
			
		nextTextField = null;
		try { nextTextField = value.getText(); 
		} catch (NullPointerException e ) { }
		if (nextTextField != null) {
			// Html.fromHtml parses the text as markup, so tags in the comment are rendered rather
			// than shown as text.
			holder.userComment.setText(Html.fromHtml(nextTextField));
			holder.userComment.setVisibility(View.VISIBLE);
		} else {
			holder.userComment.setVisibility(View.INVISIBLE);
		}
		
		// The guard covers getCreatedAt and Stuff.getRelativeDate. If either throws, the date view
		// keeps whatever it showed before.
		try {
			if( value.getCreatedAt() != null ) {
				holder.txtDate.setText(Stuff.getRelativeDate(value.getCreatedAt()));
				holder.txtDate.setVisibility(View.VISIBLE);
			} else
				holder.txtDate.setVisibility(View.INVISIBLE);
		} catch (NullPointerException e) {
			
		}
		
		return rowView;
	}

}
