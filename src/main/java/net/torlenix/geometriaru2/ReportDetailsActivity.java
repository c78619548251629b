/*
 * Pages through the photo reports that match an AnnouncementRequest passed in the "data" extra.
 * Each loaded report becomes an id/title descriptor in the pager's shared mDetails list, which
 * ReportDetailsAdapter renders. onLoad starts a LoadReportsTask with the pager's m_limit and
 * m_offset. The task's onPostExecute appends the items, refreshes the adapter and calls
 * loadComplete.
 */
package net.torlenix.geometriaru2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.Reports;
import com.redmadrobot.geometria.widget.GeomPageView;
import com.redmadrobot.geometria.widget.ReportDetailsAdapter;
import com.redmadrobot.geometria.widget.TinyAnnounceDescriptor;

import net.torlenix.geometriaru2.views.HeaderBar;

import org.springframework.social.connect.Connection;

public class ReportDetailsActivity extends EndlessPagerActivity {

	AnnouncementRequest mRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBaseActivity();
		
		// If the extra is absent, mRequest stays null and onLoad never fetches.
		mRequest = (AnnouncementRequest) getIntent().getExtras()
				.getParcelable("data");
		
		ReportDetailsAdapter adapter = new ReportDetailsAdapter(mDetails,
				getConnection(), this);
		adapter.setTitleLengthLimit(10);
		initPager(adapter);

		setActivityTitle("Репортаж");
		setHeaderBar(false, false);
		setControlBar(false, true, true);
		setHeaderBarListener(new HeaderBarHandler() {

			@Override
			public void onSearch(HeaderBar sender) {

			}

			@Override
			public void onDate(HeaderBar sender) {

			}

			@Override
			public void onBack(HeaderBar sender) {
				onBackPressed();

			}
		});
	}

	@Override
	protected void onLoad() {
		if (mRequest != null)
			new LoadReportsTask(this).execute(getConnection());
	}

	class LoadReportsTask extends LoadAnythingTask<Reports> {
		public LoadReportsTask(Context mContext) {
			super(mContext);
		}

		@Override
		public Reports onGetData(Connection<Geometria> conn) {
			// Every filter comes from mRequest, and getDate() fills two consecutive arguments;
			// only the paging values come from the pager.
			return conn.getApi().photoReportsOperations()
					.getReports(mRequest.getCityID(), mRequest.getSearch(), mRequest.getSort(),
							mRequest.getDate(), mRequest.getDate(),
							mRequest.getRecommendedOnly(), mRequest.getPopularOnly(), m_limit, m_offset);
		}

		@Override
		protected void onPostExecute(Reports result) {
			super.onPostExecute(result);
			// Any failure here, including a null result from the base task, is swallowed. Nothing
			// is appended, but loadComplete still runs.
			try {
				Reports.ReportItem[] item = result.getData().getItems();
				for (Reports.ReportItem i : item) {
					TinyAnnounceDescriptor t = new TinyAnnounceDescriptor();
					t.Id = i.getId();
					t.Title = i.getTitle();
					mDetails.add(t);
				}
				
				mViewPager.getAdapter().notifyDataSetChanged();
			} catch (Exception e) {
			}
			loadComplete();
		}
	}

	@Override
	void onPageSelected(int index, GeomPageView view) {
		super.onPageSelected(index, view);
		Log.d(tag(), "onPageSelected index="+index+", view="+view);
		// Rebinds the control bar to the page view just selected, so its actions target the report
		// on screen.
		setControlBarListener(view);
	}

	@Override
	public void setSearchOptions(Intent i) {
		// SearchActivity reads "defaultPage" as its starting pager index, where 1 is its reports
		// list.
		i.putExtra("defaultPage", 1);
		super.setSearchOptions(i);
	}

	

}
