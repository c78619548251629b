/*
 * Shows the user's events as two pager pages: a list of events they plan to attend ("СОБИРАЮСЬ")
 * and a list of their visit reports ("ПОСЕТИЛ"). The pages are created in onCreate, and user info
 * is then loaded in the background. When that info arrives, the user's id goes to both lists, the
 * pager returns to the first page and the first list is activated. When getActivityCounter() is 1,
 * back opens MainActivity instead of plain back.
 */
package net.torlenix.geometriaru2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.redmadrobot.geometria.api.User;
import com.redmadrobot.geometria.widget.GeomPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import net.torlenix.geometriaru2.views.GLV_Events;
import net.torlenix.geometriaru2.views.GLV_UserReports;

import org.springframework.social.connect.Connection;

public class EventsActivity extends BaseReportsActivity
{
	int mUserID = 0;

	GLV_Events mListOngoing = null;
	GLV_UserReports mListVisited = null;

	@Override
	public void onUserInfoLoaded(User.UserItem user)
	{
		super.onUserInfoLoaded(user);
		mUserID = user.getId();
		// Both lists get the id before any loading, so the visited list also has it when shown
		// later.
		mListOngoing.setUserID(mUserID);
		mListVisited.setUserID(mUserID);

		mViewPager.setCurrentItem(0);
		// Only the first list is activated here, to match the page just selected.
		mListOngoing.OnActivated(getConnection());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		List<View> pages = new ArrayList<View>();

		mListOngoing = new GLV_Events(this);
		mListOngoing.setTag(R.id.tag_string, "СОБИРАЮСЬ");
		pages.add(mListOngoing);

		mListVisited = new GLV_UserReports(this);
		mListVisited.setTag(R.id.tag_string, "ПОСЕТИЛ");
		pages.add(mListVisited);

		initPager(new GeomPagerAdapter(pages));

		setHeaderBar(false, true);
		setActivityTitle("Мои события");

		new BaseActivity.LoadUserInfoTask(this).execute(new Connection[] { getConnection() });
		FlurryAgent.onPageView();

	}

	@Override
	public void onBackPressed()
	{
		// Starting MainActivity before finishing keeps a screen to return to when this activity is
		// the only one counted.
		if (getActivityCounter() == 1)
		{
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			finish();
		}
		else
		{
			super.onBackPressed();
		}
	}
}
