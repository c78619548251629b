/*
 * Tests the announcements screen end to end under Robolectric against the replacement server. The
 * tests cover each tab's list and order, paging on scroll, the nearby tab with and without
 * location, the layout of list pages, time line drawing and touch, the search by date, and a tap
 * that opens an announcement card. Each test signs in and stores a city, opens a fresh activity,
 * and then waits on the main looper until the lists load.
 */
package net.torlenix.geometriaru2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.redmadrobot.geometria.widget.AnnounceLikeAdapter;
import com.redmadrobot.geometria.widget.TimeListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AnnouncementsTest extends AppTest {

    @Before
    public void signedInMoscow() {
        // JUnit runs this after AppTest's own @Before, so it signs in on a server that has just
        // been reset.
        signIn("ivan");
        DashboardTest.storeCity(4400);
    }

    /** The announcements a list shows, date headers left out. */
    static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<String>();
        // A null adapter, as before the first load, gives an empty list, so waitFor keeps waiting
        // instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            if (!((AnnounceLikeItem) adapter.getItem(i)).isHeader())
                titles.add(((AnnounceLikeItem) adapter.getItem(i)).getItem().getTitle());
        return titles;
    }

    private static AnnouncementsActivity open() {
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(AnnouncementsActivity.class).setup().get();
    }

    @Test
    public void tabsListNewPopularAndFriendsAnnouncementsByDate() throws Exception {
        AnnouncementsActivity activity = open();
        // The wait is for at least 10 rather than exactly 10, since the next page may already be
        // arriving.
        waitFor(() -> titles(activity.mListNew.getTrueAdapter()).size() >= 10);
        assertEquals("Концерт джаза", titles(activity.mListNew.getTrueAdapter()).get(0));
        // a date header before the first announcement of each day: today has two
        AnnounceLikeItem first = (AnnounceLikeItem) activity.mListNew.getTrueAdapter().getItem(0);
        // Unlike titles(), item 0 of the raw adapter includes the headers.
        assertEquals(true, first.isHeader());

        // Pages 1 and 2 of the pager are the popular and friends tabs.
        activity.mViewPager.setCurrentItem(1);
        waitFor(() -> titles(activity.mListPop.getTrueAdapter()).size() == 6);
        // The popular order is checked in full, not just its first item.
        assertEquals(List.of("Концерт джаза", "Ярмарка мастеров", "Фестиваль еды", "Рок-концерт", "Книжный клуб",
                "Электронная вечеринка"), titles(activity.mListPop.getTrueAdapter()));

        activity.mViewPager.setCurrentItem(2);
        waitFor(() -> titles(activity.mListFriends.getTrueAdapter()).size() == 6);
        assertEquals("Стендап", titles(activity.mListFriends.getTrueAdapter()).get(2));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        AnnouncementsActivity activity = open();
        // the first page of 10 fits on the screen, so its end shows and the next page follows
        waitFor(() -> titles(activity.mListNew.getTrueAdapter()).size() == 13);
        assertEquals("Детский спектакль", titles(activity.mListNew.getTrueAdapter()).get(12));
    }

    @Test
    public void nearbyTabListsByDistanceWithoutSkippingPages() throws Exception {
        // Location must be on before the activity opens, and the position is given only after the
        // nearby tab, page 3, is selected.
        RegisterTest.enableNetworkLocation();
        AnnouncementsActivity activity = open();
        activity.mViewPager.setCurrentItem(3);
        RegisterTest.locateAt(55.7575, 37.6130);
        // the places within 10 km hold 11 announcements: the second page brings the last one
        waitFor(() -> titles(activity.mListNearest.getTrueAdapter()).size() == 11);
        assertEquals("Концерт джаза", titles(activity.mListNearest.getTrueAdapter()).get(0));
        // Index 10 is the 11th item and the only one from the second page, so this proves that
        // page was loaded.
        assertEquals("Кинопоказ под открытым небом", titles(activity.mListNearest.getTrueAdapter()).get(10));
    }

    @Test
    public void nearbyTabLooksAgainOnceLocationIsTurnedOn() throws Exception {
        AnnouncementsActivity activity = open();
        activity.mViewPager.setCurrentItem(3);
        // With location off, selecting the tab produces the location-unavailable toast.
        waitFor(() -> "Служба определения местоположения недоступна".equals(ShadowToast.getTextOfLatestToast()));
        RegisterTest.enableNetworkLocation();
        // Selecting the page that is already current does nothing in ViewPager, so the test leaves
        // tab 3 and returns to it so that it is selected again.
        activity.mViewPager.setCurrentItem(2);
        activity.mViewPager.setCurrentItem(3);
        RegisterTest.locateAt(55.7575, 37.6130);
        waitFor(() -> titles(activity.mListNearest.getTrueAdapter()).size() == 11);
    }

    private static int count(View view, int id) {
        // Counts the view itself and, depth first, every descendant that has the id.
        int n = view.getId() == id ? 1 : 0;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                n += count(((ViewGroup) view).getChildAt(i), id);
        return n;
    }

    @Test
    public void eachListPageHoldsOneList() {
        AnnouncementsActivity activity = open();
        // Exactly one is required, so a page whose list sits inside another list fails here.
        assertEquals(1, count(activity.mListNew, R.id.listView));
        assertEquals(1, count(activity.mListNearest, R.id.listView));
    }

    /**
     * Native graphics mode makes draw() produce real pixels for the colour check below.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void timeLineStripKeepsToTheListWhereverItStands() {
        AnnouncementsActivity activity = open();
        TimeListView list = new TimeListView(activity, null);
        list.setAdapter(new AnnounceLikeAdapter(activity, true));
        // The list is placed away from the origin, with the bitmap's size of 400x800, because
        // draw() paints in the list's own coordinates.
        list.layout(100, 200, 500, 1000);
        Bitmap drawn = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(drawn));
        // the strip's end segment is drawn in dark grey down to the list's last row of pixels
        boolean end = false;
        // x from 300 to 399 is the right quarter of the list, and y 799 is its last row of pixels.
        for (int x = 300; x < 400; x++)
            end |= drawn.getPixel(x, 799) == Stuff.getDarkGreyPaint().getColor();
        assertTrue(end);
        long now = SystemClock.uptimeMillis();
        // A press at x 395, also in list coordinates, must be intercepted by the list.
        assertTrue(list.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 395, 400, 0)));
    }

    @Test
    public void byDateTabListsThatDayOrShowsNothingFound() throws Exception {
        AnnouncementsActivity activity = open();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The switcher in the header opens the date picker dialog.
        activity.getHeader().findViewById(R.id.switcher).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // mListResults stays null until a date is chosen.
        waitFor(() -> activity.mListResults != null && titles(activity.mListResults.getTrueAdapter()).size() == 1);
        assertEquals("Ярмарка мастеров", titles(activity.mListResults.getTrueAdapter()).get(0));
        // The header shows the chosen day in the same "day month" form built from Stuff.MonthsGen.
        assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH) + " " + Stuff.MonthsGen[tomorrow.get(Calendar.MONTH)],
                ((android.widget.TextView) activity.getHeader().findViewById(R.id.btnDateExtended2)).getText().toString());

        // The next wait ends when the loading footer is gone.
        activity.onDateChanged(tomorrow, "2001-1-1");
        waitFor(() -> activity.mListResults.getTrueAdapter() != null && activity.mListResults.mList.getFooterViewsCount() == 0);
        // Child 1 of the switcher is expected. A missing switcher yields -1, so that case fails as
        // a wrong number rather than a crash.
        assertEquals(1, activity.mListResults.findViewById(R.id.listViewSwitcher) == null ? -1
                : ((android.widget.ViewSwitcher) activity.mListResults.findViewById(R.id.listViewSwitcher)).getDisplayedChild());
    }

    @Test
    public void tapOpensTheCardOfThatAnnouncement() throws Exception {
        AnnouncementsActivity activity = open();
        waitFor(() -> titles(activity.mListNew.getTrueAdapter()).size() >= 10);
        // row 2 is the second announcement of today, after the date header
        activity.mListNew.onItemClicked(2);
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnnouncementDetailsActivity.class.getName(), card.getComponent().getClassName());
        // announcementIndex counts announcements only, so row 2, which follows a header, is index
        // 1.
        assertEquals(1, card.getIntExtra("announcementIndex", -1));
        // The ids extra lists the announcement ids in list order, so index 1 holds the id of the
        // tapped announcement.
        assertEquals(102, (int) card.getIntegerArrayListExtra("ids").get(1));
    }
}
