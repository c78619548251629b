/*
 * Tests the main screen's dashboard: the strip of the signed-in user's upcoming events and the
 * buttons that open each section. storeCity writes a city id under the "city" key of
 * GeometriaPreferences and is shared with CityTest; commit writes it synchronously, before the
 * activity is built.
 */
package net.torlenix.geometriaru2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DashboardTest extends AppTest {

    static void storeCity(int id) {
        RuntimeEnvironment.getApplication().getSharedPreferences("GeometriaPreferences", Context.MODE_PRIVATE)
                .edit().putInt("city", id).commit();
    }

    /**
     * Clicks a button and returns the class name of the activity it started. Each call takes the
     * next started intent, so the intents must be read in click order.
     */
    private static String opened(MainActivity main, int button) {
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void dashboardShowsMyUpcomingEventsAndOpensTheSections() throws Exception {
        signIn("ivan");
        storeCity(4400);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout strip = (LinearLayout) main.findViewById(R.id.ongoingEvents);
        // 101 and 102 today, 105 in three days, then the spacer
        waitFor(() -> strip.getChildCount() == 4);
        View first = strip.getChildAt(0);
        assertEquals("Концерт джаза", ((TextView) first.findViewById(R.id.eventTitle)).getText().toString());
        assertEquals("Сегодня", ((TextView) first.findViewById(R.id.eventDate)).getText().toString());
        assertEquals("Клуб «Арт»", ((TextView) first.findViewById(R.id.placeText)).getText().toString());
        assertEquals("Пойдут 2 человека", ((TextView) first.findViewById(R.id.txtUsers)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ongoingEventsScroll).getVisibility());

        first.findViewById(R.id.announcePreview).performClick();
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals(AnnouncementDetailsActivity.class.getName(), card.getComponent().getClassName());
        // The card intent must point at 101 through its "ids" list and "announcementIndex", the
        // same extras CardTest.cards builds.
        assertEquals(101, (int) card.getIntegerArrayListExtra("ids").get(card.getIntExtra("announcementIndex", -1)));

        // Each opened call consumes the intent from its own click, so the four sections are
        // checked one at a time.
        assertEquals(AnnouncementsActivity.class.getName(), opened(main, R.id.btnConAnnounces));
        assertEquals(ReportsActivity.class.getName(), opened(main, R.id.btnConReports));
        assertEquals(EventsActivity.class.getName(), opened(main, R.id.btnConEvents));
        assertEquals(MyPhotoActivity.class.getName(), opened(main, R.id.btnConPictures));
    }
}
