/*
 * Shows one user's reports as a list, loading them in the background through a Geometria
 * connection. Activation starts a load only when the list has no items yet, and each scroll to the
 * bottom starts another load. A finished load appends the received items to a ReportsAdapter and
 * advances m_offset by their count. setUserID has to be called before activation, since each
 * request sends mUserID. Tapping an item opens report details through the hosting BaseActivity.
 */
package net.torlenix.geometriaru2.views;

import android.content.Context;
import android.widget.ListAdapter;

import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.Reports;
import com.redmadrobot.geometria.widget.AnnounceLikeAdapter;
import com.redmadrobot.geometria.widget.GeomListView;
import com.redmadrobot.geometria.widget.ReportsAdapter;

import net.torlenix.geometriaru2.BaseActivity;
import net.torlenix.geometriaru2.LoadAnythingTask;

import org.springframework.social.connect.Connection;

public class GLV_UserReports extends GeomListView {
	/**
	 * Stays 0 until setUserID is called, and the request then asks for user 0.
	 */
	int mUserID = 0;
	
	public GLV_UserReports(Context context) {
		super(context);
	}
	
	@Override
	public void onScrolledDown() {
		super.onScrolledDown();
		new LoadEventsTask(getContext()).execute(mConnection);
	}
	
	@Override
	public void OnActivated(Connection<Geometria> conn) {
		super.OnActivated(conn);
		ListAdapter adapter = getTrueAdapter();
		// Reactivating a page that already shows items starts no new request. A null or empty
		// adapter restarts from offset 0.
		if (adapter == null || adapter.getCount() == 0) {
			m_offset = 0;
			new LoadEventsTask(getContext()).execute(conn);
		}
	}

	

	@Override
	public void onItemClicked(int position) {
		// The cast requires the adapter set by the load task to be an AnnounceLikeAdapter; any
		// other adapter throws ClassCastException here.
		AnnounceLikeAdapter adapter = (AnnounceLikeAdapter) getTrueAdapter();
		((BaseActivity) getContext()).startReportDetailsActivity(position,
				adapter, null, false);
	}

	class LoadEventsTask extends LoadAnythingTask<Reports> {
		public LoadEventsTask(Context mContext) {
			super(mContext);
		}

		@Override
		protected void onPreExecute() {
			// Installs a fresh adapter before loadingStarted and the base pre-execute run.
			ReportsAdapter a = new ReportsAdapter(GLV_UserReports.this.getContext(), true);
			a.setAlwaysShowCovers(true);
			mList.setAdapter(a);
			loadingStarted();
			super.onPreExecute();
		}

		@Override
		public Reports onGetData(Connection<Geometria> conn) {
			Reports result = conn.getApi().usersOperations()
					.getUserReports(mUserID);
			return result;
		}

		@Override
		protected void onPostExecute(Reports result) {
			super.onPostExecute(result);
			lockLoadEvent();
			// A null result or a missing data block throws inside this block and is swallowed, so
			// loadingComplete below still runs.
			try {
				// если сервер вернул ноль результатов, то переключаем
				// свитчер списка
				if (result.getData().getTotalCount() == 0)
					mListSwitcher.showNext();

				Reports.ReportItem[] items = result.getData().getItems();
				ReportsAdapter a = (ReportsAdapter) getTrueAdapter();
				// Fallback for when no adapter is attached by the time the data arrives.
				if (a == null) {
					a = new ReportsAdapter(GLV_UserReports.this.getContext(), true);
					a.setAlwaysShowCovers(true);
					mList.setAdapter(a);
				}
				// увеличиваем оффсет
				m_offset += items.length;
				// m_offset is already advanced by the batch size, for example from 0 to 20 for a
				// batch of 20.
				a.appendItems(items);
			} catch (Exception e) {

			}
			loadingComplete();
		}
	}

	

	public void setUserID(int mUserID) {
		this.mUserID = mUserID;
	}
}
