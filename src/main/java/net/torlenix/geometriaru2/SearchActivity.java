/*
 * Runs a two-tab search over announcements and reports for the current city. Each GLV_Search list
 * fetches its pages through an ObtainData callback that reads the list's own current search text,
 * with limit and offset. Submitting the text with the send action, or through onSearch, passes the
 * query to both lists and switches the ViewSwitcher to the results. Selecting a page through the
 * title indicator activates that list. The starting tab comes from the "defaultPage" extra.
 */
package net.torlenix.geometriaru2;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.obtainers.ObtainData;
import com.redmadrobot.geometria.widget.GeomPageView;
import com.redmadrobot.geometria.widget.GeomPagerAdapter;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.List;

import net.torlenix.geometriaru2.views.GLV_Search;

import org.springframework.social.connect.Connection;

public class SearchActivity extends BaseActivity {

	protected final static String tag = "SearchActivity";
	GLV_Search mSearchResAnnounces;
	GLV_Search mSearchResReports;
	TextView mSearchString;
	RelativeLayout mSearchContainer;
	ViewSwitcher mSwitcher;
	ViewPager mViewPager = null;
	List<View> mPages = new ArrayList<View>();
	TitlePageIndicator mTitleIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		super.initBaseActivity();

		int defPage = 0;
		// An intent with no extras makes getExtras() null; the NullPointerException is caught and
		// the first tab is used.
		try {
			defPage = getIntent().getExtras().getInt(
					"defaultPage", 0);
		} catch (NullPointerException e) {
			defPage = 0;
		}

		mViewPager = (ViewPager) findViewById(R.id.realViewPager);

		mTitleIndicator = (TitlePageIndicator) findViewById(R.id.titles);
		// Styling is skipped inside the layout editor. The text size is 12 scaled by getScale(),
		// so a scale of 1.5 gives 18.
		if (!mTitleIndicator.isInEditMode()) {
			mTitleIndicator.setTypeface(regular);
			mTitleIndicator.setBackgroundColor(Color.BLACK);
			mTitleIndicator.setFooterColor(getResources().getColor(R.color.geomBlue));
			mTitleIndicator.setFooterLineHeight(1.0f);
			mTitleIndicator.setTextSize(12 * getScale());
			mTitleIndicator.setTitlePadding(10.0f);
			mTitleIndicator.setSelectedColor(getResources().getColor(
					R.color.geomBlue));
			mTitleIndicator.setClipPadding(-60);
		}

		mSearchString = (TextView) findViewById(R.id.searchString);
		mSearchString.setTypeface(regular);
		mSwitcher = (ViewSwitcher) findViewById(R.id.searchSwitcher);
		mSearchContainer = (RelativeLayout) findViewById(R.id.searchContainer);

		mSearchResAnnounces = new GLV_Search(this);
		
		mSearchResAnnounces.setTag(R.id.tag_string, "АНОНСЫ");
		mSearchResAnnounces.setObtainer(new ObtainData() {			
			@Override
			public Object getData(Connection<Geometria> conn, int limit, int offset) {
				// Queries through the activity's connection using this list's current search text,
				// ordered "date asc", with the pager's limit and offset.
				return getConnection().getApi().announcementsOperations()
				.getAnnouncements(getCity(), 0,
						mSearchResAnnounces.getSearch(), "date asc", null, null, limit, offset);
			}
		});
		mPages.add(mSearchResAnnounces);

		mSearchResReports = new GLV_Search(this);
		mSearchResReports.setTag(R.id.tag_string, "РЕПОРТАЖИ");
		mSearchResReports.setObtainer(new ObtainData() {			
			@Override
			public Object getData(Connection<Geometria> conn, int limit, int offset) {
				
				Log.d(tag, "search string: "+mSearchResReports.getSearch());
				
				// Built the same way for reports, reading mSearchResReports' own search text.
				return getConnection().getApi().photoReportsOperations()
				.getReports(getCity(), 
						mSearchResReports.getSearch(), "date asc", null, null, 0, 0, limit, offset);
			}
		});
		mPages.add(mSearchResReports);

		initAdapter(new GeomPagerAdapter(mPages));

		mSearchResAnnounces.OnActivated(getConnection());

		View back = findViewById(R.id.btnBackContainer);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// When defPage is not 0, the indicator's listener, set up in initAdapter, activates that
		// page.
		mViewPager.setCurrentItem(defPage);
		if (defPage == 0)
			mSearchResAnnounces.OnActivated(getConnection());

		mSearchString
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView arg0, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// Only the send action starts a search; returning false for other actions
						// leaves them to the default handling.
						if (actionId == EditorInfo.IME_ACTION_SEND) {
							mSearchString.clearFocus();
							onSearch(mSearchString);
							handled = true;
						}
						return handled;
					}
				});

	}

	/**
	 * Needs mViewPager and mTitleIndicator already found. The indicator attaches itself to the
	 * pager, so page changes are heard through the indicator's listener, not the pager's.
	 */
	void initAdapter(GeomPagerAdapter adatper) {
		mViewPager.setAdapter(adatper);
		mTitleIndicator.setBackgroundColor(Color.BLACK);
		mTitleIndicator.setFooterColor(getResources().getColor(R.color.geomBlue));
		mTitleIndicator.setViewPager(mViewPager);
		mTitleIndicator.setClipPadding(-60);
		mTitleIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// The adapter is cast to GeomPagerAdapter, whose get(index) returns that page's
				// view.
				GeomPageView v = (GeomPageView) ((GeomPagerAdapter) mViewPager
						.getAdapter()).get(arg0);
				v.OnActivated(getConnection());
				SearchActivity.this.onPageSelected(v);
			}
		});
	}

	public void onSearch(View v) {
		String search = mSearchString.getText().toString().trim();
		// The trimmed text must be longer than one character: "a" does nothing, "ab" searches. The
		// switcher flips only while the results are hidden, so later searches keep them in view.
		if (search.length() > 1) {
			mSearchResAnnounces.onStartSearch(search);
			mSearchResReports.onStartSearch(search);

			if (mSwitcher.getCurrentView() != mSearchContainer)
				mSwitcher.showNext();
		}
	}

	public void onBack(View v) {
		onBackPressed();
	}

	/**
	 * Empty hook called after each page is activated.
	 */
	protected void onPageSelected(GeomPageView view) {
	}
}
