/*
 * Shows one announcement in full (title, place, votes, attenders, description, cover, date and
 * comments) and handles the like, attend, share and comment actions sent from a ControlBar.
 * setAnnounceID must come first, because every request sends mAnnounceID. Each activation runs
 * AnnounceDescriptionTask, whose result fills the views through setupViews and sets the attend and
 * like state. It then refreshes the bar buttons and reloads the latest comments. All tasks share
 * mPendingRequest and mIsDisplayed: while a request runs the buttons show a wait state, and the
 * bar is only touched while the page is on top. The page also serves as the comments obtainer for
 * CommentsActivity.
 */
package net.torlenix.geometriaru2.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.github.ignition.core.widgets.RemoteImageView;
import com.redmadrobot.geometria.api.Announcements;
import com.redmadrobot.geometria.api.BoolResult;
import com.redmadrobot.geometria.api.Comments;
import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.obtainers.ObtainDataComments;
import com.redmadrobot.geometria.widget.GeomPageView;

import net.torlenix.geometriaru2.AttendersActivity;
import net.torlenix.geometriaru2.BaseActivity;
import net.torlenix.geometriaru2.CommentsActivity;
import net.torlenix.geometriaru2.LikeTask;
import net.torlenix.geometriaru2.LoadAnythingTask;
import net.torlenix.geometriaru2.LoadLastCommentsTask;
import net.torlenix.geometriaru2.R;
import net.torlenix.geometriaru2.Stuff;

import org.springframework.social.connect.Connection;

/** Страница с полным описанием анонса */
public class GPV_AnnounceDescription extends GeomPageView implements
		ObtainDataComments {
	/* constant */
	private static final String tag = "GPV_AnnounceDescription";

	/* variables */
	private int mAnnounceID = 0;
	boolean mIsDisplayed = false; // находимся ли мы в данный момент сверху?
	/**
	 * Set by the updateComments callback and pushed to the bar in onPageDisplayed, so a hidden
	 * page still has the latest count ready.
	 */
	int mCommentsCount = 0;
	/**
	 * Comes from the last successful load or from a successful attend toggle.
	 */
	boolean mIsCurrentUserAttending = false;
	/**
	 * Holds the server's vote value. Any nonzero value counts as liked in updateLikeButton.
	 */
	int mIsCurrentUserLiked = 0;
	boolean mPendingRequest = false; // выполняется ли сейчас запрос
	ScrollView mScroller;

	/**
	 * Each description load flips this switcher once at start and once at the end, so it returns
	 * to the content view.
	 */
	ViewSwitcher mSwitcher;
	Typeface regular, bold;
	/**
	 * The last loaded item, or null when the last load failed. onShare reads it.
	 */
	Announcements.AnnouncementItem mResult;

	/**
	 * c-tor
	 * 
	 * @param context
	 */
	public GPV_AnnounceDescription(Context context) {
		super(context);
		init(context);
	}

	public GPV_AnnounceDescription(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	void updateComments() {
		// Skipped while no announcement id has been set.
		if (mAnnounceID != 0) {
			// берем от контрола последние комменты
			TextView txtLastComments = (TextView) findViewById(R.id.txtLastComments);
			final BarButton btnAllComments = (BarButton) findViewById(R.id.btnAllComments);
			LinearLayout comments = (LinearLayout) findViewById(R.id.layoutComments);

			LoadLastCommentsTask.UiCallback callback = new LoadLastCommentsTask.UiCallback() {
				@Override
				public void onCommentsReceived(Comments.CommentItem[] items) {
					// A null answer counts as zero comments.
					if (items != null)
						mCommentsCount = items.length;
					else
						mCommentsCount = 0;

					// The threshold of 5 matches setupViews. For example, 7 comments show the
					// "show all" text with the count string, and 5 show the "write a comment"
					// text.
					if (mCommentsCount <= 5)
						btnAllComments.setText("Написать комментарий");
					else
						btnAllComments.setText("Показать все "
								+ Stuff.getCommentCountString(mCommentsCount));

					// A hidden page keeps the count in mCommentsCount and does not touch the
					// shared bar.
					if (mIsDisplayed)
						mControlBar.setCommentsCount(mCommentsCount);
				}
			};
			// Passes this page as the obtainer, and the task fills the last-comments text and
			// layout itself.
			LoadLastCommentsTask lt = new LoadLastCommentsTask(getContext(),
					this, txtLastComments, comments, callback);
			lt.execute(mConnection);
		}
	}

	public void updateAttendButton() {
		if (mControlBar != null) {
			// Hidden pages leave the shared bar alone, and onPageDisplayed calls this again when
			// the page comes on top.
			if (mIsDisplayed) {
				int flag;

				// 2 - запрос выполняется, 1 - уже идёт, 0 - не идёт
				if (mPendingRequest)
					flag = ControlBar.ATTEND_WAIT;
				else if (mIsCurrentUserAttending)
					flag = ControlBar.ATTEND_WONT;
				else
					flag = ControlBar.ATTEND_WILL;

				mControlBar.setAttendButtonType(flag);
			}
		} else
			Log.d(tag(), "mControlBar is null!");
	}

	public void updateLikeButton() {
		if (mControlBar != null) {
			// A running request of either kind shows LIKE_WAIT, because mPendingRequest is shared.
			if (mIsDisplayed) {
				int flag;

				// 2 - запрос выполняется, 1 - лайк поставлен, 0 - нет лайка
				if (mPendingRequest)
					flag = ControlBar.LIKE_WAIT;
				else if (mIsCurrentUserLiked != 0)
					flag = ControlBar.LIKE_DISLIKE;
				else
					flag = ControlBar.LIKE_LIKE;

				mControlBar.setLikeButtonType(flag);
			}
		} else
			Log.d(tag(), "mControlBar is null!");
	}

	/**
	 * Инициализация
	 * 
	 * @param context
	 */
	public void init(Context context) {
		// Inflates the page layout and looks up the switcher and scroller before anything else
		// uses them. Each instance loads its own copies of both fonts from assets.
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = li.inflate(R.layout.announcement, null);
		addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mSwitcher = (ViewSwitcher) findViewById(R.id.switcherAnnouncement);
		mScroller = (ScrollView) findViewById(R.id.scrollerAnnouncement);

		// загружаем шрифты PT Sans из ассетов
		regular = Typeface.createFromAsset(context.getAssets(),
				"PTSans-Regular.ttf");
		bold = Typeface.createFromAsset(context.getAssets(), "PTSans-Bold.ttf");
	}

	/* public methods */
	/** Устанавливает AnnounceID для того, чтоб можно было запросить информацию */
	public void setAnnounceID(int anouncement_id) {
		mAnnounceID = anouncement_id;
		Log.d(tag(), "mAnnounceID=" + mAnnounceID);
	}

	@Override
	public void OnActivated(Connection<Geometria> conn) {
		super.OnActivated(conn);
		// Unlike the list views, the page reloads the announcement on every activation.
		new AnnounceDescriptionTask(getContext()).execute(conn);
	}

	void setupViews(final Announcements.AnnouncementItem result) {
		final TextView eventTitle = (TextView) findViewById(R.id.txtEventTitle);
		eventTitle.setTypeface(bold, Typeface.BOLD); // заголовок
		final TextView placeTitle = (TextView) findViewById(R.id.txtPlaceTitle);
		placeTitle.setTypeface(regular);
		final TextView monthText = (TextView) findViewById(R.id.txtMonth);
		monthText.setTypeface(bold, Typeface.BOLD); // месяц
		final TextView dateText = (TextView) findViewById(R.id.txtDate);
		dateText.setTypeface(bold, Typeface.BOLD); // число

		BarButton btnPlaceAdderss = (BarButton) findViewById(R.id.btnAddress);
		BarButton btnAttenders = (BarButton) findViewById(R.id.btnAttenders);
		BarButton btnAllComments = (BarButton) findViewById(R.id.btnAllComments);
		TextView votes = (TextView) findViewById(R.id.txtVotes);
		votes.setTypeface(bold, Typeface.BOLD); // голоса
		RemoteImageView announceImage = (RemoteImageView) findViewById(R.id.imgCover);

		final ViewSwitcher txtSwitcher = (ViewSwitcher) findViewById(R.id.textSwitcher);
		TextView txtBrief = (TextView) findViewById(R.id.txtBriefDescr);
		txtBrief.setTypeface(regular);
		TextView txtFull = (TextView) findViewById(R.id.txtFullDescr);
		txtFull.setTypeface(regular);

		// заголовок
		String title = result.getTitle();
		// INVISIBLE, not GONE, so the missing title still takes up its space in the layout.
		if (title != null) {
			eventTitle.setText(title);
			eventTitle.setVisibility(View.VISIBLE);
		} else
			eventTitle.setVisibility(View.INVISIBLE);

		// место проведения
		String place = null;
		// The place block can be absent. The title is then null and the view is hidden.
		if (result.getPlace() != null)
			place = result.getPlace().getItem().getTitle();
		if (place != null) {
			placeTitle.setText(place);
			placeTitle.setVisibility(View.VISIBLE);
		} else
			placeTitle.setVisibility(View.INVISIBLE);

		// Any exception, such as a null place, hides the address button. An empty address falls
		// back to the place title.
		try {
			String placeAdd = result.getPlace().getItem().getAddress();
			if (placeAdd == null || placeAdd.length() == 0)
				placeAdd = result.getPlace().getItem().getTitle();

			btnPlaceAdderss.setVisibility(View.VISIBLE);
			btnPlaceAdderss.setText(placeAdd);
			btnPlaceAdderss.setImage(R.drawable.icon_location);
		} catch (Exception ex) {
			btnPlaceAdderss.setVisibility(View.GONE);
		}

		// The listener is attached even when the button is hidden. It reads the place again at
		// click time.
		btnPlaceAdderss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float lat = result.getPlace().getItem().getLatitude();
				float lon = result.getPlace().getItem().getLongitude();
				String placeAdd = result.getPlace().getItem().getAddress();
				if (placeAdd == null || placeAdd.length() == 0)
					placeAdd = result.getPlace().getItem().getTitle();
				// For example, lat 55.75 and lon 37.62 give "geo:55.75,37.62?q=" followed by the
				// encoded address or title.
				String uri = "geo:" + lat + "," + lon + "?q=" + Uri.encode(placeAdd);
				mContext.startActivity(new Intent(
						android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
			}
		});

		// голоса
		String strvotes = (result.getVotes() >= 0 ? "+" : "-")
				+ String.valueOf(result.getVotes());
		// Only positive counts are shown, so the displayed prefix is always "+". For example, 3
		// gives "+3", while 0 or -2 hide the view.
		if (result.getVotes() > 0) {
			votes.setVisibility(View.VISIBLE);
			votes.setText(strvotes);
		} else
			votes.setVisibility(View.INVISIBLE);

		// придумываем надпись для аттендеров
		String attenders = Stuff.getAttendersString(getResources(),
				result.getAttendersCount(), result.getAttendingFriendsCount());
		// An empty attenders string from Stuff hides the button.
		if (attenders.length() == 0)
			btnAttenders.setVisibility(View.GONE);
		else {
			btnAttenders.setVisibility(View.VISIBLE);
			btnAttenders.setText(attenders);
		}
		btnAttenders.setImage(R.drawable.icon_checkin);

		// если анонс имеет описание, то нажатие переключает краткое и
		// полное описание
		String desc = result.getDescription();
		if (desc != null) {
			// картинки в описании заменяются прозрачной заглушкой
			Html.ImageGetter no_op = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					ColorDrawable cd = new ColorDrawable(0);
					return cd;
				}
			};

			// convert HTML text into spanned
			Spanned sdesc = Html.fromHtml(desc, no_op, null);

			// действия по заполнению короткого и полного описаний
			txtBrief.setText(sdesc);
			// Both views get the same spanned text, and a tap on the switcher flips between them.
			txtFull.setText(sdesc);

			// устанавливаем видимость (кое-где их нет у анонса)
			txtSwitcher.setVisibility(View.VISIBLE);
			txtSwitcher.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					txtSwitcher.showNext();
				}
			});
		} else
			txtSwitcher.setVisibility(View.INVISIBLE);

		// картинка
		try {
			{
				// A missing cover or URL throws here and is swallowed, so no image URL is set.
				announceImage.setErrorDrawable(R.drawable.no_photo);
				announceImage
						.setNoImageDrawable(R.drawable.placeholder_poster_xl);
				announceImage.setImageUrl(result.getCover().getOriginal()
						.getUrl());
				announceImage.loadImage();
			}
		} catch (Exception ex) {
		}

		// дата
		int date = result.getDate().getDate();
		Log.d("ANONS", String.valueOf(date));
		dateText.setText(String.valueOf(date));
		// getMonth() is used directly as the array index, so MonthsGen has to use the same
		// numbering as getMonth.
		String month = Stuff.MonthsGen[result.getDate().getMonth()];
		monthText.setText(month);

		btnAllComments.setImage(R.drawable.icon_comment);
		// Uses the same 5-comment threshold as the updateComments callback.
		if (result.getCommentsCount() <= 5)
			btnAllComments.setText("Написать комментарий");
		else
			btnAllComments.setText("Показать все "
					+ Stuff.getCommentCountString(result.getCommentsCount()));
		btnAllComments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowAllComments();
			}
		});

		btnAttenders.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowAttenders();
			}
		});
	}

	protected void onShowAttenders() {
		Intent i = new Intent(getContext(), AttendersActivity.class);
		// AttendersActivity receives the id plus type "announcement" to choose which attenders to
		// list.
		i.putExtra("id", mAnnounceID);
		i.putExtra("type", "announcement");
		Log.d("GPV_AnnounceDescription",
				"Preparing to display AttendersActivity...");
		getContext().startActivity(i);
	}

	protected void onShowAllComments() {
		Intent i = new Intent(getContext(), CommentsActivity.class);
		// говорим активити, чтоб оно вызвалось с назначенным нами
		// обтейнером комментариев
		BaseActivity.setObtainer(this);
		i.putExtra("id", mAnnounceID);
		getContext().startActivity(i);
	}

	/* public methods */
	@Override
	public void onAttend(ControlBar sender) {
		super.onAttend(sender);

		// Requests the opposite of the current state, so attending turns into not attending and
		// the other way round.
		WillAttendTask wat = new WillAttendTask(getContext(),
				!mIsCurrentUserAttending);
		wat.execute(mConnection);
		Log.d(tag(), "OnAttend");
	}

	@Override
	public void onLike(ControlBar sender) {
		// Only LIKE_LIKE sends a vote. Setting LIKE_WAIT straight away ignores repeat taps until
		// the task ends. Success sets LIKE_DISLIKE and reloads everything; failure returns to
		// LIKE_LIKE and shows the message.
		if (mControlBar.getLikeButtonType() == ControlBar.LIKE_LIKE) {
			mControlBar.setLikeButtonType(ControlBar.LIKE_WAIT);
			LikeTask lt = new LikeTask(getContext()) {
				@Override
				public BoolResult vote(Connection<Geometria> conn) {
					// Always sends a positive vote. No request ever removes a like.
					BoolResult result = conn
							.getApi()
							.votesOperations()
							.voteForAnnouncementId(mAnnounceID,
									true /* positive */);
					return result;
				}

				@Override
				public void update() {
					// On success the full reload also refreshes the vote count and
					// mIsCurrentUserLiked.
					mControlBar.setLikeButtonType(ControlBar.LIKE_DISLIKE);
					// обновляем полностью инфу в заголовках итд
					new AnnounceDescriptionTask(GPV_AnnounceDescription.this.getContext())
							.execute(getConnection());
				}

				@Override
				public void notify(String message) {
					// On failure the button returns to LIKE_LIKE so the user can try again.
					mControlBar.setLikeButtonType(ControlBar.LIKE_LIKE);
					((BaseActivity) GPV_AnnounceDescription.this.getContext()).showToastInUiThread(message);
				}
			};
			lt.execute(mConnection);

		} else
			((BaseActivity) getContext())
					.showToastInUiThread("Вы уже поставили лайк");
		// The base handler runs in both branches, after the task has started.
		super.onLike(sender);
	}

	@Override
	public void onShare(ControlBar sender) {
		// With no loaded item, mResult is null, the exception is swallowed and nothing is shared.
		// Otherwise the text is the title, subtitle and URL joined by spaces.
		try {
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, mResult.getTitle());
			i.putExtra(android.content.Intent.EXTRA_TEXT,
					mResult.getTitle() + " " + mResult.getSubtitle() + " "
							+ mResult.getUrl());
			getContext().startActivity(Intent.createChooser(i, null));
		} catch (Exception ex) {
		}
		super.onShare(sender);
	}

	/* implementations of ObtainDataComments */
	@Override
	public Comments getData(Connection<Geometria> conn, int limit, int offset) {
		// limit и offset не используются: комментарии загружаются все сразу
		Comments comments = conn.getApi().commentsOperations()
				.getCommentsForPhotoAnnouncementId(mAnnounceID);

		return comments;
	}

	@Override
	public Comments.CommentItem setData(String text) {
		// Posts through the connection stored at activation, not through one passed in.
		return mConnection
				.getApi()
				.commentsOperations()
				.postCommentsForPhotoAnnouncementId(mAnnounceID, text);
	}

	@Override
	public void onComments(ControlBar sender) {
		onShowAllComments();
		super.onComments(sender);
	}

	@Override
	public void onPageDisplayed() {
		// The flag is set first, because both update methods below do nothing while it is false.
		mIsDisplayed = true;
		mControlBar.showButtons(true, true, true, true);
		mControlBar.setCommentsCount(mCommentsCount);
		updateAttendButton();
		updateLikeButton();
	}

	@Override
	public void onPageHidden() {
		// After this, count and button updates stop reaching the shared bar.
		super.onPageHidden();
		mIsDisplayed = false;
	}

	@Override
	public void onResume() {
		// Reloads comments on every resume, so returning from CommentsActivity shows new comments.
		updateComments();
		super.onResume();
	}

	/* ========================================================== */
	/* private classes */
	/* ========================================================== */

	/* task for loading title & description */
	class AnnounceDescriptionTask extends
			LoadAnythingTask<Announcements.AnnouncementItem> {
		public AnnounceDescriptionTask(Context mContext) {
			super(mContext);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Switches to the loading view. onPostExecute flips it back on both outcomes.
			mSwitcher.showNext();
			// While the flag is set, both buttons show their wait state until onPostExecute clears
			// it.
			mPendingRequest = true;

			updateAttendButton();
			updateLikeButton();
		}

		@Override
		protected void onPostExecute(Announcements.AnnouncementItem result) {
			super.onPostExecute(result);

			// Stored even when null, so onShare never shares an older announcement after a failed
			// reload.
			mResult = result;
			mPendingRequest = false;
			if (result != null) {
				Announcements.AnnouncementItem item = result;
				Log.d(tag(), "Current announcement: " + item);
				setupViews(item);
				// The state is set after setupViews but before the button updates below, which
				// read it.
				mIsCurrentUserAttending = result.isCurrentUserAttending();
				mIsCurrentUserLiked = result.getCurrentUserVote();
				mScroller.setVisibility(View.VISIBLE);
				// Second flip, back from the loading view to the content.
				mSwitcher.showNext();
			} else {
				mScroller.setVisibility(View.INVISIBLE);
				// Undoes onPreExecute's flip, so the next load pairs up again.
				mSwitcher.showNext();
			}
			updateAttendButton();
			updateLikeButton();
			// Comments reload after each description load, including a failed one.
			updateComments();
		}

		@Override
		public Announcements.AnnouncementItem onGetData(
				Connection<Geometria> conn) {

			return conn.getApi().announcementsOperations()
					.getAnnouncementForId(mAnnounceID);
		}
	}

	class WillAttendTask extends LoadAnythingTask<Boolean> {
		/**
		 * The requested new attendance state, fixed when the task is created.
		 */
		boolean mWillAttend = true;

		public WillAttendTask(Context context, boolean willAttend) {
			super(context);
			mWillAttend = willAttend;
		}

		@Override
		protected void onPreExecute() {
			// Only the attend button is refreshed here, but updateLikeButton would also show wait
			// while this flag is set.
			mPendingRequest = true;
			updateAttendButton();
			super.onPreExecute();
		}

		@Override
		public Boolean onGetData(Connection<Geometria> conn) {
			Log.d("WillAttendTask", "requesting server mAnnounceID= "
					+ mAnnounceID + " mWillAttend=" + mWillAttend);

			Boolean result = conn.getApi().announcementsOperations()
					.isGoindToGoToAnnouncement(mAnnounceID, mWillAttend);

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Cleared on both outcomes so the button leaves its wait state. Only a non-null result
			// commits mWillAttend, and a null one keeps the old state.
			mPendingRequest = false;
			if (result != null)
				mIsCurrentUserAttending = mWillAttend;

			Log.d(tag(), "will attend command returned " + result);

			updateAttendButton();
			super.onPostExecute(result);
		}
	}

}
