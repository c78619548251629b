/*
 * Builds a pager of report lists for the current city, with "new" and "popular" tabs. Picking a
 * date adds a results tab at the end, replacing any earlier one. Each page keeps its tab title in
 * the R.id.tag_string tag. The header bar shows a date only while the date tab is selected.
 */
package net.torlenix.geometriaru2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.redmadrobot.geometria.widget.GeomPageView;
import com.redmadrobot.geometria.widget.GeomPagerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.torlenix.geometriaru2.views.GLV_Reports;

public class ReportsActivity extends BaseReportsActivity {

	GLV_Reports mListRecommended = null;
	GLV_Reports mListNew = null;
	GLV_Reports mListPopular = null;

	GLV_Reports mListResults = null;

	List<View> mPages = new ArrayList<View>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mListNew = new GLV_Reports(this);
		mListNew.setTag(R.id.tag_string, "НОВОЕ");
		// Null search, sort and date mean no extra filtering.
		mListNew.setRequest(new AnnouncementRequest(getCity(),
				null, null, null));
		mListNew.setParams(true, 0);
		mPages.add(mListNew);

		mListPopular = new GLV_Reports(this);
		mListPopular.setTag(R.id.tag_string, "ПОПУЛЯРНОЕ");
		AnnouncementRequest req = new AnnouncementRequest(getCity(), null, null, null);
		// Marking the request popular-only is all that sets this tab apart from "new".
		req.setPopularOnly(1);
		mListPopular.setRequest(req);
		mListPopular.setParams(true, 0);
		mPages.add(mListPopular);

		initPager(new GeomPagerAdapter(mPages));
		mViewPager.setCurrentItem(0);
		// The first page is activated and reported explicitly, since choosing index 0 on a new
		// pager reports no page change.
		mListNew.OnActivated(getConnection());
		onPageSelected(mListNew);

		setActivityTitle(R.string.titleReportsActivity);
		
		FlurryAgent.onPageView();
	}

	@Override
	public void onDateChanged(Calendar calendar, String formattedDate) {
		super.onDateChanged(calendar, formattedDate);
		// Removing the old results page keeps at most one date tab, always last. With [new,
		// popular] it becomes [new, popular, date], and setCurrentItem(2) shows it.
		if (mListResults != null) {
			mPages.remove(mListResults);
			mListResults = null;
		}
		mListResults = new GLV_Reports(this);
		mListResults.setTag(R.id.tag_string, "ПО ДАТЕ");
		// Calendar.MONTH is 0-based, so day 5 with MONTH 2 gives "5 " + MonthsGen[2].
		mListResults.setHeaderDate(calendar.get(Calendar.DAY_OF_MONTH)+" "+Stuff.MonthsGen[calendar.get(Calendar.MONTH)]);
		mListResults.setRequest(new AnnouncementRequest(getCity(), null, "date asc",
				formattedDate));
		mPages.add(mListResults);
		mViewPager.setAdapter(new GeomPagerAdapter(mPages));
		mViewPager.setCurrentItem(mPages.size() - 1);		
	}

	@Override
	protected void onPageSelected(GeomPageView view) {
		// onDateChanged always sets a request, so the null branch only clears the date.
		if (view == mListResults) {
			AnnouncementRequest req = mListResults.getRequest();
			if (req != null) {
				setHeaderBarDate(mListResults.getHeaderDate());
			} else {
				setHeaderBarDate(null);
			}
		} else {
			setHeaderBarDate(null);
		}
		super.onPageSelected(view);
	}

	@Override
	public void setSearchOptions(Intent i) {
		i.putExtra("defaultPage", 1);
		super.setSearchOptions(i);
	}
}
