/*
 * Draws one gallery picture with its marks and turns touches into gallery actions. The view must
 * live in a GalleryActivity, since it casts its context to reach the connection, the mode and the
 * current mark. Setting the picture id starts a marks load, whose result replaces the stored marks
 * and triggers a redraw. The scale and offset helpers convert between view pixels and the percent
 * units that marks use, and onDraw applies the reverse mapping.
 */
package net.torlenix.geometriaru2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.ignition.core.widgets.RemoteImageView;
import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.Mark;

import net.torlenix.geometriaru2.GalleryActivity;
import net.torlenix.geometriaru2.LoadAnythingTask;

import org.springframework.social.connect.Connection;

/**
 * One gallery picture, fitted to the view and centred. Marks are kept in percent of the picture:
 * a view point p lies at (p + getAX()) * getBX() percent of its width. The marks of the picture
 * are drawn over it, and the mark being placed too while GalleryActivity is in MODE_MARK. Taps go
 * to GalleryActivity.onClickImage, drags in MODE_MARK to GalleryActivity.onMove.
 */
public class GalleryImageView extends RemoteImageView {

	private int mPictureId;
	private Mark.MarkItem[] mMarks;
	private boolean mMoved;
	private final Paint mMarkPaint = new Paint();
	private final Paint mNewMarkPaint = new Paint();

	public GalleryImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMarkPaint.setStyle(Paint.Style.STROKE);
		mMarkPaint.setStrokeWidth(2);
		mMarkPaint.setColor(Color.WHITE);
		// The text size is 14 density-independent pixels converted to real pixels.
		mMarkPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
		mNewMarkPaint.set(mMarkPaint);
		// The new-mark paint copies the stroke and text settings and differs only in colour.
		mNewMarkPaint.setColor(0xFF33B5E5);
	}

	public int getPictureId() {
		return mPictureId;
	}

	/** Sets the picture and loads its marks. */
	public void setPictureId(int pictureId) {
		mPictureId = pictureId;
		onUpdateMarks();
	}

	/** Loads the marks of the picture again and draws them. */
	public void onUpdateMarks() {
		// Each call starts a fresh load, using the connection of the hosting activity.
		new LoadMarksTask(getContext()).execute(((GalleryActivity) getContext()).getConnection());
	}

	public void redraw() {
		invalidate();
	}

	private float getScale() {
		Drawable d = getDrawable();
		// 0 means there is no sized picture yet; the scaled sizes below then become 0 as well.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
			return 0;
		// Fit-centre scale, the smaller of the two ratios. Example: a 1000x800 view and a 500x500
		// picture give min(2, 1.6) = 1.6, so the picture is drawn at 800x800.
		return Math.min(getWidth() / (float) d.getIntrinsicWidth(),
				getHeight() / (float) d.getIntrinsicHeight());
	}

	public float getScaledWidth() {
		return getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth() * getScale();
	}

	public float getScaledHeight() {
		return getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight() * getScale();
	}

	/** Minus the picture's left offset in the view. */
	public float getAX() {
		// In the example, -(1000 - 800) / 2 = -100, because the picture starts 100 px in from the
		// left.
		return -(getWidth() - getScaledWidth()) / 2;
	}

	/** Minus the picture's top offset in the view. */
	public float getAY() {
		return -(getHeight() - getScaledHeight()) / 2;
	}

	/** Percent of the picture's width per view pixel. */
	public float getBX() {
		// In the example, 100 / 800 = 0.125, so view x 500 maps to (500 - 100) * 0.125 = 50
		// percent. With no picture, the width is 0 and this is Infinity.
		return 100 / getScaledWidth();
	}

	/** Percent of the picture's height per view pixel. */
	public float getBY() {
		return 100 / getScaledHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getScaledWidth() / 100;
		float h = getScaledHeight() / 100;
		// w stays 0 until the picture is sized, so the marks are not drawn until then.
		if (mMarks != null && w > 0) {
			for (Mark.MarkItem mark : mMarks) {
				// This is the reverse of the getBX mapping: in the example, 50 percent gives 50 *
				// 8 + 100 = 500.
				float left = mark.getX() * w - getAX();
				float top = mark.getY() * h - getAY();
				canvas.drawRect(left, top, left + mark.getWidth() * w, top + mark.getHeight() * h, mMarkPaint);
				if (mark.getUser() != null && mark.getUser().getItem() != null)
					canvas.drawText(mark.getUser().getItem().getLogin(), left, top - 4, mMarkPaint);
			}
		}
		GalleryActivity gallery = (GalleryActivity) getContext();
		if (gallery.getMode() == GalleryActivity.MODE_MARK) {
			RectF mark = gallery.getCurrentMark();
			// The current mark is drawn exactly as given, so the activity keeps it in view pixels.
			canvas.drawRect(mark, mNewMarkPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		GalleryActivity gallery = (GalleryActivity) getContext();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Every gesture starts out as a tap until a move in MODE_MARK marks it as a drag.
				mMoved = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (gallery.getMode() == GalleryActivity.MODE_MARK) {
					// Every pointer is passed on by index, so the activity receives each finger's
					// position.
					for (int i = 0; i < event.getPointerCount(); i++)
						gallery.onMove(this, i, event.getX(i), event.getY(i));
					// Only moves in MODE_MARK count; in other modes a drag still ends in
					// onClickImage at ACTION_UP.
					mMoved = true;
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!mMoved) {
					gallery.onClickImage(this, event.getX(), event.getY());
					invalidate();
				}
				break;
		}
		// Consuming every event keeps the later MOVE and UP events of the gesture coming to this
		// view.
		return true;
	}

	class LoadMarksTask extends LoadAnythingTask<Mark> {
		public LoadMarksTask(Context context) {
			super(context);
		}

		@Override
		public Mark onGetData(Connection<Geometria> connection) {
			// mPictureId is read on the background thread when the task runs.
			return connection.getApi().marksOperations().getMarks(mPictureId);
		}

		@Override
		protected void onPostExecute(Mark result) {
			super.onPostExecute(result);
			// A failed or empty load keeps the marks already shown.
			if (result != null && result.getData() != null) {
				mMarks = result.getData().getItems();
				invalidate();
			}
		}
	}
}
