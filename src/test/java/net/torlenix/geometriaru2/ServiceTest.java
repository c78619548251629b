/*
 * Tests the background notification service, its start on boot, the announcement table it depends
 * on, and the about entry of the options menu. runService builds GeometriaService under
 * Robolectric and handles one intent synchronously, so results can be read right after from the
 * shadow NotificationManager and AlarmManager. The database test shows the table keeping one row
 * per announcement id and tracking which rows were notified.
 */
package net.torlenix.geometriaru2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import com.redmadrobot.geometria.api.Announcements;
import com.redmadrobot.geometria.api.Geometria;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.torlenix.geometriaru2.database.GeometriaDatabaseHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.springframework.social.connect.Connection;

public class ServiceTest extends AppTest {

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Creates the service and handles one start intent; calling it twice in a test is how the
     * once-only notification is checked.
     */
    private static void runService() {
        Robolectric.buildIntentService(GeometriaService.class, new Intent(RuntimeEnvironment.getApplication(), GeometriaService.class))
                .create().handleIntent();
    }

    @Test
    public void serviceNotifiesOnceOfTodaysEventsAndSetsTheNextAlarm() throws Exception {
        signIn("ivan");
        runService();
        // Copied into a list so it can be sorted; sorting by ticker plus content text gives a
        // fixed first element whatever order the notifications were posted in.
        List<Notification> shown = new ArrayList<Notification>(shadowOf(notifications()).getAllNotifications());
        assertEquals(2, shown.size());
        shown.sort(Comparator.comparing(n -> n.tickerText.toString() + shadowOf(n).getContentText()));
        assertEquals("Клуб «Арт» Концерт джаза", shadowOf(shown.get(0)).getContentText().toString());
        assertEquals("Сегодня мероприятие", shown.get(0).tickerText.toString());
        assertNotNull(shown.get(0).getLargeIcon());
        // The intent saved in the PendingIntent is checked: its ids list and announcementIndex
        // together must point at announcement 101.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(AnnouncementDetailsActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(101, (int) tap.getIntegerArrayListExtra("ids").get(tap.getIntExtra("announcementIndex", -1)));
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // A next alarm must be scheduled so the service runs again later.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        notifications().cancelAll();
        runService();
        // After the shown notifications are cleared, a second run must post nothing, so the
        // service has to remember which events it already notified.
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void bootStartsTheService() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, which has to be idled before the started
        // service can be read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GeometriaService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void storeKeepsOneRowAnIdAndMarksOnlyTodaysAsNotified() throws Exception {
        Connection<Geometria> me = signIn("ivan");
        Announcements.AnnouncementItem[] mine = me.getApi().usersOperations().getUserAnnouncements(1).getData().getItems();
        // Every item is linked to user 1, the user getAnnouncementsForNotification is queried with
        // below.
        for (Announcements.AnnouncementItem item : mine)
            item.setUserLink(1);
        GeometriaDatabaseHandler db = new GeometriaDatabaseHandler(RuntimeEnvironment.getApplication(), Announcements.AnnouncementItem.class);
        db.addObject(new Announcements.AnnouncementItem[] {mine[0]});
        db.addObject(mine);
        // Adding the first item alone and then all three still leaves three rows, so a repeated id
        // does not make a second row.
        assertEquals(3, db.getObject(Announcements.AnnouncementItem.class, 0, 0).length);
        // Two of the three rows are due for user 1 and none for user 2; after
        // updateNotifications(1) none are due, and exactly one row still has isNotified=0, the one
        // that is not for today.
        assertEquals(2, db.getAnnouncementsForNotification(1).length);
        assertEquals(0, db.getAnnouncementsForNotification(2).length);
        db.updateNotifications(1);
        assertEquals(0, db.getAnnouncementsForNotification(1).length);
        assertEquals(1, db.getObject(Announcements.AnnouncementItem.class, 0, 0, "WHERE isNotified=0", "").length);

        // within a transaction, adding and reading keep the connection open until it ends
        db.beginTransaction();
        db.addObject(mine);
        assertEquals(3, db.getObject(Announcements.AnnouncementItem.class, 0, 0).length);
        db.setTransactionSuccessful();
        db.endTransaction();
        db.closeAppender();
    }

    @Test
    public void optionsMenuOpensAbout() throws Exception {
        signIn("ivan");
        DashboardTest.storeCity(4400);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // onCreateOptionsMenu fills a RoboMenu, whose items can then be looked up by id.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertEquals("О программе", menu.findItem(R.id.menuAbout).getTitle().toString());
        // Selecting the item by id is enough to start the about screen; the recorded intent is
        // then used to build it and check its texts.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menuAbout));
        Intent about = shadowOf(main).getNextStartedActivity();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("О программе", ((TextView) activity.findViewById(R.id.activityTitle)).getText().toString());
        assertEquals("Анонсы и фоторепортажи событий вашего города.", ((TextView) activity.findViewById(R.id.textView2)).getText().toString());
    }
}
