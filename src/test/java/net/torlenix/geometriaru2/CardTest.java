/*
 * Robolectric tests for the announcement card screen. Each test builds an
 * AnnouncementDetailsActivity from an intent made by cards and waits until the current page shows
 * its title. It then drives the pager, the control bar or buttons on the page, and checks page
 * text, toasts, started intents or the server state read back through the signed-in Connection.
 * The package-level helpers cards and text are reused by CommentsTest to open cards the same way.
 */
package net.torlenix.geometriaru2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.widget.GeomPageView;
import com.redmadrobot.geometria.widget.TinyAnnounceDescriptor;

import net.torlenix.geometriaru2.views.GPV_AnnounceDescription;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.springframework.social.connect.Connection;
import org.springframework.web.client.HttpClientErrorException;

public class CardTest extends AppTest {

    /**
     * Builds the launch intent the card screen reads. It carries parallel "ids" and "titles"
     * lists, where each title is "#" plus its id (101, 102 give "#101", "#102"), plus start index
     * 0, the endless flag and an AnnouncementRequest as "data". The ids are copied into a new
     * ArrayList because putIntegerArrayListExtra takes an ArrayList and List.of does not give one.
     * Callers may overwrite "data" afterwards, as the popular-tab test does.
     */
    static Intent cards(Class<?> screen, boolean endless, List<Integer> ids) {
        ArrayList<String> titles = new ArrayList<String>();
        for (Integer id : ids)
            titles.add("#" + id);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putIntegerArrayListExtra("ids", new ArrayList<Integer>(ids))
                .putStringArrayListExtra("titles", titles).putExtra("announcementIndex", 0).putExtra("endless", endless)
                .putExtra("data", new AnnouncementRequest(4400, null, null, null));
    }

    /**
     * Casts the view to TextView, so a wrong id fails with ClassCastException and a missing one
     * with NullPointerException rather than a failed assertion.
     */
    static String text(GeomPageView page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Opens the cards and waits until the first one shows its announcement. */
    private static AnnouncementDetailsActivity open(boolean endless, Integer... ids) throws InterruptedException {
        AnnouncementDetailsActivity activity = Robolectric
                .buildActivity(AnnouncementDetailsActivity.class, cards(AnnouncementDetailsActivity.class, endless, List.of(ids))).setup().get();
        // The null check comes first so text is never called on a missing page; an empty title
        // means the announcement is not shown yet.
        waitFor(() -> activity.mCurrentPage != null && text(activity.mCurrentPage, R.id.txtEventTitle).length() > 0);
        return activity;
    }

    /**
     * Bar buttons are compound views: their label is the barButtonText child found inside the
     * button, not the button itself.
     */
    private static TextView barText(GeomPageView page, int button) {
        return (TextView) page.findViewById(button).findViewById(R.id.barButtonText);
    }

    @Test
    public void cardShowsTheAnnouncementAndItsLastComments() throws Exception {
        signIn("ivan");
        AnnouncementDetailsActivity activity = open(false, 101, 102);
        GeomPageView page = activity.mCurrentPage;
        assertEquals("Концерт джаза", text(page, R.id.txtEventTitle));
        assertEquals("Клуб «Арт»", text(page, R.id.txtPlaceTitle));
        assertEquals("+7", text(page, R.id.txtVotes));
        assertEquals("Тверская ул., 1", barText(page, R.id.btnAddress).getText().toString());
        assertEquals("Пойдут 3 человека, из них 2 друга", barText(page, R.id.btnAttenders).getText().toString());
        LinearLayout comments = (LinearLayout) page.findViewById(R.id.layoutComments);
        // The comments are waited for on their own after the card is shown. The layout ends with 5
        // of the 7 comments, and the all-comments button offers the full count.
        waitFor(() -> comments.getChildCount() == 5);
        assertEquals("Показать все 7 комментариев", barText(page, R.id.btnAllComments).getText().toString());
        assertEquals("Комментарий 1", ((TextView) comments.getChildAt(0).findViewById(R.id.userComment)).getText().toString());

        // Moving the pager to index 1 must replace mCurrentPage with a different page object
        // showing the second id's title, so both identity and text are checked.
        activity.mViewPager.setCurrentItem(1);
        waitFor(() -> activity.mCurrentPage != page && text(activity.mCurrentPage, R.id.txtEventTitle).equals("Вечер поэзии"));
    }

    @Test
    public void endlessCardsLoadTheNextAnnouncementsNearTheEnd() throws Exception {
        signIn("ivan");
        AnnouncementDetailsActivity activity = open(true, 101, 102);
        activity.mViewPager.setCurrentItem(1);
        // In endless mode, reaching the last of the two given ids starts a load of more cards; the
        // list grows from 2 to 12 and the pager adapter count must follow it.
        waitFor(() -> activity.mDetails.size() == 12);
        assertEquals(12, activity.mViewPager.getAdapter().getCount());
    }

    @Test
    public void movingOnWhileTheNextCardsLoadFetchesThemOnce() throws Exception {
        signIn("ivan");
        AnnouncementDetailsActivity activity = open(true, 101, 102, 103);
        // Pages 1 and 2 are selected back to back, so the second near-the-end trigger fires while
        // the first load may still run; 3 ids plus one batch give 13.
        activity.mViewPager.setCurrentItem(1);
        activity.mViewPager.setCurrentItem(2);
        waitFor(() -> activity.mDetails.size() == 13);
        // The sleep and idle give any second load time to finish and post its results, so a
        // duplicate fetch would push the size past 13.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(13, activity.mDetails.size());
    }

    @Test
    public void aCardWhoseLoadFailedShowsTheAnnouncementWhenLoadedAgain() throws Exception {
        Connection<Geometria> me = signIn("ivan");
        // a card for an announcement the server lacks, then set to one it has
        AnnouncementDetailsActivity activity = Robolectric
                .buildActivity(AnnouncementDetailsActivity.class, cards(AnnouncementDetailsActivity.class, false, List.of(999))).setup().get();
        // The toast is the request-failure message shown when announcement 999 cannot be fetched;
        // the failed page stays in the pager.
        waitFor(() -> "При отправке запроса на сервер возникла проблема".equals(ShadowToast.getTextOfLatestToast()));
        GPV_AnnounceDescription page = (GPV_AnnounceDescription) activity.mCurrentPage;
        // The same page is reused: setAnnounceID followed by OnActivated with the connection
        // reloads it, and its switcher must show child 0 again with the new title.
        page.setAnnounceID(101);
        page.OnActivated(me);
        waitFor(() -> text(page, R.id.txtEventTitle).equals("Концерт джаза"));
        assertEquals(0, ((ViewSwitcher) page.findViewById(R.id.switcherAnnouncement)).getDisplayedChild());
    }

    @Test
    public void endlessCardsFromThePopularTabLoadOnlyPopularOnes() throws Exception {
        signIn("ivan");
        AnnouncementRequest popular = new AnnouncementRequest(4400, null, null, null);
        // The popular-only request replaces the "data" extra that cards put in. Once more cards
        // load, the appended ids must be exactly 107, 111 and 112 after the given 101, 103 and
        // 105.
        popular.setPopularOnly(1);
        AnnouncementDetailsActivity activity = Robolectric.buildActivity(AnnouncementDetailsActivity.class,
                cards(AnnouncementDetailsActivity.class, true, List.of(101, 103, 105)).putExtra("data", popular)).setup().get();
        activity.mViewPager.setCurrentItem(1);
        waitFor(() -> activity.mDetails.size() > 3);
        List<Integer> ids = new ArrayList<Integer>();
        for (TinyAnnounceDescriptor card : activity.mDetails)
            ids.add(card.Id);
        assertEquals(List.of(101, 103, 105, 107, 111, 112), ids);
    }

    @Test
    public void aMissingAnnouncementIsAnError() {
        Connection<Geometria> me = signIn("ivan");
        // Confirms the behaviour the failed-load test depends on: fetching 999 throws
        // HttpClientErrorException rather than returning an empty result.
        assertThrows(HttpClientErrorException.class, () -> me.getApi().announcementsOperations().getAnnouncementForId(999));
    }

    /**
     * Reads attendance from the server, not from the screen, so a passing wait proves the click
     * reached the server.
     */
    private static boolean attending(Connection<Geometria> me, int id) {
        return me.getApi().announcementsOperations().getAnnouncementForId(id).isCurrentUserAttending();
    }

    /**
     * Returns the resource id the drawable was created from, so icons can be compared as
     * R.drawable ids.
     */
    private static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void controlBarAttendsAndUnattends() throws Exception {
        Connection<Geometria> me = signIn("ivan");
        AnnouncementDetailsActivity activity = open(false, 104);
        ImageButton attend = (ImageButton) activity.getControl().findViewById(R.id.btnAttend);
        // Each click must change both the server state and the icon: icon_go when not attending,
        // icon_do_not_go while attending. The second click checks the way back.
        assertEquals(R.drawable.icon_go, icon(attend));
        attend.performClick();
        waitFor(() -> attending(me, 104) && icon(attend) == R.drawable.icon_do_not_go);
        attend.performClick();
        waitFor(() -> !attending(me, 104) && icon(attend) == R.drawable.icon_go);
    }

    @Test
    public void likeCountsTheVote() throws Exception {
        signIn("ivan");
        AnnouncementDetailsActivity activity = open(false, 101);
        activity.getControl().findViewById(R.id.btnLike).performClick();
        // ivan's like raises the shown votes from +7 to +8, and the control bar's like button type
        // becomes 1.
        waitFor(() -> text(activity.mCurrentPage, R.id.txtVotes).equals("+8"));
        assertEquals(1, activity.getControl().getLikeButtonType());
    }

    @Test
    public void likeRefusedByTheServerShowsWhyAndResetsTheButton() throws Exception {
        signIn("anna");
        AnnouncementDetailsActivity activity = open(false, 101);
        activity.getControl().findViewById(R.id.btnLike).performClick();
        // anna's like is refused with the e-mail confirmation message. The button type must return
        // to 0 and the count must stay at +7, so a refused like leaves the card unchanged.
        waitFor(() -> "Ставить лайки можно только после подтверждения адреса электроной почты".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, activity.getControl().getLikeButtonType());
        assertEquals("+7", text(activity.mCurrentPage, R.id.txtVotes));
    }

    @Test
    public void shareAndTheAddressOpenTheirIntents() throws Exception {
        signIn("ivan");
        AnnouncementDetailsActivity activity = open(false, 101);
        activity.getControl().findViewById(R.id.btnShare).performClick();
        // Share starts a chooser wrapping an ACTION_SEND intent whose text ends with the
        // announcement's link on the test server.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(server.getUrl() + "/announcements/101"));

        activity.mCurrentPage.findViewById(R.id.btnAddress).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The address button opens a geo: URI with the place's coordinates and the URL-encoded
        // address as the query.
        assertEquals("geo:55.7575,37.613?q=" + Uri.encode("Тверская ул., 1"), map.getData().toString());
    }
}
