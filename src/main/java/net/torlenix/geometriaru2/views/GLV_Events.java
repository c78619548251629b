/*
 * Shows the announcements of one user, chosen by setUserID, as a time list with a day-and-month
 * header. Activation with an empty list or a scroll to the bottom runs a LoadEventsTask. That task
 * fetches the user's announcements in a single request, with no limit or offset, and appends them
 * to an AnnounceLikeAdapter.
 */
package net.torlenix.geometriaru2.views;

import android.content.Context;
import android.widget.ListAdapter;

import com.redmadrobot.geometria.api.Announcements;
import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.widget.AnnounceLikeAdapter;
import com.redmadrobot.geometria.widget.GeomTimeListView;

import net.torlenix.geometriaru2.AnnounceLikeItem;
import net.torlenix.geometriaru2.BaseActivity;
import net.torlenix.geometriaru2.LoadAnythingTask;
import net.torlenix.geometriaru2.Stuff;

import org.springframework.social.connect.Connection;

public class GLV_Events extends GeomTimeListView {
	int mUserID = 0;

	public GLV_Events(Context context) {
		super(context);
	}

	@Override
	public void onScrolledDown() {
		super.onScrolledDown();
		new LoadEventsTask(getContext()).execute(mConnection);
	}

	@Override
	public void OnActivated(Connection<Geometria> Conn) {
		super.OnActivated(Conn);
		ListAdapter adapter = getTrueAdapter();
		if ((adapter == null) || (adapter.getCount() == 0)) {
			m_offset = 0;
			new LoadEventsTask(getContext()).execute(Conn);
		}
	}

	@Override
	public void onItemClicked(int position) {
		AnnounceLikeAdapter adapter = (AnnounceLikeAdapter) getTrueAdapter();
		BaseActivity activity = (BaseActivity) getContext();
		activity.startAnnounceDetailsActivity(position, adapter, null, false);
	}

	public void setUserID(int id) {
		mUserID = id;
	}
	
	@Override
	protected void onScrolled(int firstVisibleItem) {
		// Failures such as a null adapter or a position without an item are ignored. The header is
		// set before the base handler runs.
		try {
			AnnounceLikeAdapter a = (AnnounceLikeAdapter) getTrueAdapter();
			AnnounceLikeItem item = a.getItem(firstVisibleItem);
			setDayAndMonth(String.valueOf(item.getDate().getDate()), Stuff.MonthsGen[item.getDate().getMonth()]);
		} catch (Exception e) {}
		super.onScrolled(firstVisibleItem);
	}


	class LoadEventsTask extends LoadAnythingTask<Announcements> {

		public LoadEventsTask(Context mContext) {
			super(mContext);
		}

		@Override
		protected void onPreExecute() {
			// At offset 0 a new empty adapter replaces the current one, so a fresh load never
			// shows old rows.
			if (m_offset == 0)
				mList.setAdapter(new AnnounceLikeAdapter(getContext(), true));
			loadingStarted();
			super.onPreExecute();

		}

		@Override
		public Announcements onGetData(Connection<Geometria> Conn) {
			return Conn.getApi().usersOperations()
					.getUserAnnouncements(mUserID);
		}

		@Override
		protected void onPostExecute(Announcements result) {
			super.onPostExecute(result);
			// The request has no paging, so further scroll-down loads are locked on every result,
			// including a failed one.
			lockLoadEvent();
			try {
				// A null result throws here and skips the append, but loadingComplete below still
				// runs. A total of 0 advances mTimeListSwitcher.
				if (result.getData().getTotalCount() == 0)
					mTimeListSwitcher.showNext();
				Announcements.AnnouncementItem[] items = result.getData().getItems();

				AnnounceLikeAdapter adapter = (AnnounceLikeAdapter) getTrueAdapter();
				if (adapter == null) {
					adapter = new AnnounceLikeAdapter(getContext(), true);
					mList.setAdapter(adapter);
				}

				adapter.appendItems(items);
			} catch (Exception e) {
				
			}
			loadingComplete();
		}
	}

}
