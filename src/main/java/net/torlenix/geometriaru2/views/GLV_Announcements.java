/*
 * A paged list of announcements for the query held in mRequest. Activation on an empty list, and
 * each scroll to the bottom, start a LoadAnnouncementsTask that asks for m_limit items from
 * m_offset; its pre-execute step installs a fresh adapter only when m_offset is 0, and its result
 * appends the items and advances the offset. Clicking an item opens the details screen with the
 * adapter and the request.
 */
package net.torlenix.geometriaru2.views;

import android.content.Context;
import android.util.Log;
import android.widget.ListAdapter;

import com.redmadrobot.geometria.api.Announcements;
import com.redmadrobot.geometria.api.Announcements.AnnouncementItem;
import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.widget.AnnounceLikeAdapter;
import com.redmadrobot.geometria.widget.GeomListView;

import net.torlenix.geometriaru2.AnnouncementRequest;
import net.torlenix.geometriaru2.BaseActivity;
import net.torlenix.geometriaru2.LoadAnythingTask;

import org.springframework.social.connect.Connection;

/**
 * List of announcements.
 * Specific request set by AnnouncementRequest.
 */
public class GLV_Announcements extends GeomListView {

	private static final String tag = "GLV_Announcements";

	@Override
	public void onScrolledDown() {
		super.onScrolledDown();
		// Loads the next page from the current m_offset; the offset moves only when the result
		// arrives in onPostExecute.
		new LoadAnnouncementsTask(getContext()).execute(
				mConnection);
	}
	
	/**
	 * Loads data if it wasn't loaded before
	 */
	@Override
	public void OnActivated(final Connection<Geometria> connection) {
		super.OnActivated(connection);	
		
		//if has no data, than load
		ListAdapter a = getTrueAdapter();
		if (a == null || a.getCount() == 0) {
			m_offset = 0;
			Log.d(tag, "Loading items due to onActivated event");
			new LoadAnnouncementsTask(getContext()).execute(
					connection);
		}
	}
	
	public GLV_Announcements(Context context) {
		super(context);
	}

	/**
	 * Must be set before the first load, since onGetData passes it to the API as the query.
	 */
	AnnouncementRequest mRequest = null;
	
	@Override
	public void onItemClicked(int position) {
		AnnounceLikeAdapter adapter = (AnnounceLikeAdapter)getTrueAdapter();
		BaseActivity parentActivity = (BaseActivity)getContext();
		parentActivity.startAnnounceDetailsActivity(position, adapter, mRequest, true);
	}
	
	public void setAnnouncementRequest(AnnouncementRequest r) {
		mRequest = r;
	}
	
	public AnnouncementRequest getRequest() {
		return mRequest;
	}
	
	private class LoadAnnouncementsTask extends LoadAnythingTask<Announcements> {
			
		public LoadAnnouncementsTask(Context context) {
			super(context);
		}
		
		@Override
		protected void onPreExecute() {
			// Only the first page replaces the adapter; later pages keep it so onPostExecute can
			// append to it.
			if (m_offset == 0)
			mList.setAdapter(new AnnounceLikeAdapter(getContext(), false));
			loadingStarted();
			super.onPreExecute();
		}
		
		@Override
		public Announcements onGetData(Connection<Geometria> connection) {
			return connection.getApi().announcementsOperations()
					.getAnnouncements(mRequest, m_limit, m_offset);
		}

		@Override
		protected void onPostExecute(Announcements result) {
			super.onPostExecute(result);
			
			//Null pointers defend
			AnnouncementItem[] items= null;
			if (result != null && result.getData() != null) 
				items = result.getData().getItems();
			
			//switch to the next view if there are no announcements
			try {			
				//total number of elements
				if (result.getData().getTotalCount()==0) {
					// A total count of zero switches the list switcher to its next view; if the
					// result or its data is null the exception is caught and no switch happens.
					mListSwitcher.showNext();
				}
			} catch (Exception e) {
			}
			
			if (items != null) {				
				//use trueAdapter (without header view)
				AnnounceLikeAdapter a = (AnnounceLikeAdapter)getTrueAdapter(); 
				a.appendItems(items); 
				m_offset += items.length;	
				
				// An empty page means the end of the results, so further scroll loads are locked.
				if (items.length == 0) lockLoadEvent();
			}
			loadingComplete();			
		}
	}
}
