/*
 * Shows the current user's pictures in a list that loads more pages as the user scrolls, starting
 * each page at mOffset and asking for mLimit items. The scroll listener and LoadPicturesTask share
 * mOffset, mComplete and mDownloading, which keep one load running at a time and stop loading once
 * a page comes back empty. If nothing loads at all, the switcher moves to the empty view. Tapping
 * a picture opens GalleryActivity at that position.
 */
package net.torlenix.geometriaru2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.flurry.android.FlurryAgent;
import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.Picture;
import com.redmadrobot.geometria.utils.BitmapDownloader;
import com.redmadrobot.geometria.widget.ImagePaneRowAdapter;

import net.torlenix.geometriaru2.views.HeaderBar;

import org.springframework.social.connect.Connection;

public class MyPhotoActivity extends BaseActivity {

    int 					mUserId = 0;
    ListView				grid;

    ViewSwitcher            mSwitcher;

    ImagePaneRowAdapter		mImagePaneAdapter = null;

    /**
     * mLimit is the page size. mOffset grows by the number of pictures actually received.
     */
    int						mLimit = 20;
    int						mOffset = 0;
    /**
     * mComplete is set once a page returns no pictures. mDownloading blocks a second task from
     * starting while one is still running.
     */
    private boolean 		mComplete = false;
    private boolean 		mDownloading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_photo);
        mSwitcher = (ViewSwitcher) findViewById(R.id.photoSwitcher);
        Log.d("MyPhotoActivity", "mSwitcher " + mSwitcher);
        initBaseActivity();
        setHeaderBar(false, false);
        setHeaderBarListener(new HeaderBarHandler() {
			@Override
			public void onSearch(HeaderBar sender) {
			}

			@Override
			public void onDate(HeaderBar sender) {
			}

			@Override
			public void onBack(HeaderBar sender) {
				MyPhotoActivity.this.onBackPressed();
			}
        });
        setActivityTitle("Мои фото");
        
        mImagePaneAdapter = new ImagePaneRowAdapter(this, R.layout.picture_for_grid);
        mUserId = getCurrentUser().getId();

 		grid = (ListView)findViewById(R.id.gridPictures);
        grid.setAdapter(mImagePaneAdapter);
        grid.setOnScrollListener(onScroll);

        // GalleryActivity receives the user id, a title, a flag and the index of the tapped
        // picture.
        mImagePaneAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent i = new Intent(MyPhotoActivity.this, GalleryActivity.class);
                i.putExtra("id", mUserId);
                i.putExtra("title", "Мои фотографии");
                i.putExtra("dirtyHack", true);
                i.putExtra("number", position);
                startActivity(i);
            }
        });

    	// Loads the first page. onScroll cannot start a load while totalItemCount is 0, so this
    	// call is needed to fill the list at all.
    	new LoadPicturesTask(this).execute(getConnection());
        FlurryAgent.onPageView();
    }

    private final AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Hands the scroll state to the shared BitmapDownloader.
            BitmapDownloader.getInstance(MyPhotoActivity.this).onScrollStateChanged(scrollState);
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires near the end of the list. For example, with first=10, visible=9 and total=20,
            // 19 >= 19 starts the next page.
            if (firstVisibleItem + visibleItemCount >= totalItemCount-1 && !mComplete && !mDownloading && totalItemCount > 0) {
                /* get new one */
                Log.e("scroll", "start mDownloading");
                // The flag is set before execute so that the scroll callbacks that follow skip
                // loading until onPostExecute clears it.
                mDownloading = true;
                try {
                    new LoadPicturesTask(MyPhotoActivity.this).execute(getConnection());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    class LoadPicturesTask extends LoadAnythingTask<Picture> {
	    public LoadPicturesTask(Context context) {
			super(context);
		}

		@Override
        protected void onPreExecute() {
			// Only the first page shows the blocking dialog; later pages load in the background.
			if (mOffset == 0)
				waitDlgShow();
        	super.onPreExecute();
        }

		@Override
		public Picture onGetData(Connection<Geometria> conn) {
			return conn.getApi().pictureOperations().getPictureByUserId(mUserId, mOffset, mLimit);
		}

	    @Override
	    protected void onPostExecute(Picture result) {
	    	try {
	    		Picture.PictureItem [] pictures = result.getData().getItems();
	    		// Advancing by the real count means the next request starts right after the last
	    		// picture received.
	    		mOffset += pictures.length;
	    		if (pictures.length == 0) {
	    			mComplete = true;
	    		}
	    		mImagePaneAdapter.appendItems(pictures);

                // Switches to the empty view only when the adapter holds no pictures after
                // appending.
                if (mImagePaneAdapter.getCount() == 0) {
                    mSwitcher.showNext();
                    mSwitcher.findViewById(R.id.emptyPhoto).setVisibility(View.VISIBLE);
                }
	    	} catch (Exception e) {}
            mDownloading = false;

	    	// Hidden after every page, although the dialog was shown only for the first one.
	    	waitDlgHide();
	        super.onPostExecute(result);
	    }
    }
}
