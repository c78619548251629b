/*
 * The activity shows a paged photo gallery one picture at a time, fetching each picture from the
 * Geometria API the first time its page is selected. It also lets the user like a picture, comment
 * on it, share its URL and place a rectangular mark for a person on it. A GalleryAdapter sized
 * from the total the server reports backs the pager, and LoadPictureTask fills one slot and then
 * refreshes the title, comment counter and like button. Taps and drags on a GalleryImageView
 * arrive through onClickImage and onMove, which switch between menu, view and mark modes and move
 * two corner points that getCurrentMark turns into a rectangle. Marking starts in onSetMark, which
 * opens the people picker; onActivityResult then removes a mark or enters mark mode, and
 * onMarkApply sends the rectangle through SendMark.
 */
package net.torlenix.geometriaru2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.github.ignition.core.widgets.RemoteImageView;
import com.redmadrobot.geometria.api.BoolResult;
import com.redmadrobot.geometria.api.Comments;
import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.Mark;
import com.redmadrobot.geometria.api.Picture;
import com.redmadrobot.geometria.api.interfaces.IGalleryItem;
import com.redmadrobot.geometria.obtainers.ObtainDataComments;
import com.redmadrobot.geometria.widget.GalleryAdapter;
import com.redmadrobot.geometria.widget.ViewPagerEx;

import java.lang.ref.WeakReference;
import java.util.List;

import net.torlenix.geometriaru2.views.GalleryImageView;

import org.springframework.social.connect.Connection;

public class GalleryActivity
extends BaseActivity 
implements ObtainDataComments {
	protected static final String tag = "GalleryActivity";
	/**
	 * Interaction modes kept in mMarkMode: in MODE_MENU the header and controls are visible,
	 * MODE_VIEW hides them, and MODE_MARK stops paging so touches move the mark rectangle.
	 */
	public static final int MODE_MENU = 0;
	public static final int MODE_VIEW = 1;
	public static final int MODE_MARK = 2;

	/**
	 * Transform of the current image view, copied in onMarkApply; SendMark maps a view-space
	 * rectangle to server coordinates as (left + mAX) * mBX and (top + mAY) * mBY.
	 */
	private float mAX;
	private float mAY;
	private float mBX;
	private float mBY;
	/**
	 * Scaled image size, the divisor that turns mark width and height into percentages.
	 */
	private float mWidth;
	private float mHeight;

	/**
	 * Id of the picture being marked, set by onSetMark, onMove and onClickImage and sent by
	 * SendMark; onSetMark also uses it as the view id to find the page's GalleryImageView.
	 */
	private int mPictureId;
	ViewPagerEx mViewPager;
	ViewSwitcher mSwitcherControl;
	RelativeLayout mCustomHeader;
	TextView mGalleryCounter;
	TextView mCommentsCounter;
	TextView mGalleryTitle;
	ViewSwitcher mLikeWrap;
	ImageButton mLike;
	GalleryAdapter adapter;
	/**
	 * Id of the person to mark or unmark, as a string from the people picker or from the current
	 * user; SendMark parses it with Integer.valueOf.
	 */
	String mUserId;
	/**
	 * Id from the intent; LoadPictureTask passes it to getPictureByUserId when dirtyHack is set,
	 * and to getPictureByReportId otherwise.
	 */
	int mReportID = 0;
	/**
	 * Held weakly, so the activity does not keep a paged-out image view alive; readers check get()
	 * for null, except onMarkApply, which relies on its catch.
	 */
	WeakReference<GalleryImageView> mCurrentView = new WeakReference<GalleryImageView>(null);
	private final boolean mPendingRequest = false;
	/**
	 * URL of the most recently fetched picture; onImageLoaded hides the wait dialog only when the
	 * image that finished loading has this URL.
	 */
	String currImageUrl = "";
	/**
	 * Zero-based index of the visible page.
	 */
	int mCurrentPos = 0;
	/**
	 * Two corners of the mark rectangle in view coordinates, in either order; fixPoints normalises
	 * them.
	 */
	PointF mFingerOne = new PointF();
	PointF mFingerTwo = new PointF();
	int mMarkMode = MODE_VIEW;
	/**
	 * Set once a pointer other than index 0 moves in onMove; while it is set, taps no longer
	 * recentre the mark and each pointer drives its own corner. setMode clears it on leaving mark
	 * mode.
	 */
	boolean mMultiTouchMode = false;
	int mOffset = 0;
	int mLimit = 1;
	/**
	 * Total pictures reported by the server; it sizes the adapter and the page counter and stays
	 * zero until the first load finishes.
	 */
	int mTotalCount = 0;
	boolean dirtyHack = false;
	/**
	 * Like-button states: LIKE_LIKE and LIKE_DISLIKE show mLike with the matching icon, and
	 * LIKE_WAIT flips the switcher to its other child while a vote is in flight.
	 */
	public static final int LIKE_LIKE = 0;
	public static final int LIKE_DISLIKE = 1;
	public static final int LIKE_WAIT = 2;
	private int mLikeButtonType = LIKE_LIKE;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBaseActivity();
		// Extras are required here: without them getExtras() returns null and onCreate throws.
		mReportID = getIntent().getExtras().getInt("id");
		dirtyHack = getIntent().getExtras().getBoolean("dirtyHack", false);

		setContentView(R.layout.gallery);
		mViewPager = (ViewPagerEx)findViewById(R.id.realViewPager);
		mViewPager.setPagingEnabled(true);

		mSwitcherControl = (ViewSwitcher)findViewById(R.id.switchableControl);
		mCustomHeader = (RelativeLayout)findViewById(R.id.customHeaderBar);
		mGalleryCounter = (TextView)findViewById(R.id.photoCounter);
		mGalleryCounter.setTypeface(regular);
		mGalleryTitle = (TextView)findViewById(R.id.galleryTitle);
		mGalleryTitle.setTypeface(regular);
		mCommentsCounter = (TextView)findViewById(R.id.commentsCounter);
		mCommentsCounter.setTypeface(regular);

		mLikeWrap = (ViewSwitcher)findViewById(R.id.btnLikeWrap);
		mLike = (ImageButton)findViewById(R.id.btnLike);

		/**
		 * Устанавливаем заголовок в хедере до загрузки первой фотографии
		 * если, конечно мы его знаем
		 */
		String title = getIntent().getExtras().getString("title");
		if(title == null) title = "Фотографии";
		mGalleryTitle.setText(title);

		/**
		 * Если на прошлой стадии был запомнен один или несколько результатов
		 * запросов (при наличии их списка получение данных сразу в onCreate)
		 * отобразим все сразу
		 */
		DataCache data = (DataCache) getLastNonConfigurationInstance();
		if (data == null){
			/**
			 * Нет сохраненных данных, запускаем загрузку
			 */
			mCurrentPos = getIntent().getExtras().getInt("number");		    
			waitDlgShow();
		    // Fetches the single picture at mCurrentPos; when it arrives, updateGallery builds the
		    // adapter with the server's total count.
		    LoadPictureTask loadPictureTask = new LoadPictureTask(this, mCurrentPos);
			loadPictureTask.execute(getConnection());
		} else {
			/**
			 * Выводим сохраненные данные.
			 */
			mCurrentPos = data.getCurrentPos();
			// On restore, mTotalCount is taken from the cached list's size rather than from the
			// server. The item at mCurrentPos goes to updateGallery, which creates the adapter
			// because this instance has none yet.
			List<IGalleryItem> mPicturesList = data.getPictures();
			mTotalCount = mPicturesList.size();
			updateGallery(mCurrentPos, mPicturesList.get(mCurrentPos));
			/**
			 * Установим список в адаптер
			 */
			adapter.setList(mPicturesList);
		}

		// Start with the header and controls hidden, which matches MODE_VIEW; the first tap on an
		// image shows them.
		mSwitcherControl.setVisibility(View.INVISIBLE);
		mCustomHeader.setVisibility(View.INVISIBLE);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int pos) {
				// The counter is updated before the item check, so it changes even while the
				// page's picture is still loading.
				updatePageCount(pos, mTotalCount);
				mCurrentPos = pos;
				Log.e(tag, String.format("page selected %d", pos));
				// A null item means this page has not been fetched yet, so it is loaded on demand
				// with one picture per request.
				IGalleryItem item = adapter.getItem(pos);
				if (item == null){
					Log.e(tag, "start loading data");
					waitDlgShow();
					LoadPictureTask loadPictureTask = new LoadPictureTask(GalleryActivity.this, mCurrentPos);
					loadPictureTask.execute(getConnection());
				} else{
					updateCommentsCounter(pos);
					updateMarkButton(pos);
					updateLikeButton(pos);
				}
			}

		});

		/**
		 * Ставим обработчик на кнопку возврата
		 */
		ImageButton btnGeometria = (ImageButton)findViewById(R.id.btnGeometria);
		btnGeometria.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				/**
				 * переходим в родительский Activity
				 */
				onBackPressed();
			}
		});

		/**
		 * Ставим обработчик на кнопку "комментировать"
		 */
		RelativeLayout btnCommens = (RelativeLayout)findViewById(R.id.btnComments);
		btnCommens.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The comments screen gets its data through setObtainer; getData and setData below
				// then act on the picture at mCurrentPos.
				Intent i = new Intent(GalleryActivity.this, CommentsActivity.class);
				/**
				 * Открываем активити комментариев, при этом можем комментировать
				 * только ту фотографию, которая открыта в текущий момент.
				 */
				setObtainer(GalleryActivity.this);
				startActivity(i);
			}
		});

		/**
		 * Ставим обработчик на кнопку "поделиться"
		 */
		ImageButton btnShare = (ImageButton)findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Any failure, such as no item yet loaded for the visible page, is swallowed and
				// the button does nothing.
				try {
					GalleryAdapter gadapter = (GalleryAdapter) mViewPager.getAdapter();
					IGalleryItem item = gadapter.getItem(mCurrentPos);

					/**
					 * Диалог выбора метода шаринга
					 */
					Intent i = new Intent(android.content.Intent.ACTION_SEND);
					// Shares the picture's title as the subject and its URL as plain text through
					// the system chooser.
					i.setType("text/plain");
					i.putExtra(android.content.Intent.EXTRA_SUBJECT, item.getTitle());
					i.putExtra(android.content.Intent.EXTRA_TEXT, item.getUrl());
					startActivity(Intent.createChooser(i, null));
				} catch(Exception e) {

				}
			}
		});
	}
	
	@Override
	public Connection<Geometria> getConnection() {
		return super.getConnection();
	}

	/**
	 * Инициализация адаптера для ViewPager.
	 * @param picturePos
	 * @param picture
	 */
	private void initAdapter(int picturePos, IGalleryItem picture) {
		// The page count is set before the adapter is attached so the pager knows every page, then
		// the given item is placed in its slot before the pager moves to it.
		adapter = new GalleryAdapter(this, onImageLoaded);
		adapter.setCount(mTotalCount);
		mViewPager.setAdapter(adapter);
		adapter.setItem(picturePos, picture);
		mViewPager.setCurrentItem(picturePos);
	}

	/**
	 * Создает/обновляет адаптер и устанавливает все данные в compound-элементах
	 * get-параметры нужны для случая повторного запуска активити при перевороте
	 * @param picturePos
	 * @param picture
	 */
	private void updateGallery(int picturePos, IGalleryItem picture) {
		// The adapter is created on the first picture, since the page count only becomes known
		// from the first server response.
		if(adapter == null) {
			initAdapter(picturePos, picture);
		} else {
			adapter.setItem(picturePos, picture);
		}
		// These refreshes use mCurrentPos; LoadPictureTask follows with the same calls for the
		// position it loaded.
		updateMarkButton(mCurrentPos);
		updateCommentsCounter(mCurrentPos);
		updatePageCount(mCurrentPos, mTotalCount);
	}

	/**
	 * Carries the visible position and the adapter's list from the old instance to the new one
	 * across a configuration change.
	 */
	class DataCache {
		int mCurrentPos = 0;
		List<IGalleryItem> mPictures;

		public DataCache(int currentPos, List<IGalleryItem> pictures) {
			mCurrentPos = currentPos;
			mPictures = pictures;
		}

		public int getCurrentPos() {
			return mCurrentPos;
		}

		public List<IGalleryItem> getPictures() {
			return mPictures;
		}
	}

	/**
	 * Fetches one picture at picturePos and, once it arrives, stores it in the adapter and
	 * refreshes the header and buttons. Orientation is frozen during the load so that a rotation
	 * does not restart the activity mid-request.
	 */
	class LoadPictureTask 
	extends LoadAnythingTask<Picture> {
		public IGalleryItem loadedPicture;

		private final static String tag = "LoadPicturesTask"; 
		int picturePos; 

		public LoadPictureTask(Context mContext, int picturePos) {
			super(mContext);
			this.picturePos = picturePos;
		}

		@Override
		public Picture onGetData(Connection<Geometria> gc) {
			// dirtyHack selects the user-based call; both calls pass mReportID, picturePos and 1.
			if (dirtyHack){
				return gc.getApi().pictureOperations().getPictureByUserId(mReportID, picturePos, 1);
			} else {
				return gc.getApi().pictureOperations().getPictureByReportId(mReportID, picturePos, 1);
			}
		}

	    @Override
	    protected void onPreExecute() {
		    super.onPreExecute();
			// Sensor-driven orientations are pinned to the fixed one matching the screen; for
			// example, SCREEN_ORIENTATION_SENSOR on a landscape screen becomes
			// SCREEN_ORIENTATION_LANDSCAPE. Other requested orientations are left alone.
			int curr_orientation = getRequestedOrientation();
			/**
			 * Если ориентация следует за сенсором,
			 * то во время загрузки поворот выключаем
			 */
			if (curr_orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (curr_orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (curr_orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR){
				setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
						? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
        }
		
		@Override
		protected void onPostExecute(Picture result) {
			try{
				// Only the first item is used, which matches the request for one picture. An empty
				// or null result throws, is logged, and skips the rest of this block.
				Picture.PictureItem[] pictures = result.getData().getItems();
				mTotalCount = result.getData().getTotalCount();
				loadedPicture = pictures[0];
				
				currImageUrl = loadedPicture.getUrl();
				/**
				 * Размораживаем ориентацию
				 */
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

				updateGallery(picturePos, loadedPicture);
				updateCommentsCounter(picturePos);
				updateMarkButton(picturePos);
				updateLikeButton(picturePos);
			} catch (Exception e){
				Log.d(tag, "exception", e);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Removes the mark for mUserId, asks the current image view to reload its marks, and hides the
	 * wait dialog shown by onActivityResult.
	 */
	class RemoveMark 
	extends LoadAnythingTask<Void> {
		public RemoveMark(Context mContext) {
			super(mContext);
		}

		@Override
		public Void onGetData(Connection<Geometria> gc) {
			return gc.getApi().marksOperations().removeMark(mUserId);
		}

		@Override
		protected void onPostExecute(Void result) {
			GalleryImageView picture = mCurrentView.get();
			if (picture != null){
				picture.onUpdateMarks();
			}
			waitDlgHide();
			super.onPostExecute(result);
		}

	}

	/**
	 * Sends the rectangle built from the finger points as a mark for mUserId on mPictureId,
	 * converted with the transform captured in onMarkApply.
	 */
	class SendMark 
	extends LoadAnythingTask<Mark> {
		public SendMark(Context mContext) {
			super(mContext);
		}

		@Override
	    protected void onPreExecute() {
			waitDlgShow();
			super.onPreExecute();
        }

		@Override
		public Mark onGetData(Connection<Geometria> gc){
			RectF currMark = getCurrentMark();

			Log.d(tag, "sending mark to server...");
			// Example: left 40, mAX 10 and mBX 2 give offsetX (40 + 10) * 2 = 100; a mark 100 wide
			// on an mWidth of 400 gives w = 25, a percentage truncated by the int cast.
			int offsetX = (int) ((currMark.left + mAX) * mBX);
			int offsetY = (int) ((currMark.top + mAY) * mBY);	
			int w = (int) (currMark.width() / mWidth * 100);
			int h = (int) (currMark.height() / mHeight * 100);

			Log.d(tag, "new mark has coords " + offsetX + ", " + offsetY + " and size " + w + ", " + h);
			// Integer.valueOf throws NumberFormatException when mUserId is not numeric.
			return gc.getApi().marksOperations().addMark(mPictureId,
					Integer.valueOf(mUserId),
					offsetX,
					offsetY,
					w,
					h);
		}

		@Override
		protected void onPostExecute(Mark result) {
			Log.d(tag, "SendMark: result is " + result);
			GalleryImageView picture = mCurrentView.get();
			if (picture != null){
				picture.onUpdateMarks();
			}
			waitDlgHide();
			super.onPostExecute(result);
		}
	}

	@Override
	public Comments getData(Connection<Geometria> c, int count, int offset) {
		GalleryAdapter adapter = (GalleryAdapter)mViewPager.getAdapter();
		IGalleryItem item = adapter.getItem(mCurrentPos);

		return c.getApi().commentsOperations().getCommentsForPhotoPictureId(item.getId());
	}

	@Override
	public Comments.CommentItem setData(String data) {
		GalleryAdapter adapter = (GalleryAdapter)mViewPager.getAdapter();
		IGalleryItem item = adapter.getItem(mCurrentPos);
		Geometria api = getConnection().getApi();

		return api.commentsOperations().postCommentsForPhotoPictureId(item.getId(), data);
	}

	/**
	 * Normalises two corners into a rectangle with left <= right and top <= bottom; for example,
	 * (120, 30) and (20, 80) give left 20, top 30, right 120, bottom 80.
	 */
	public RectF fixPoints(PointF one, PointF two){
		RectF res = new RectF();

		if (one.x > two.x){
			res.left = two.x;
			res.right = one.x;
		} else{
			res.left = one.x;
			res.right = two.x;
		}

		if (one.y > two.y){
			res.top = two.y;
			res.bottom = one.y;
		} else{
			res.top = one.y;
			res.bottom = two.y;
		}

		return res;
	}

	/**
	 * Скрываем диалог ожидания, когда загрузилась текущая картинка
	 */
	private final RemoteImageView.OnImageLoaded onImageLoaded = new RemoteImageView.OnImageLoaded(){
		@Override
		public void onImageLoaded(String url) {
			if (currImageUrl.equals(url))
				waitDlgHide();
		}
	};

	void updateCommentsCounter(int pos)
	{
		GalleryAdapter adapter = (GalleryAdapter)mViewPager.getAdapter();
		IGalleryItem item = adapter.getItem(pos);

		// A page that is not loaded yet has no item and leaves the header untouched; a null title
		// keeps the previous title.
		if (item != null){
			int comments = item.getCommentsCount();
			String title = item.getTitle();
			if (title != null) {
				mGalleryTitle.setText(title);
			}
			mCommentsCounter.setText(String.valueOf(comments));
			// The counter badge is hidden when there are zero comments.
			mCommentsCounter.setVisibility(comments > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void updateLikeButton(int pos) {
		// Unlike updateCommentsCounter, this needs a loaded item at pos; any nonzero vote shows
		// the dislike icon.
		IGalleryItem item = ((GalleryAdapter)mViewPager.getAdapter()).getItem(pos);
		if(item.getCurrentVote() != 0) 
			setLikeButtonType(LIKE_DISLIKE);
		else setLikeButtonType(LIKE_LIKE);
		 
	}
	
	public void updateMarkButton(int pos) {
	}

    /**
     * Acts only in the LIKE_LIKE state, so taps while waiting or after liking do nothing. item is
     * final, so the task keeps the picture that was visible at tap time. The update override sets
     * the dislike icon and records vote 1 on the item, and notify shows a toast and restores the
     * like state.
     */
    public void onLike(View view) {
        final IGalleryItem item = ((GalleryAdapter) mViewPager.getAdapter()).getItem(mCurrentPos);
    	if(getLikeButtonType() == LIKE_LIKE) {
    		setLikeButtonType(LIKE_WAIT);
	        LikeTask lt = new LikeTask(this) {
	            @Override
	            public BoolResult vote(Connection<Geometria> gc) {
	                return gc.getApi().votesOperations().voteForPictureId(item.getId(), true);
	            }
	            @Override
	            public void update() {
	            	setLikeButtonType(LIKE_DISLIKE);
	                item.setCurrentVote(1);
	            }
	            @Override
	            public void notify(String msg) {
	                showToastInUiThread(msg);
	                setLikeButtonType(LIKE_LIKE);
	            }
	        };
	        lt.execute(getConnection());
    	}
    }

    /**
     * Remembers the visible picture and its view, found by using the picture id as the view id,
     * then opens the people picker; the picker's answer arrives in onActivityResult.
     */
    public void onSetMark(View view){
    	Log.d(tag, "OnSetMark");
    	mPictureId = ((GalleryAdapter)mViewPager.getAdapter()).getItem(mCurrentPos).getId();
    	mCurrentView = new WeakReference<GalleryImageView>((GalleryImageView)mViewPager.findViewById(mPictureId));
		Intent i = new Intent(this, MarkedPeopleActivity.class);
		i.putExtra("id", mPictureId);
		startActivityForResult(i, 1);
	}
	
	public void onMarkApply(View v){
		// Flips the switcher back from the mark controls. The view's transform is copied into
		// fields before the task runs because onGetData reads them. If the view is gone, the
		// exception is logged and no mark is sent; the mode returns to menu either way.
		mSwitcherControl.showNext();
		try{
			/**
			 * 1. Конвертируем выделенный элемент
			 */
			GalleryImageView i = mCurrentView.get();
			mAX = i.getAX();
			mAY = i.getAY();
			mBX = i.getBX();
			mBY = i.getBY();
			mWidth = i.getScaledWidth();
			mHeight = i.getScaledHeight();
			new SendMark(this).execute(getConnection());
		} catch (Exception e){
			Log.d(tag, "", e);
		}
		setMode(MODE_MENU);
		return;
	}

	public void onMarkCancel(View v){
		// Leaves mark mode without sending and redraws the view so it reflects menu mode.
		mSwitcherControl.showNext();
		GalleryImageView i = mCurrentView.get();
		setMode(MODE_MENU);
		if (i != null){
			i.redraw();
		}
	}

	/**
	 * Entering mark mode centres a 100-by-100 square on the current view; for example, a
	 * 480-by-800 view gives corners (190, 350) and (290, 450). It also stops paging so drags move
	 * the mark, while any other mode re-enables paging and clears multitouch.
	 */
	void setMode(int mode)
	{
		mMarkMode = mode;
		if (mode == MODE_MARK){
			GalleryImageView i = mCurrentView.get();
			if (i != null){
				mFingerOne.set(i.getWidth() / 2 - 50, i.getHeight() / 2 - 50);
				mFingerTwo.set(i.getWidth() / 2 + 50, i.getHeight() / 2 + 50);
			}
			mViewPager.setPagingEnabled(false);
		} else {
			mViewPager.setPagingEnabled(true);
			mMultiTouchMode = false;
		}
	}

	public int getMode(){
		return mMarkMode;
	}

    /**
     * With only pointer 0 seen, a drag moves the whole 100-by-100 square centred on the touch.
     * After any other index appears, multitouch stays on and each pointer moves its own corner
     * until setMode leaves mark mode.
     */
    public void onMove(GalleryImageView view, int pNum, float x, float y) {
    	mPictureId = view.getPictureId();
    	mCurrentView = new WeakReference<GalleryImageView>(view);
			if (pNum != 0){
				mMultiTouchMode = true;
			}
			if (mMultiTouchMode){
				if (pNum == 0){
					mFingerOne.y = y;
					mFingerOne.x = x;
				} else {
					mFingerTwo.y = y;
					mFingerTwo.x = x;
				}
			} else {
					mFingerOne.set(x - 50, y - 50);
					mFingerTwo.set(x + 50, y + 50);
			}
    }
    /**
     * A tap toggles between menu and view modes, showing or hiding the header and controls; in
     * mark mode it recentres the square on the tap unless multitouch is on.
     */
    public void onClickImage(GalleryImageView view, float x, float y) {
    	mPictureId = view.getPictureId();
    	mCurrentView = new WeakReference<GalleryImageView>(view);
    	Log.d(tag, "Gallery has received onClickImage event");
		switch (mMarkMode) {
			case MODE_MENU:
				setMode(MODE_VIEW);
				mSwitcherControl.setVisibility(View.INVISIBLE);
				mCustomHeader.setVisibility(View.INVISIBLE);
				break;
			case MODE_VIEW:
				setMode(MODE_MENU);
				mSwitcherControl.setVisibility(View.VISIBLE);
				mCustomHeader.setVisibility(View.VISIBLE);
				break;
			case MODE_MARK:
				/**
				 * В мультитач режиме не трогаем маркер
				 */
				if (mMultiTouchMode)
					break;
				mFingerOne.set(x - 50, y - 50);
				mFingerTwo.set(x + 50, y + 50);
				break;
		}
	}
    
    public RectF getCurrentMark(){
    	return fixPoints(mFingerOne, mFingerTwo);
    }
    
    /**
     * Переключает количество страниц в нашем фоторепортаже
     * @param curr
     * @param total
     */
    public void updatePageCount(int curr, int total) {
		// curr is zero-based, so page 0 of 12 is shown as "1 из 12".
		String galleryCounter = String.format("%d из %d", curr + 1, total);
	    mGalleryCounter.setText(galleryCounter);
    }

    @Override
   	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	/**
    	 * Если вернулся пустой Intent, не вываливаемся по NPE
    	 */
    	try {
	   		// MARK_REMOVE removes a mark, MARK_SELF marks the current user, and MARK_USER marks the
	   		// returned id. Extras without "mode" read as 0, which is MARK_REMOVE. A null intent is
	   		// swallowed, and super is always called.
	   		int mode = data.getExtras().getInt("mode");
	   		mUserId = data.getExtras().getString("id");
	    	switch (mode){
	    	case MarkedPeopleActivity.MARK_REMOVE:
				/**
				 * Случай "Удалить метку"
				 */
	    		setMode(MODE_MENU);
	    		new RemoveMark(this).execute(getConnection());
	    		waitDlgShow();
	    		break;
	    	case MarkedPeopleActivity.MARK_SELF:
				/**
				 * Отмечаем текущего пользователя, его id лежит в BaseActivity
				 */
	    		Log.d(tag, "user stored in BaseActivity: " + getCurrentUser().getLogin() + " id=" + getCurrentUser().getId());
	    		// The id returned by the picker is replaced with the current user's id.
	    		mUserId = String.valueOf(getCurrentUser().getId());
	    		Log.d(tag, "user id stored in connection object: " + mUserId);
	    		// showNext switches to the mark controls; onMarkApply and onMarkCancel flip back.
	    		mSwitcherControl.showNext();
	    		setMode(MODE_MARK);
	    		break;
	    	case MarkedPeopleActivity.MARK_USER:
	    		mSwitcherControl.showNext();
	    		setMode(MODE_MARK);
	    		break;
	    	}
    	} catch (NullPointerException e){}
   		super.onActivityResult(requestCode, resultCode, data);
   	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		Log.d(tag, "onRetainNonConfigurationInstance");
		// Keeps the position and the fetched pictures across rotation; before the first picture
		// arrives there is no adapter, and the new instance loads again.
		final Object customData = adapter != null ? new DataCache(mCurrentPos, adapter.getList()) : null;
		return customData;
	}

	@Override
	public void setLikeButtonType(int type) {
		switch(type) {
			case LIKE_LIKE:
				if(mLikeWrap.getCurrentView() != mLike)
					mLikeWrap.showNext();
				mLike.setImageResource(R.drawable.icon_like);
				mLikeButtonType = type;
				break;
			case LIKE_DISLIKE:
				if(mLikeWrap.getCurrentView() != mLike)
					mLikeWrap.showNext();
				mLike.setImageResource(R.drawable.icon_dislike);
				mLikeButtonType = type;
				break;
			case LIKE_WAIT:
				if(mLikeWrap.getCurrentView() == mLike)
					mLikeWrap.showNext(); 
				mLikeButtonType = type;
				break;
		}
	}

	public int getLikeButtonType() {
		return mLikeButtonType;
	}

    /**
     * Passes through to the pager's swipe switch.
     */
    public void setPagingEnabled(boolean enabled) {
    	mViewPager.setPagingEnabled(enabled);
    }
}
