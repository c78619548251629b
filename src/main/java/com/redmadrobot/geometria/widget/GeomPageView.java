/*
 * Base page view for a pager: a LinearLayout that holds the service connection, an optional
 * control bar and a header date string, with empty lifecycle and control-bar hooks for subclasses
 * to override. OnActivated stores the connection it receives, and setControlBar stores the bar;
 * this class never reads either, so subclasses use them after those calls.
 */
package com.redmadrobot.geometria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.redmadrobot.geometria.api.Geometria;

import net.torlenix.geometriaru2.ControlBarHandler;
import net.torlenix.geometriaru2.views.ControlBar;

import org.springframework.social.connect.Connection;

public class GeomPageView extends LinearLayout implements ControlBarHandler {
	protected Connection<Geometria> mConnection = null;
	protected ControlBar mControlBar = null;
	protected Context mContext;
	String mHeaderDate;

	public GeomPageView(Context context) {
		super(context);
		mContext = context;
	}

	public GeomPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public String getHeaderDate() {
		return mHeaderDate;
	}

	public void setHeaderDate(String mHeaderDate) {
		this.mHeaderDate = mHeaderDate;
	}
	
	/**
	 * Returns the fully qualified class name; because the method is static, a subclass that
	 * declares its own tag() hides this one rather than overriding it.
	 */
	public static String tag() { return GeomPageView.class.getName(); }
	
	/**
	 * Subclasses override it to inflate their own layout, and call it from their constructors.
	 */
	void init(Context context) {
		
	}
	
	public void onResume () {
		
	}
	
	/**
	 * Only stores the connection; GeomTimeListView calls this through super before it adds its
	 * footer.
	 */
	public void OnActivated(Connection<Geometria> conn) {
		mConnection = conn;		
	}
	
	public void onPageDisplayed() {
		
	}

	public void onPageHidden() {
		
	}
	
	@Override
	public void onAttend(ControlBar sender) {
		
	}

	@Override
	public void onLike(ControlBar sender) {
		
	}

	@Override
	public void onShare(ControlBar sender) {
		
	}

	public void setControlBar(ControlBar mControlBar) {
		this.mControlBar = mControlBar;
	}

	@Override
	public void onComments(ControlBar sender) {
		
	}
}
