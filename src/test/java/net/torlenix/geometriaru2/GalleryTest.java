/*
 * Tests the photo gallery and what hangs off it. Covered are paging through a report's pictures,
 * the orientation lock while a picture loads, liking, sharing and commenting, tagging people
 * through MarkedPeopleActivity, and the my-photos grid that opens the gallery. Most tests start
 * from reportGallery, which opens report 201 at index 2 and waits for the "3 из 5" counter.
 * Results from the tagging screen are handed back with receiveResult on the intent the gallery
 * started.
 */
package net.torlenix.geometriaru2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.Mark;
import com.redmadrobot.geometria.api.Picture;
import com.redmadrobot.geometria.api.interfaces.ISimpleCell;
import com.redmadrobot.geometria.widget.ImagePaneRowAdapter;

import java.util.ArrayList;
import java.util.List;

import net.torlenix.geometriaru2.views.GalleryImageView;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.springframework.social.connect.Connection;

public class GalleryTest extends AppTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * "number" is the zero-based start index: 2 is shown as "3 из 5", just as 3 is shown as "4 из
     * 8" further below.
     */
    private static Intent reportGalleryIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("id", 201)
                .putExtra("number", 2).putExtra("title", "Репортаж");
    }

    /** Opens the gallery of report 201 at its third picture, as the report card does. */
    private static GalleryActivity reportGallery() throws InterruptedException {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, reportGalleryIntent()).setup().get();
        waitFor(() -> text(gallery, R.id.photoCounter).equals("3 из 5"));
        return gallery;
    }

    @Test
    public void galleryShowsOnePictureAPageAndLoadsTheNextOnSwiping() throws Exception {
        signIn("ivan");
        GalleryActivity gallery = reportGallery();
        assertEquals("Репортаж: джаз в клубе", text(gallery, R.id.galleryTitle));
        // Index 2 holds picture 503; moving to index 3 requests picture 504.
        assertEquals(503, gallery.adapter.getItem(2).getId());
        gallery.mViewPager.setCurrentItem(3);
        // turning is locked while the picture loads
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, gallery.getRequestedOrientation());
        waitFor(() -> text(gallery, R.id.photoCounter).equals("4 из 5") && gallery.adapter.getItem(3) != null);
        assertEquals(504, gallery.adapter.getItem(3).getId());
        // Once picture 504 has arrived, the orientation is released back to
        // SCREEN_ORIENTATION_SENSOR.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, gallery.getRequestedOrientation());
    }

    @Test
    public void turningBeforeTheFirstPictureArrivesStartsTheGalleryAgain() throws Exception {
        signIn("ivan");
        stopServer();
        // With the server stopped the first picture never arrives; recreate must still build a new
        // activity instance.
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, reportGalleryIntent()).setup();
        GalleryActivity first = controller.get();
        controller.recreate();
        assertNotSame(first, controller.get());
    }

    @Test
    public void aPictureWithoutRenditionsHasNoUrls() throws Exception {
        // Picture JSON holding only an id must parse, and both URL getters must return null rather
        // than throw.
        Picture.PictureItem bare = new ObjectMapper().readValue("{\"id\": 1}", Picture.PictureItem.class);
        assertNull(bare.getUrl());
        assertNull(bare.getThumbnailUrl());
    }

    @Test
    public void galleryLikesCommentsAndSharesThePhoto() throws Exception {
        Connection<Geometria> me = signIn("ivan");
        GalleryActivity gallery = reportGallery();
        gallery.findViewById(R.id.btnLike).performClick();
        // After the like, the button switches to LIKE_DISLIKE and picture 503 has 3 votes on the
        // server.
        waitFor(() -> gallery.getLikeButtonType() == GalleryActivity.LIKE_DISLIKE);
        assertEquals(3, me.getApi().pictureOperations().getPictureById(503).getVotes());

        gallery.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing sends the URL of 503's original image as the text.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/img/p503-o.png"));

        gallery.findViewById(R.id.btnComments).performClick();
        // The comments button starts CommentsActivity for picture 503; one comment there must also
        // show as one on the server.
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
        waitFor(() -> comments.mComments.getTrueAdapter() != null);
        comments.mComments.mCommentText.setText("Красиво");
        comments.mComments.mCommentSubmit.performClick();
        waitFor(() -> comments.mComments.getTrueAdapter() != null && comments.mComments.getTrueAdapter().getCount() == 1);
        assertEquals(1, me.getApi().commentsOperations().getCommentsForPhotoPictureId(503).getData().getItems().length);
    }

    /**
     * Titles of every row, section headers included, read straight from the ListView's adapter.
     */
    private static List<String> people(MarkedPeopleActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.listView)).getAdapter();
        List<String> people = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++)
            people.add(((ISimpleCell) adapter.getItem(i)).getTitle());
        return people;
    }

    /** The tag button, then the people screen as the gallery starts it. */
    private static MarkedPeopleActivity people(GalleryActivity gallery) throws InterruptedException {
        gallery.findViewById(R.id.btnSetMark).performClick();
        MarkedPeopleActivity people = Robolectric.buildActivity(MarkedPeopleActivity.class,
                shadowOf(gallery).getNextStartedActivityForResult().intent).setup().get();
        // The "На фото" header is waited for before the list is read.
        waitFor(() -> people(people).contains("На фото"));
        return people;
    }

    /**
     * Sends one pointer event straight to the view's onTouchEvent, with equal down and event
     * times.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static Mark.MarkItem[] marks(Connection<Geometria> me, int picture) {
        return me.getApi().marksOperations().getMarks(picture).getData().getItems();
    }

    @Test
    public void tagSomeoneOnAPhotoAndRemoveTheTag() throws Exception {
        Connection<Geometria> me = signIn("ivan");
        // ivan's profile is set on BaseActivity before the gallery opens; ivan then appears among
        // the people to tag.
        BaseActivity.setCurrentUser(me.getApi().usersOperations().getUserProfile().getData().getItem());
        GalleryActivity gallery = reportGallery();
        gallery.mViewPager.setCurrentItem(0);
        // Index 0 is picture 501, which already carries one tag, maria under На фото.
        waitFor(() -> text(gallery, R.id.photoCounter).equals("1 из 5") && gallery.adapter.getItem(0) != null);

        MarkedPeopleActivity people = people(gallery);
        assertEquals(List.of("Отметить", "ivan", "maria", "oleg", "На фото", "maria"), people(people));
        ((EditText) people.findViewById(R.id.searchString)).setText("кузн");
        assertEquals(List.of("Отметить", "oleg", "На фото"), people(people));
        // Row 1, oleg, is chosen; once the result is delivered, the gallery must be in MODE_MARK.
        people.onItemClicked(1, false);
        shadowOf(gallery).receiveResult(people.getIntent(), shadowOf(people).getResultCode(), shadowOf(people).getResultIntent());
        assertEquals(GalleryActivity.MODE_MARK, gallery.getMode());

        // the adapter gives each picture view the picture's id
        GalleryImageView picture = (GalleryImageView) gallery.mViewPager.findViewById(501);
        // Touches are sent only after the scaled width is positive, because the mark size below is
        // computed from it.
        waitFor(() -> picture.getScaledWidth() > 0);
        // Dragging from (120,120) to (150,150) draws the mark, and btnOk sends it. The server then
        // holds 2 marks on 501, the new one with id 3.
        touch(picture, MotionEvent.ACTION_DOWN, 120, 120);
        touch(picture, MotionEvent.ACTION_MOVE, 150, 150);
        touch(picture, MotionEvent.ACTION_UP, 150, 150);
        gallery.findViewById(R.id.btnOk).performClick();
        waitFor(() -> marks(me, 501).length == 2);
        Mark.MarkItem mark = marks(me, 501)[1];
        assertEquals(3, mark.getId());
        // Width and X are checked through the view's own scale values: the width is 100 divided by
        // the scaled width, times 100, and X is (100 + aX) times bX, each cut to int.
        assertEquals((int) (100 / picture.getScaledWidth() * 100), mark.getWidth());
        assertEquals((int) ((100 + picture.getAX()) * picture.getBX()), mark.getX());

        MarkedPeopleActivity again = people(gallery);
        // The reopened tag screen has 7 rows with the new tag last. Its btnRemove at row 6 removes
        // the tag, leaving one mark on 501.
        waitFor(() -> people(again).size() == 7);
        ListView list = (ListView) again.findViewById(R.id.listView);
        View row = list.getAdapter().getView(6, null, list);
        row.findViewById(R.id.btnRemove).performClick();
        shadowOf(gallery).receiveResult(again.getIntent(), shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        waitFor(() -> marks(me, 501).length == 1);
    }

    @Test
    public void aTagMadeAfterASwipeLandsOnThePhotoOnScreen() throws Exception {
        Connection<Geometria> me = signIn("ivan");
        BaseActivity.setCurrentUser(me.getApi().usersOperations().getUserProfile().getData().getItem());
        GalleryActivity gallery = reportGallery();
        GalleryImageView first = (GalleryImageView) gallery.mViewPager.findViewById(503);
        // A tap on 503 comes before the swipe to 504. The tag chosen afterwards must be saved on
        // 504, the picture on screen, and 503 must get none.
        touch(first, MotionEvent.ACTION_DOWN, 120, 120);
        touch(first, MotionEvent.ACTION_UP, 120, 120);
        gallery.mViewPager.setCurrentItem(3);
        waitFor(() -> gallery.adapter.getItem(3) != null && gallery.mViewPager.findViewById(504) != null);
        MarkedPeopleActivity people = people(gallery);
        people.onItemClicked(1, false);
        shadowOf(gallery).receiveResult(people.getIntent(), shadowOf(people).getResultCode(), shadowOf(people).getResultIntent());
        gallery.findViewById(R.id.btnOk).performClick();
        waitFor(() -> marks(me, 504).length == 1);
        assertEquals(0, marks(me, 503).length);
    }

    @Test
    public void myPhotosGridOpensTheGalleryOrSaysThereAreNone() throws Exception {
        BaseActivity.setCurrentUser(signIn("ivan").getApi().usersOperations().getUserProfile().getData().getItem());
        MyPhotoActivity photos = Robolectric.buildActivity(MyPhotoActivity.class).setup().get();
        ListView grid = (ListView) photos.findViewById(R.id.gridPictures);
        // ivan's grid has 8 pictures. The first cover in grid row 1 opens the gallery at "number"
        // 3 with "dirtyHack" set, shown as "4 из 8".
        waitFor(() -> ((ImagePaneRowAdapter) grid.getAdapter()).getItemsCount() == 8);
        ViewGroup row = (ViewGroup) grid.getAdapter().getView(1, null, grid);
        row.getChildAt(0).findViewById(R.id.imgCover).performClick();
        Intent gallery = shadowOf(photos).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(3, gallery.getIntExtra("number", -1));
        assertEquals(true, gallery.getBooleanExtra("dirtyHack", false));
        GalleryActivity mine = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
        waitFor(() -> text(mine, R.id.photoCounter).equals("4 из 8"));

        BaseActivity.setCurrentUser(signIn("oleg").getApi().usersOperations().getUserProfile().getData().getItem());
        // oleg has no photos, so the grid screen must show emptyPhoto.
        MyPhotoActivity none = Robolectric.buildActivity(MyPhotoActivity.class).setup().get();
        waitFor(() -> none.findViewById(R.id.emptyPhoto).getVisibility() == View.VISIBLE);
    }
}
