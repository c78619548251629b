/*
 * Inflates a fixed layout into this RelativeLayout and exposes setters for its icon and label;
 * both constructors run the same init, so the child view fields are ready as soon as construction
 * ends.
 */
package net.torlenix.geometriaru2.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.torlenix.geometriaru2.R;

public class BarButton extends RelativeLayout{
	TextView mText;
	ImageView mImage;
	
	public BarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public BarButton(Context context) {
		super(context);
		init(context);
	}

	void init(Context cx) {
		LayoutInflater.from(cx).inflate(R.layout.bar_button, this);
		mText = (TextView) findViewById(R.id.barButtonText);
		// Loading a font from assets does not work in a layout editor preview, so the custom
		// typeface is applied only at run time.
		if (!mText.isInEditMode()) {
			Typeface face = Typeface.createFromAsset(cx.getAssets(), "PTSans-Regular.ttf");
			mText.setTypeface(face);
		}
		mImage = (ImageView) findViewById(R.id.barButtonIcon);
		
	}
	
	public void setImage(int id) {
		mImage.setImageResource(id);
	}
	
	public void setText(String text) {
		mText.setText(text);
	}
}
