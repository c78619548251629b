/*
 * Inflates a row of action buttons (attend, like, share, comments) and forwards each click to one
 * registered handler, passing this bar so the handler can call back into it. The attend and like
 * buttons each sit in a ViewSwitcher whose other child is shown while a request waits, and the
 * set...ButtonType methods move between the button and that child. Only the like state is
 * remembered, and callers read it back through getLikeButtonType.
 */
package net.torlenix.geometriaru2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import net.torlenix.geometriaru2.ControlBarHandler;
import net.torlenix.geometriaru2.R;

public class ControlBar extends LinearLayout {

	/**
	 * Values accepted by setAttendButtonType; any other value leaves the attend switcher and icon
	 * unchanged.
	 */
	public static final int ATTEND_WILL = 0;
	public static final int ATTEND_WONT = 1;
	public static final int ATTEND_WAIT = 2;
	
	/**
	 * Values accepted by setLikeButtonType; an unknown value changes nothing, including the stored
	 * like state.
	 */
	public static final int LIKE_LIKE = 0;
	public static final int LIKE_DISLIKE = 1;
	public static final int LIKE_WAIT = 2;
	
	ImageButton mAttend;
	ImageButton mLike;
	ImageButton mShare;
	RelativeLayout mComments;
	ViewSwitcher mAttendWrap;
	ViewSwitcher mLikeWrap;
	
	ControlBarHandler mHandler;
	
	/**
	 * Last like state set through setLikeButtonType; it is LIKE_LIKE until the first call.
	 */
	int mLikeButtonType = LIKE_LIKE;
	
	private static final String tag = "ControlBar";
	
	public ControlBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(inflater);
		mInflater.inflate(R.layout.control_bar, this);		
		try {
			mAttend = (ImageButton) findViewById(R.id.btnAttend);
			mAttendWrap = (ViewSwitcher) findViewById(R.id.btnAttendWrap);
			
			mLikeWrap = (ViewSwitcher) findViewById(R.id.btnLikeWrap);
			mLike = (ImageButton) findViewById(R.id.btnLike);
			
			mShare = (ImageButton) findViewById(R.id.btnShare);
			mComments = (RelativeLayout) findViewById(R.id.btnComments);
		} catch (Exception e) {
			Log.d(tag, "exception:", e);
		}
		// Each listener reads mHandler at click time, so a handler set after construction still
		// gets clicks, and clicks before setHandler are dropped.
		mAttend.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (mHandler != null) {
					mHandler.onAttend(ControlBar.this);
				}
			}
		});
		mLike.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (mHandler != null) {
					mHandler.onLike(ControlBar.this);
				}
			}
		});
		mShare.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (mHandler != null) {
					mHandler.onShare(ControlBar.this);
				}
			}
		});
		mComments.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (mHandler != null) {
					mHandler.onComments(ControlBar.this);
				}
			}
		});
	}
	
	/**
	 * Hidden parts use GONE rather than INVISIBLE, so they take no room and the remaining buttons
	 * close up.
	 */
	public void showButtons(boolean hasAttend, boolean hasLike, boolean hasComments, boolean hasShare) {
		if (hasAttend)
			mAttendWrap.setVisibility(View.VISIBLE);
		else
			mAttendWrap.setVisibility(View.GONE);
		if (hasLike)
			mLikeWrap.setVisibility(View.VISIBLE);
		else
			mLikeWrap.setVisibility(View.GONE);
		if (hasComments)
			mComments.setVisibility(View.VISIBLE);
		else
			mComments.setVisibility(View.GONE);
		if (hasShare)
			mShare.setVisibility(View.VISIBLE);
		else
			mShare.setVisibility(View.GONE);
		
	}
	
	public void setAttendButtonType(int type) {
		switch (type) {
		case ATTEND_WILL:
			// showNext moves to the switcher's next child, so it runs only when the button is not
			// the child on screen; calling it on every call would move away from the button again
			// when the same type is set twice.
			if (mAttendWrap.getCurrentView() != mAttend) mAttendWrap.showNext();
			mAttend.setImageResource(R.drawable.icon_go);
			break;
		case ATTEND_WONT:
			if (mAttendWrap.getCurrentView() != mAttend) mAttendWrap.showNext();
			mAttend.setImageResource(R.drawable.icon_do_not_go);
			break;
		case ATTEND_WAIT:
			if (mAttendWrap.getCurrentView() == mAttend) mAttendWrap.showNext();
			break;
		}
	}
	
	public void setLikeButtonType(int type) {
		switch (type) {
		case LIKE_LIKE:
			if (mLikeWrap.getCurrentView() != mLike) mLikeWrap.showNext();
			mLike.setImageResource(R.drawable.icon_like);
			mLikeButtonType = LIKE_LIKE;
			break;
		case LIKE_DISLIKE:
			if (mLikeWrap.getCurrentView() != mLike) mLikeWrap.showNext();
			mLike.setImageResource(R.drawable.icon_dislike);
			mLikeButtonType = LIKE_DISLIKE;
			break;
		case LIKE_WAIT:
			if (mLikeWrap.getCurrentView() == mLike) mLikeWrap.showNext();
			mLikeButtonType = LIKE_WAIT;
			break;
		}
	}
	
	public int getLikeButtonType() {
		return mLikeButtonType;
	}
	
	/**
	 * The counter is looked up on each call instead of kept in a field; zero hides it with
	 * INVISIBLE so its space stays reserved, e.g. 0 shows nothing and 5 shows "5".
	 */
	public void setCommentsCount(int count) {
		TextView t = (TextView) findViewById(R.id.txtCommentsCounter);
		if (count == 0) {
			t.setVisibility(View.INVISIBLE);
		} else {
			t.setVisibility(View.VISIBLE);
			t.setText(String.valueOf(count));
		}
	}
	
	public void setHandler(ControlBarHandler handler) {
		mHandler = handler;
	}
	
}
