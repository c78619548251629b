/*
 * Checks search against the test server: a blank-padded single letter leaves the switcher on its
 * first child, while a real word switches to the results child and fills two lists, announcements
 * and reports. Clicking an item in either list opens the matching card screen.
 */
package net.torlenix.geometriaru2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ViewSwitcher;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchTest extends AppTest {

    @Test
    public void searchListsAnnouncementsAndReportsAndOpensTheirCards() throws Exception {
        signIn("ivan");
        DashboardTest.storeCity(4400);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText query = (EditText) activity.findViewById(R.id.searchString);
        ViewSwitcher switcher = (ViewSwitcher) activity.findViewById(R.id.searchSwitcher);
        // A one-letter query padded with spaces does not start a search, so the switcher stays on
        // child 0.
        query.setText(" д ");
        activity.onSearch(query);
        assertEquals(0, switcher.getDisplayedChild());

        query.setText("джаз");
        activity.onSearch(query);
        assertEquals(1, switcher.getDisplayedChild());
        // The two lists load separately and asynchronously, so the wait covers both before their
        // contents are compared.
        waitFor(() -> AnnouncementsTest.titles(activity.mSearchResAnnounces.getTrueAdapter()).size() == 1
                && AnnouncementsTest.titles(activity.mSearchResReports.getTrueAdapter()).size() == 1);
        assertEquals(List.of("Концерт джаза"), AnnouncementsTest.titles(activity.mSearchResAnnounces.getTrueAdapter()));
        assertEquals(List.of("Репортаж: джаз в клубе"), AnnouncementsTest.titles(activity.mSearchResReports.getTrueAdapter()));

        activity.mSearchResAnnounces.onItemClicked(0);
        assertEquals(AnnouncementDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.mSearchResReports.onItemClicked(0);
        assertEquals(ReportDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
