/*
 * Shows a paged time list of photo reports, filtered by an AnnouncementRequest and a recommended
 * value. Activation with an empty list and each scroll to the bottom start a LoadReportsTask. That
 * task installs a fresh ReportsAdapter at offset 0, queries reports with the request's fields plus
 * m_limit and m_offset, and appends the page. setRequest must run before any load, because the
 * fetch reads fields of mRequest directly.
 */
package net.torlenix.geometriaru2.views;

import android.content.Context;
import android.util.Log;
import android.widget.ListAdapter;

import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.Reports;
import com.redmadrobot.geometria.widget.AnnounceLikeAdapter;
import com.redmadrobot.geometria.widget.GeomTimeListView;
import com.redmadrobot.geometria.widget.ReportsAdapter;

import net.torlenix.geometriaru2.AnnounceLikeItem;
import net.torlenix.geometriaru2.AnnouncementRequest;
import net.torlenix.geometriaru2.BaseActivity;
import net.torlenix.geometriaru2.LoadAnythingTask;
import net.torlenix.geometriaru2.Stuff;

import org.springframework.social.connect.Connection;

public class GLV_Reports extends GeomTimeListView {
	AnnouncementRequest mRequest;
	boolean mInsertDates;
	int mRecommended = 0;
	private static final String tag = "GLV_Reports";

	public GLV_Reports(Context context) {
		super(context);
	}

	@Override
	public void onScrolledDown() {
		super.onScrolledDown();
		new LoadReportsTask(getContext()).execute(mConnection);
	}

	@Override
	public void OnActivated(Connection<Geometria> Conn) {
		super.OnActivated(Conn);
		ListAdapter adapter = getTrueAdapter();
		// Loading only starts when the list is empty; the offset reset makes onPreExecute clear
		// the list first.
		if ((adapter == null) || (adapter.getCount() == 0)) {
			m_offset = 0;
			new LoadReportsTask(getContext()).execute(Conn);
		}
	}

	@Override
	public void onItemClicked(int position) {
		AnnounceLikeAdapter adapter = (AnnounceLikeAdapter) getTrueAdapter();
		Log.d(GLV_Reports.tag, "old position is " + position);
		((BaseActivity) getContext()).startReportDetailsActivity(position,
				adapter, mRequest, true);
	}

	public void setRequest(AnnouncementRequest request) {
		mRequest = request;
	}

	public void setParams(boolean insertDates, int recommended) {
		mRecommended = recommended;
		mInsertDates = insertDates;
	}

	public AnnouncementRequest getRequest() {
		return mRequest;
	}

	@Override
	protected void onScrolled(int firstVisibleItem) {
		super.onScrolled(firstVisibleItem);
		// Any exception, such as a null adapter or an index without an item, leaves the
		// day-and-month header unchanged.
		try {
			AnnounceLikeAdapter a = (AnnounceLikeAdapter) getTrueAdapter();
			AnnounceLikeItem item = a.getItem(firstVisibleItem);
			setDayAndMonth(String.valueOf(item.getDate().getDate()),
					Stuff.MonthsGen[item.getDate().getMonth()]);
		} catch (Exception e) {

		}
	}



	class LoadReportsTask extends LoadAnythingTask<Reports> {
		public LoadReportsTask(Context mContext) {
			super(mContext);
		}

		@Override
		protected void onPreExecute() {
			if (m_offset == 0)
				mList.setAdapter(new ReportsAdapter(getContext(), true));
			loadingStarted();
			super.onPreExecute();
		}

		@Override
		public Reports onGetData(Connection<Geometria> Conn) {
			Log.d(GLV_Reports.tag, "m_offset=" + m_offset);
			// The request's one date fills both date arguments, and the recommended value comes
			// from setParams.
			return Conn.getApi().photoReportsOperations().getReports(
					mRequest.getCityID(), 
					mRequest.getSearch(), 
					mRequest.getSort(),
					mRequest.getDate(), 
					mRequest.getDate(), 
					mRecommended,
					mRequest.getPopularOnly(), 
					m_limit, 
					m_offset);
		}

		@Override
		protected void onPostExecute(Reports result) {
			super.onPostExecute(result);
			Log.d(GLV_Reports.tag, "result=" + result);

			try {
				// A null result, or an adapter that is not a ReportsAdapter, raises an exception
				// that is logged, and nothing is appended. A total of 0 advances
				// mTimeListSwitcher.
				if (result.getData().getTotalCount() == 0)
					mTimeListSwitcher.showNext();
				Reports.ReportItem[] items = result.getData().getItems();
				ReportsAdapter a = (ReportsAdapter) GLV_Reports.this.getTrueAdapter();
				if (a == null) {
					a = new ReportsAdapter(getContext(), true);
					mList.setAdapter(a);
				}
				a.appendItems(items);
			} catch (Exception e) {
				Log.d(GLV_Reports.tag, "", e);
			}
			// Runs after both success and failure, so the loading state always ends.
			loadingComplete();
		}
	}

}
