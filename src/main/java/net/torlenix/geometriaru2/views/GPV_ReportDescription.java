/*
 * Shows one photo report as a pager page. OnActivated starts two parallel loads on the given
 * connection: one for the description and one for the pictures. When the description arrives it
 * fills the header views, swaps the loading view for the content on the first arrival, and caches
 * the like and comment state. The pictures go into the grid. The shared control bar is written
 * only while this page is displayed, and is refreshed from that cache when the page comes on top.
 * Acting as the comments obtainer, the page fetches and posts this report's comments.
 */
package net.torlenix.geometriaru2.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.redmadrobot.geometria.api.BoolResult;
import com.redmadrobot.geometria.api.Comments;
import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.Picture;
import com.redmadrobot.geometria.api.Reports;
import com.redmadrobot.geometria.obtainers.ObtainDataComments;
import com.redmadrobot.geometria.widget.GeomPageView;
import com.redmadrobot.geometria.widget.ImagePaneRowAdapter;

import net.torlenix.geometriaru2.AttendersActivity;
import net.torlenix.geometriaru2.BaseActivity;
import net.torlenix.geometriaru2.CommentsActivity;
import net.torlenix.geometriaru2.GalleryActivity;
import net.torlenix.geometriaru2.LikeTask;
import net.torlenix.geometriaru2.LoadAnythingTask;
import net.torlenix.geometriaru2.R;
import net.torlenix.geometriaru2.Stuff;

import org.springframework.social.connect.Connection;

/** Страница репортажа: заголовок, место, дата и фотографии */
public class GPV_ReportDescription extends GeomPageView implements ObtainDataComments {

	/**
	 * The background tasks read this when they run, so setReportID must be called before
	 * OnActivated.
	 */
	private int mReportID = 0;
	/** The control bar belongs to the page on top; it is updated only while this is true. */
	boolean mIsDisplayed = false;
	/**
	 * Nonzero means the current user already liked the report; the value comes from the loaded
	 * report's current-user vote.
	 */
	int mIsCurrentUserLiked = 0;
	int mCommentsCount = 0;
	ViewSwitcher mSwitcher;
	ImagePaneRowAdapter mPictures;
	Typeface regular, bold;
	/**
	 * Stays null until the first description arrives. It serves as the first-load flag for the
	 * switcher and as the guard for sharing.
	 */
	Reports.ReportItem mResult;

	public GPV_ReportDescription(Context context) {
		super(context);
		init(context);
	}

	public GPV_ReportDescription(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		// The layout is inflated without a parent, which drops the root's own layout params, so
		// full-size params are given here instead.
		View view = LayoutInflater.from(context).inflate(R.layout.report, null);
		addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		mSwitcher = (ViewSwitcher) findViewById(R.id.reportSwitcher);
		// The typefaces are loaded from assets once per page and reused later in setupViews.
		regular = Typeface.createFromAsset(context.getAssets(), "PTSans-Regular.ttf");
		bold = Typeface.createFromAsset(context.getAssets(), "PTSans-Bold.ttf");

		mPictures = new ImagePaneRowAdapter(context, R.layout.grid_image);
		((ListView) findViewById(R.id.gridPictures)).setAdapter(mPictures);
		// a picture opens the gallery of the report at that picture
		mPictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent i = new Intent(getContext(), GalleryActivity.class);
				i.putExtra("id", mReportID);
				i.putExtra("number", position);
				// A picture can be clicked before the description has loaded, so the title extra
				// may be null.
				i.putExtra("title", mResult == null ? null : mResult.getTitle());
				getContext().startActivity(i);
			}
		});
	}

	public void setReportID(int reportId) {
		mReportID = reportId;
	}

	@Override
	public void OnActivated(Connection<Geometria> conn) {
		super.OnActivated(conn);
		// Both tasks run at the same time on the thread pool, so their results can arrive in
		// either order.
		new ReportDescriptionTask(getContext()).execute(conn);
		new ReportPicturesTask(getContext()).execute(conn);
	}

	void setupViews(final Reports.ReportItem result) {
		TextView title = (TextView) findViewById(R.id.textHeader);
		title.setTypeface(bold, Typeface.BOLD);
		title.setText(result.getTitle());
		TextView place = (TextView) findViewById(R.id.textPlace);
		place.setTypeface(regular);
		place.setText(result.getSubtitle());
		TextView date = (TextView) findViewById(R.id.textDate);
		date.setTypeface(regular);
		if (result.getDate() != null)
			date.setText(result.getDate().getDate() + " " + Stuff.MonthsGen[result.getDate().getMonth()]);
		TextView votes = (TextView) findViewById(R.id.textVotes);
		votes.setTypeface(bold, Typeface.BOLD);
		votes.setText("+" + result.getVotes());
		// INVISIBLE keeps the space of the votes badge, so zero votes leave the layout unchanged.
		votes.setVisibility(result.getVotes() > 0 ? View.VISIBLE : View.INVISIBLE);

		BarButton btnAttenders = (BarButton) findViewById(R.id.btnAttenders);
		// Friends are passed as 0, so only the attendance count shows. No attenders gives an empty
		// string, which hides the button entirely.
		String attenders = Stuff.getAttendersString(getResources(), result.getAttendersCount(), 0);
		btnAttenders.setVisibility(attenders.length() == 0 ? View.GONE : View.VISIBLE);
		btnAttenders.setText(attenders);
		btnAttenders.setImage(R.drawable.icon_checkin);
		btnAttenders.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getContext(), AttendersActivity.class);
				i.putExtra("id", mReportID);
				i.putExtra("type", "report");
				getContext().startActivity(i);
			}
		});
	}

	public void updateLikeButton() {
		if (mControlBar != null && mIsDisplayed)
			mControlBar.setLikeButtonType(mIsCurrentUserLiked != 0 ? ControlBar.LIKE_DISLIKE : ControlBar.LIKE_LIKE);
	}

	@Override
	public void onLike(ControlBar sender) {
		// Only a LIKE_LIKE button sends a vote. LIKE_WAIT then blocks repeat taps until the
		// request ends, so taps during the request and taps after a like both get the
		// already-liked toast.
		if (mControlBar.getLikeButtonType() == ControlBar.LIKE_LIKE) {
			mControlBar.setLikeButtonType(ControlBar.LIKE_WAIT);
			new LikeTask(getContext()) {
				@Override
				public BoolResult vote(Connection<Geometria> conn) {
					return conn.getApi().votesOperations().voteForReportId(mReportID, true);
				}

				@Override
				public void update() {
					mControlBar.setLikeButtonType(ControlBar.LIKE_DISLIKE);
					// Reloads the description so that the votes and the like state come from the
					// server.
					new ReportDescriptionTask(GPV_ReportDescription.this.getContext()).execute(mConnection);
				}

				@Override
				public void notify(String message) {
					// On failure the button returns to LIKE_LIKE so the user can try again.
					mControlBar.setLikeButtonType(ControlBar.LIKE_LIKE);
					((BaseActivity) GPV_ReportDescription.this.getContext()).showToastInUiThread(message);
				}
			}.execute(mConnection);
		} else
			((BaseActivity) getContext()).showToastInUiThread("Вы уже поставили лайк");
		// The base handler always runs, whether or not a vote was sent.
		super.onLike(sender);
	}

	@Override
	public void onComments(ControlBar sender) {
		// The page is registered before the comments screen starts, so getData and setData serve
		// this report.
		BaseActivity.setObtainer(this);
		Intent i = new Intent(getContext(), CommentsActivity.class);
		i.putExtra("id", mReportID);
		getContext().startActivity(i);
		super.onComments(sender);
	}

	@Override
	public void onShare(ControlBar sender) {
		// Nothing to share until the report has loaded.
		if (mResult != null) {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, mResult.getTitle());
			// The shared text is the title followed by the report URL.
			i.putExtra(Intent.EXTRA_TEXT, mResult.getTitle() + " " + mResult.getUrl());
			getContext().startActivity(Intent.createChooser(i, null));
		}
		super.onShare(sender);
	}

	@Override
	public Comments getData(Connection<Geometria> conn, int limit, int offset) {
		// Uses the connection passed in by the caller, whereas setData uses the page's own
		// mConnection.
		return conn.getApi().commentsOperations().getCommentsForReportId(mReportID);
	}

	@Override
	public Comments.CommentItem setData(String text) {
		return mConnection.getApi().commentsOperations().postCommentsForReportId(mReportID, text);
	}

	@Override
	public void onPageDisplayed() {
		mIsDisplayed = true;
		mControlBar.showButtons(false, true, true, true);
		// the pager may still be measuring this page, so the bar is laid out again afterwards
		mControlBar.post(new Runnable() {
			@Override
			public void run() {
				mControlBar.requestLayout();
			}
		});
		// The bar is shared between pages, so this page's cached count and like state are pushed
		// to it each time the page comes on top.
		mControlBar.setCommentsCount(mCommentsCount);
		updateLikeButton();
	}

	@Override
	public void onPageHidden() {
		super.onPageHidden();
		// From here on, finished loads update only the cached fields and leave the bar alone.
		mIsDisplayed = false;
	}

	class ReportDescriptionTask extends LoadAnythingTask<Reports.ReportItem> {
		public ReportDescriptionTask(Context context) {
			super(context);
		}

		@Override
		public Reports.ReportItem onGetData(Connection<Geometria> conn) {
			return conn.getApi().photoReportsOperations().getReportForId(mReportID);
		}

		@Override
		protected void onPostExecute(Reports.ReportItem result) {
			super.onPostExecute(result);
			if (result != null) {
				// Only the first successful load flips the switcher, so the reload after a like
				// does not flip it back. A null result leaves the page as it was.
				if (mResult == null)
					mSwitcher.showNext();
				mResult = result;
				setupViews(result);
				mIsCurrentUserLiked = result.getCurrentUserVote();
				mCommentsCount = result.getCommentsCount();
				if (mIsDisplayed)
					mControlBar.setCommentsCount(mCommentsCount);
				// updateLikeButton checks mIsDisplayed itself, so it needs no guard here.
				updateLikeButton();
			}
		}
	}

	class ReportPicturesTask extends LoadAnythingTask<Picture> {
		public ReportPicturesTask(Context context) {
			super(context);
		}

		@Override
		public Picture onGetData(Connection<Geometria> conn) {
			return conn.getApi().pictureOperations().getPictureByReportId(mReportID, 0, 50);
		}

		@Override
		protected void onPostExecute(Picture result) {
			super.onPostExecute(result);
			// Items are appended to what the grid already holds; a null result or null data adds
			// nothing.
			if (result != null && result.getData() != null)
				mPictures.appendItems(result.getData().getItems());
		}
	}
}
