/*
 * Shows announcement details in an endless pager. The query comes from the launching intent, or is
 * a default for the current city. Each load runs a LoadAnnouncementsTask over the connection,
 * reduces every fetched announcement to an id/title descriptor, appends it to mDetails (the list
 * handed to the pager adapter) and then calls loadComplete. Whenever a page is selected, that page
 * becomes the control bar listener.
 */
package net.torlenix.geometriaru2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.redmadrobot.geometria.api.Announcements;
import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.widget.AnnouncementDetailsAdapter;
import com.redmadrobot.geometria.widget.GeomPageView;
import com.redmadrobot.geometria.widget.TinyAnnounceDescriptor;

import net.torlenix.geometriaru2.views.HeaderBar;

import org.springframework.social.connect.Connection;

/**
 * Экран вывода детализации всех анонсов
 */
public class AnnouncementDetailsActivity extends EndlessPagerActivity
{
    /**
     * Параметры запроса анонсов
     */
    AnnouncementRequest mRequests = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras. If it has no "data" parcelable, the fallback is
        // a request for the current city with no search, sort or date.
        mRequests = getIntent().getExtras().getParcelable("data");
        if (mRequests == null)
            mRequests = new AnnouncementRequest(getCity(), null, null, null);
        initBaseActivity();

        AnnouncementDetailsAdapter adapter = new AnnouncementDetailsAdapter(mDetails, getConnection(),this);
        adapter.setTitleLengthLimit(10);
        initPager(adapter);
        setActivityTitle(R.string.titleAnnouncementDetailsActivity);
        setControlBar(true, true, true);
        setHeaderBar(false,false);
        setHeaderBarListener(new HeaderBarHandler()
        {
            @Override
            public void onSearch(HeaderBar sender)
            {

            }

            @Override
            public void onDate(HeaderBar sender)
            {

            }

            @Override
            public void onBack(HeaderBar sender)
            {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onLoad()
    {
        // Each call starts a new task on the current connection. The filters come from mRequests,
        // and the paging window comes from m_limit and m_offset, which are read when onGetData
        // runs.
        new LoadAnnouncementsTask(this).execute(getConnection());
    }

    class LoadAnnouncementsTask extends LoadAnythingTask<Announcements>
    {
        public LoadAnnouncementsTask(Context mContext)
        {
            super(mContext);
        }

        @Override
        public Announcements onGetData(Connection<Geometria> conn)
        {
            Announcements r = conn.getApi().announcementsOperations().getAnnouncements(mRequests, m_limit, m_offset);
            return r;
        }

        @Override
        protected void onPostExecute(Announcements result)
        {
            super.onPostExecute(result);
            // Any exception while appending is caught so that loadComplete below still runs. A
            // null result, or null data inside it, lands here as well. Descriptors appended before
            // the exception stay in mDetails.
            try
            {
                Announcements.AnnouncementItem[] item = result.getData().getItems();
                for (Announcements.AnnouncementItem i : item)
                {
                    TinyAnnounceDescriptor descriptor = new TinyAnnounceDescriptor();
                    descriptor.Id = i.getId();
                    descriptor.Title = i.getTitle();
                    mDetails.add(descriptor);
                }
                // The adapter is notified once, after the whole batch has been appended, not once
                // per item.
                mViewPager.getAdapter().notifyDataSetChanged();
            } catch (Exception err)
            {

            }
            loadComplete();
        }
    }

    @Override
    void onPageSelected(int position, GeomPageView pageView)
    {
        super.onPageSelected(position, pageView);
        Log.d(tag(), "onPageSelected index=" + position + ", view=" + pageView);
        // The control bar listener is moved to each newly selected page, so control bar actions
        // apply to the announcement currently on screen.
        setControlBarListener(pageView);
    }

    @Override
    public void onBackPressed()
    {
        // When the activity counter is exactly 1, back opens EventsActivity and finishes this
        // screen. For any other count, the default back handling runs.
        if (getActivityCounter() == 1)
        {
            Intent i = new Intent(this, EventsActivity.class);
            startActivity(i);
            finish();
        } else super.onBackPressed();
    }
}
