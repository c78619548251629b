/*
 * Builds a header bar by inflating a layout into itself, then forwards clicks on its back, search
 * and date controls to one HeaderBarHandler set through setHandler. Each click listener checks the
 * handler for null first, so clicks before setHandler are ignored. The title area shows either the
 * logo image or a text title, never both. The date area is a ViewSwitcher that flips between a
 * date icon and an extended date text.
 */
package net.torlenix.geometriaru2.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import net.torlenix.geometriaru2.HeaderBarHandler;
import net.torlenix.geometriaru2.R;

public class HeaderBar extends RelativeLayout {
	TextView mTitle;
	ViewSwitcher mSwitcher;
	ImageView mDate;
	TextView mDateExtended;
	ImageView mLogo;
	View mBackButton;
	ImageView mBackArrow;
	ImageButton mSearchButton;
	ImageView mLogoButton;
	
	/**
	 * Receives the click callbacks, with this bar passed as the source; it stays null until
	 * setHandler is called.
	 */
	HeaderBarHandler mHandler;

	public HeaderBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Inflating with this as the root attaches the layout's children to this bar, so the
		// findViewById lookups below resolve against them.
		LayoutInflater.from(context).inflate(R.layout.header_bar, this);
		mTitle = (TextView)findViewById(R.id.activityTitle);
		mSwitcher = (ViewSwitcher)findViewById(R.id.switcher);
		mDateExtended = (TextView)findViewById(R.id.btnDateExtended2);
		mDate = (ImageView)findViewById(R.id.btnDate);

		// the custom font is not loaded in the layout editor
		if (!mTitle.isInEditMode()) {
			Typeface externalFont = Typeface.createFromAsset(context.getAssets(), "PTSans-Regular.ttf");
			mTitle.setTypeface(externalFont);
		}
		
		mLogo = (ImageView)findViewById(R.id.geometriaLogo);
		mBackButton = findViewById(R.id.btnBackContainer);
		mBackArrow = (ImageView)findViewById(R.id.btnBack);
		mBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHandler != null) {
					mHandler.onBack(HeaderBar.this);
				}
			}
		});
		
		mSearchButton = (ImageButton)findViewById(R.id.btnSearch);
		mSearchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHandler != null) {
					mHandler.onSearch(HeaderBar.this);
				}
			}
		});
		
		mSwitcher.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHandler != null) {
					mHandler.onDate(HeaderBar.this);
				}
			}
		});
		mLogoButton = (ImageView)findViewById(R.id.btnGeometria);
		
	}
	
	public void setTitle(String stringTitle) {
        // Null or empty text shows the logo instead. For example, setTitle("") hides the title and
        // shows the logo, while setTitle("Maps") hides the logo and shows "Maps". INVISIBLE keeps
        // the hidden view's space in the layout.
        if (stringTitle == null || stringTitle.length() == 0) {
        	// do the same thing as setTitle(0);
    		mLogo.setVisibility(ImageView.VISIBLE);
    		mTitle.setVisibility(TextView.INVISIBLE);
        }
        else {
        	// do the same thing as setTitle(int res);
    		mLogo.setVisibility(ImageView.INVISIBLE);
    		mTitle.setVisibility(TextView.VISIBLE);
    		mTitle.setText(stringTitle);
        }
    }
	
	public void setTitle(int resId) {
        // A resource id of 0 counts as no title and shows the logo, mirroring the empty-string
        // case of the String overload.
        if (resId == 0) {
    		mLogo.setVisibility(ImageView.VISIBLE);
    		mTitle.setVisibility(TextView.INVISIBLE);
        }
        else {
    		mLogo.setVisibility(ImageView.INVISIBLE);
    		mTitle.setVisibility(TextView.VISIBLE);
    		mTitle.setText(resId);
        }
    }
	
	public void setShadowOn() {
		ImageView bgImage = (ImageView) findViewById(R.id.bgProvider);
		bgImage.setImageResource(R.drawable.bg_action_bar_2);
		
	}
	
	public void setHandler(HeaderBarHandler handler) {
		mHandler = handler;
	}
	
	void showDate() {
		// A ViewSwitcher holds at most two children and showNext flips between them. Flipping only
		// when the current view differs lands on the date icon without toggling away from it when
		// it is already shown.
		if (mSwitcher.getCurrentView() != mDate) {
			mSwitcher.showNext();
		}
	}
	void showDateExtended() {
		if (mSwitcher.getCurrentView() != mDateExtended) {
			mSwitcher.showNext();
		}
	}
	public void setCalendar(boolean show, String extended) {
		if (show) {
			mSwitcher.setVisibility(View.VISIBLE);
			// A non-empty extended string switches to the text view, while null or empty falls
			// back to the date icon.
			if (extended != null && extended.length() != 0) {
				showDateExtended();
				mDateExtended.setText(extended);
			} else {
				showDate();
			}
		} else {
			// Hiding the whole switcher leaves its current child unchanged, and the next call with
			// show true picks the child again.
			mSwitcher.setVisibility(View.INVISIBLE);
		}
	}
	public void setSearch(boolean show) {
		int visibility = show ? View.VISIBLE : View.INVISIBLE;
		mSearchButton.setVisibility(visibility);
	}
	/**
	 * Only the arrow image is hidden; the container's visibility and click listener are untouched,
	 * so clicks on it still reach onBack.
	 */
	public void hideBack() {
		mBackArrow.setVisibility(View.INVISIBLE);
	}

}
