/*
 * Exercises the screens for the user's own events, the report tabs, a single report card and its
 * actions against the test server from AppTest. Lists are reached through fields of the activities
 * such as mListOngoing or mListNew; their getTrueAdapter is passed to AnnouncementsTest.titles,
 * and each test waits until a list reaches its expected size because loading is asynchronous.
 * Navigation is checked by reading the next intent recorded by the Robolectric shadow, and
 * openReport builds a card screen from the intent CardTest.cards prepares for a list of ids.
 */
package net.torlenix.geometriaru2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.redmadrobot.geometria.api.Reports;
import com.redmadrobot.geometria.widget.GeomPageView;
import com.redmadrobot.geometria.widget.ImagePaneRowAdapter;
import com.redmadrobot.geometria.widget.ReportsAdapter;

import java.util.Calendar;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ReportsTest extends AppTest {

    /**
     * Returns the class name of the next started activity; each call takes that intent off the
     * shadow's queue, so calls must follow the clicks in the same order.
     */
    private static String next(BaseActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void myEventsListGoingAndVisited() throws Exception {
        // opened from the dashboard, which has loaded the user already
        BaseActivity.setCurrentUser(signIn("ivan").getApi().usersOperations().getUserProfile().getData().getItem());
        EventsActivity activity = Robolectric.buildActivity(EventsActivity.class).setup().get();
        // The ongoing tab is expected to hold three titles in the order the server returns them.
        waitFor(() -> AnnouncementsTest.titles(activity.mListOngoing.getTrueAdapter()).size() == 3);
        assertEquals(List.of("Концерт джаза", "Вечер поэзии", "Фестиваль еды"),
                AnnouncementsTest.titles(activity.mListOngoing.getTrueAdapter()));

        // The visited list is checked only after the pager has moved to its page, and is waited
        // for on its own.
        activity.mViewPager.setCurrentItem(1);
        waitFor(() -> AnnouncementsTest.titles(activity.mListVisited.getTrueAdapter()).size() == 3);
        assertEquals("Репортаж: джаз в клубе", AnnouncementsTest.titles(activity.mListVisited.getTrueAdapter()).get(0));

        // The same position opens an announcement card from the ongoing list but a report card
        // from the visited list.
        activity.mListOngoing.onItemClicked(1);
        assertEquals(AnnouncementDetailsActivity.class.getName(), next(activity));
        activity.mListVisited.onItemClicked(1);
        assertEquals(ReportDetailsActivity.class.getName(), next(activity));
    }

    @Test
    public void myEventsEnteredFirstStoresTheCurrentUser() throws Exception {
        // Unlike the test above, no current user is set beforehand, so the screen itself has to
        // fetch and store it.
        signIn("maria");
        Robolectric.buildActivity(EventsActivity.class).setup();
        waitFor(() -> BaseActivity.getCurrentUser() != null);
        assertEquals("maria", BaseActivity.getCurrentUser().getLogin());
    }

    @Test
    public void reportTabsListNewPopularAndByDateWithThumbnailsForRecommended() throws Exception {
        signIn("ivan");
        DashboardTest.storeCity(4400);
        ReportsActivity activity = Robolectric.buildActivity(ReportsActivity.class).setup().get();
        // the first page of 10 shows its end, so the last two follow
        waitFor(() -> AnnouncementsTest.titles(activity.mListNew.getTrueAdapter()).size() == 12);
        ReportsAdapter adapter = (ReportsAdapter) activity.mListNew.getTrueAdapter();
        ListView list = activity.mListNew.mList;
        // row 0 is the date header, row 1 the recommended report 201, row 3 the report 202
        assertEquals("Репортаж: джаз в клубе", ((AnnounceLikeItem) adapter.getItem(1)).getItem().getTitle());
        // On the recommended row img4 is visible, so its thumbnails are shown, while the ordinary
        // report in row 3 hides img1.
        assertEquals(View.VISIBLE, adapter.getView(1, null, list).findViewById(R.id.img4).getVisibility());
        assertEquals(View.GONE, adapter.getView(3, null, list).findViewById(R.id.img1).getVisibility());
        // a recommended report without pictures shows none, also in a row that showed another's
        ReportsAdapter two = new ReportsAdapter(activity, false);
        two.appendItems(new Reports.ReportItem[] {(Reports.ReportItem) ((AnnounceLikeItem) adapter.getItem(1)).getItem(),
                new ObjectMapper().readValue("{\"id\": 2, \"isRecommended\": true}", Reports.ReportItem.class)});
        View row = two.getView(0, null, list);
        // Row 0 is rendered first and its view passed back as convertView for row 1, so the
        // recycled row's images have to be hidden again rather than kept from the earlier report.
        assertEquals(View.GONE, two.getView(1, row, list).findViewById(R.id.img1).getVisibility());

        activity.mViewPager.setCurrentItem(1);
        // The popular tab is expected to hold five reports.
        waitFor(() -> AnnouncementsTest.titles(activity.mListPopular.getTrueAdapter()).size() == 5);

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The date string has no zero padding and adds one to the Calendar month because Calendar
        // months start at 0, so month index 2 is written as 3.
        activity.onDateChanged(yesterday, yesterday.get(Calendar.YEAR) + "-" + (yesterday.get(Calendar.MONTH) + 1) + "-"
                + yesterday.get(Calendar.DAY_OF_MONTH));
        // Only one report is expected for yesterday.
        waitFor(() -> AnnouncementsTest.titles(activity.mListResults.getTrueAdapter()).size() == 1);

        activity.mListNew.onItemClicked(1);
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportDetailsActivity.class.getName(), card.getComponent().getClassName());
        // The card intent carries the whole list of ids and the clicked index; looking the index
        // up in ids must give 201, so row 1, after the date header, maps to the recommended
        // report.
        assertEquals(201, (int) card.getIntegerArrayListExtra("ids").get(card.getIntExtra("announcementIndex", -1)));
    }

    /**
     * Builds a report card screen for these ids with the given endless flag and returns once the
     * current page shows a non-empty header, meaning its details have arrived.
     */
    private static ReportDetailsActivity openReport(boolean endless, Integer... ids) throws InterruptedException {
        ReportDetailsActivity activity = Robolectric
                .buildActivity(ReportDetailsActivity.class, CardTest.cards(ReportDetailsActivity.class, endless, List.of(ids))).setup().get();
        waitFor(() -> activity.mCurrentPage != null && CardTest.text(activity.mCurrentPage, R.id.textHeader).length() > 0);
        return activity;
    }

    @Test
    public void reportCardShowsTheReportAndOpensAPictureInTheGallery() throws Exception {
        signIn("ivan");
        ReportDetailsActivity activity = openReport(false, 201, 202);
        GeomPageView page = activity.mCurrentPage;
        assertEquals("Репортаж: джаз в клубе", CardTest.text(page, R.id.textHeader));
        assertEquals("Клуб «Арт»", CardTest.text(page, R.id.textPlace));
        assertEquals("+6", CardTest.text(page, R.id.textVotes));
        ListView grid = (ListView) page.findViewById(R.id.gridPictures);
        ImagePaneRowAdapter pictures = (ImagePaneRowAdapter) grid.getAdapter();
        // The picture grid fills asynchronously; five pictures are expected before a row is
        // rendered.
        waitFor(() -> pictures.getItemsCount() == 5);
        ViewGroup row = (ViewGroup) pictures.getView(0, null, grid);
        // Clicking the cover of the third child, index 2, must open the gallery at picture number
        // 2 of report 201 with the report's title.
        row.getChildAt(2).findViewById(R.id.imgCover).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(201, gallery.getIntExtra("id", 0));
        assertEquals(2, gallery.getIntExtra("number", -1));
        assertEquals("Репортаж: джаз в клубе", gallery.getStringExtra("title"));

        activity.mViewPager.setCurrentItem(1);
        // Paging to the second id must replace mCurrentPage with a new page whose header belongs
        // to the second report.
        waitFor(() -> activity.mCurrentPage != page && CardTest.text(activity.mCurrentPage, R.id.textHeader).equals("Репортаж: ярмарка"));
    }

    @Test
    public void reportCardLikesSharesAndOpensCommentsAndAttenders() throws Exception {
        signIn("ivan");
        ReportDetailsActivity activity = openReport(false, 201);
        activity.getControl().findViewById(R.id.btnLike).performClick();
        // A like is expected to raise the count shown from +6 to +7.
        waitFor(() -> CardTest.text(activity.mCurrentPage, R.id.textVotes).equals("+7"));

        activity.getControl().findViewById(R.id.btnShare).performClick();
        // Sharing starts a chooser; the share intent itself is nested in it as EXTRA_INTENT, and
        // its text must end with the report's path.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/photo-reports/201"));

        activity.mCurrentPage.findViewById(R.id.btnAttenders).performClick();
        Intent attenders = shadowOf(activity).getNextStartedActivity();
        // The attenders screen receives the kind of item as type report together with its id.
        assertEquals("report", attenders.getStringExtra("type"));
        assertEquals(201, attenders.getIntExtra("id", 0));

        activity.getControl().findViewById(R.id.btnComments).performClick();
        // The comments screen is built from the recorded intent and is expected to load exactly
        // one comment.
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor(() -> comments.mComments.getTrueAdapter() != null && comments.mComments.getTrueAdapter().getCount() == 1);
    }

    @Test
    public void endlessReportCardsLoadMoreNearTheEnd() throws Exception {
        signIn("ivan");
        ReportDetailsActivity activity = openReport(true, 201, 202);
        activity.mViewPager.setCurrentItem(1);
        // Moving to the second of two cards, the last one, is expected to load more, so mDetails
        // grows from 2 to 12, ten more entries.
        waitFor(() -> activity.mDetails.size() == 12);
    }
}
