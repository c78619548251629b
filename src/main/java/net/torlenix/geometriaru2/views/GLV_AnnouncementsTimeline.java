/*
 * Shows a paged timeline of announcements fetched with the AnnouncementRequest given to
 * setAnnouncementRequest. Activation with an empty list and each scroll to the bottom start a
 * LoadAnnouncementsTask. When m_offset is 0 that task installs a fresh adapter; it then requests
 * m_limit items from m_offset and appends whatever arrives. Scrolling updates the day-and-month
 * header from the first visible item. mRequest is read when each fetch runs, so the value set
 * before a load is the one sent.
 */
package net.torlenix.geometriaru2.views;

import android.content.Context;
import android.widget.ListAdapter;

import com.redmadrobot.geometria.api.Announcements;
import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.widget.AnnounceLikeAdapter;
import com.redmadrobot.geometria.widget.GeomTimeListView;

import net.torlenix.geometriaru2.AnnounceLikeItem;
import net.torlenix.geometriaru2.AnnouncementRequest;
import net.torlenix.geometriaru2.BaseActivity;
import net.torlenix.geometriaru2.LoadAnythingTask;
import net.torlenix.geometriaru2.Stuff;

import org.springframework.social.connect.Connection;

public class GLV_AnnouncementsTimeline extends GeomTimeListView {
	AnnouncementRequest mRequest = null;

	public GLV_AnnouncementsTimeline(Context context) {
		super(context);
	}

	@Override
	public void onScrolledDown() {
		super.onScrolledDown();
		new LoadAnnouncementsTask(getContext()).execute(mConnection);
	}

	@Override
	public void OnActivated(Connection<Geometria> Conn) {
		super.OnActivated(Conn);
		ListAdapter adapter = getTrueAdapter();
		// A load only starts when nothing is shown yet, so reactivating a filled list keeps its
		// items. The offset reset makes onPreExecute install an empty adapter first.
		if ((adapter == null) || (adapter.getCount() == 0)) {
			m_offset = 0;
			new LoadAnnouncementsTask(getContext()).execute(Conn);
		}
	}

	@Override
	public void onItemClicked(int position) {
		AnnounceLikeAdapter adapter = (AnnounceLikeAdapter) getTrueAdapter();
		
		BaseActivity activity = (BaseActivity) getContext();
		activity.startAnnounceDetailsActivity(position, adapter, mRequest,
				true);
	}

	public void setAnnouncementRequest(AnnouncementRequest r) {
		mRequest = r;
	}

	@Override
	protected void onScrolled(int firstVisibleItem) {
		super.onScrolled(firstVisibleItem);
		// Any failure here, such as a null adapter or a position with no item, is swallowed, and
		// the header keeps its last day and month.
		try {
			AnnounceLikeAdapter a = (AnnounceLikeAdapter) getTrueAdapter();
			AnnounceLikeItem item = a.getItem(firstVisibleItem);
			setDayAndMonth(String.valueOf(item.getDate().getDate()),
					Stuff.MonthsGen[item.getDate().getMonth()]);
		} catch (Exception e) {

		}
	}

	private class LoadAnnouncementsTask extends
			LoadAnythingTask<Announcements> {

		public LoadAnnouncementsTask(Context mContext) {
			super(mContext);
		}

		@Override
		protected void onPreExecute() {
			if (m_offset == 0)
				mList.setAdapter(new AnnounceLikeAdapter(getContext(), true));
			loadingStarted();
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Announcements result) {
			super.onPostExecute(result);

			Announcements.AnnouncementItem[] items = null;
			if ((result != null) && (result.getData() != null))
				items = result.getData().getItems();

			if (items != null) {
				// A total count of 0 advances mTimeListSwitcher to its next child; the items, even
				// if there are none, are still appended.
				if (result.getData().getTotalCount() == 0)
					mTimeListSwitcher.showNext();

				AnnounceLikeAdapter adapter = (AnnounceLikeAdapter) getTrueAdapter();
				if (adapter == null) {
					adapter = new AnnounceLikeAdapter(getContext(), true);
					mList.setAdapter(adapter);
				}

				adapter.appendItems(items);

				// An empty page locks further scroll-down loads. A null result or null data skips
				// this whole block and only ends the loading state.
				if (items.length == 0)
					lockLoadEvent();
			}

			loadingComplete();
		}

		@Override
		public Announcements onGetData(Connection<Geometria> Conn) {
			return Conn.getApi().announcementsOperations().getAnnouncements(
					mRequest, m_limit, m_offset);
		}
	}
}
