/*
 * Tests the comments and attenders screens and the row adapters behind them. Screens are reached
 * as a user would reach them: a card is opened with CardTest.cards, a button on its page is
 * clicked, and the intent it starts builds the next activity. texts and logins read rows through
 * getTrueAdapter and return an empty list while that adapter is still null, so waitFor can poll
 * them before loading ends.
 */
package net.torlenix.geometriaru2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.redmadrobot.geometria.api.Comments;
import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.User;
import com.redmadrobot.geometria.widget.CommentsArrayAdapter;
import com.redmadrobot.geometria.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.springframework.social.connect.Connection;

public class CommentsTest extends AppTest {

    /** Opens the comments of an announcement the way its card does. */
    private static CommentsActivity comments(int announcement) throws Exception {
        AnnouncementDetailsActivity card = Robolectric.buildActivity(AnnouncementDetailsActivity.class,
                CardTest.cards(AnnouncementDetailsActivity.class, false, List.of(announcement))).setup().get();
        // Same wait as CardTest.open, which is private to that class.
        waitFor(() -> card.mCurrentPage != null && CardTest.text(card.mCurrentPage, R.id.txtEventTitle).length() > 0);
        card.mCurrentPage.findViewById(R.id.btnAllComments).performClick();
        Intent next = shadowOf(card).getNextStartedActivity();
        return Robolectric.buildActivity(CommentsActivity.class, next).setup().get();
    }

    private static List<String> texts(CommentsActivity activity) {
        // Rows are read from getTrueAdapter rather than the ListView's own adapter; the loop's
        // null check turns an adapter that is not yet set into an empty list.
        ListAdapter adapter = activity.mComments.getTrueAdapter();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            texts.add(((Comments.CommentItem) adapter.getItem(i)).getText());
        return texts;
    }

    /**
     * Counts the announcement's comments on the server, independent of what the screen shows.
     */
    private static int onServer(Connection<Geometria> me, int announcement) {
        return me.getApi().commentsOperations().getCommentsForPhotoAnnouncementId(announcement).getData().getItems().length;
    }

    @Test
    public void commentsListAndPostANewOne() throws Exception {
        Connection<Geometria> me = signIn("ivan");
        CommentsActivity activity = comments(101);
        waitFor(() -> texts(activity).size() == 7);
        assertEquals("Комментарий 1", texts(activity).get(0));
        activity.mComments.mCommentText.setText("Отличный вечер");
        activity.mComments.mCommentSubmit.performClick();
        // A submitted comment is appended last (index 7 of 8), reaches the server, and clears the
        // input field.
        waitFor(() -> texts(activity).size() == 8);
        assertEquals("Отличный вечер", texts(activity).get(7));
        assertEquals(8, onServer(me, 101));
        assertEquals("", activity.mComments.mCommentText.getText().toString());

        // Submitting with the field empty still posts, adding a ninth comment whose text is empty.
        activity.mComments.mCommentSubmit.performClick();
        waitFor(() -> texts(activity).size() == 9);
        assertEquals("", texts(activity).get(8));
    }

    @Test
    public void scrollingToTheEndDoesNotLoadTheCommentsAgain() throws Exception {
        Connection<Geometria> me = signIn("ivan");
        // Five extra comments bring announcement 101 from 7 to 12 before the screen opens.
        for (int i = 0; i < 5; i++)
            me.getApi().commentsOperations().postCommentsForPhotoAnnouncementId(101, "ещё " + i);
        CommentsActivity activity = comments(101);
        waitFor(() -> texts(activity).size() == 12);
        // Selecting the last row, 11, reaches the end of the list. The 30 rounds of idle plus a 10
        // ms sleep give any reload time to run, after which the count must still be 12.
        activity.mComments.mList.setSelection(11);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(12, texts(activity).size());
    }

    /**
     * Rows are either users, given by login, or section headers, given as their title in brackets
     * such as [Друзья]. This lets headers and users be asserted in order as one list.
     */
    private static List<String> logins(AttendersActivity activity) {
        ListAdapter adapter = activity.mAttenders.getTrueAdapter();
        List<String> logins = new ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            logins.add(adapter.getItem(i) instanceof User.UserItem ? ((User.UserItem) adapter.getItem(i)).getLogin()
                    : "[" + ((com.redmadrobot.geometria.api.interfaces.ISimpleCell) adapter.getItem(i)).getTitle() + "]");
        return logins;
    }

    @Test
    public void attendersListFriendsThenTheOthers() throws Exception {
        signIn("ivan");
        AnnouncementDetailsActivity card = Robolectric.buildActivity(AnnouncementDetailsActivity.class,
                CardTest.cards(AnnouncementDetailsActivity.class, false, List.of(101))).setup().get();
        waitFor(() -> card.mCurrentPage != null && CardTest.text(card.mCurrentPage, R.id.txtEventTitle).length() > 0);
        // The attenders button on card 101 opens the list. ivan's friends come first under
        // [Друзья], then everyone else under [Остальные], including ivan himself.
        card.mCurrentPage.findViewById(R.id.btnAttenders).performClick();
        AttendersActivity activity = Robolectric.buildActivity(AttendersActivity.class,
                shadowOf(card).getNextStartedActivity()).setup().get();
        waitFor(() -> logins(activity).size() == 5);
        assertEquals(List.of("[Друзья]", "maria", "oleg", "[Остальные]", "ivan"), logins(activity));
    }

    @Test
    public void reportAttendersListEveryone() throws Exception {
        signIn("oleg");
        // Report attenders are opened directly by id 201 and type "report", without a card. For
        // oleg the list has only the [Остальные] section.
        Intent intent = new Intent().putExtra("id", 201).putExtra("type", "report");
        AttendersActivity activity = Robolectric.buildActivity(AttendersActivity.class, intent).setup().get();
        waitFor(() -> logins(activity).size() == 3);
        assertEquals(List.of("[Остальные]", "ivan", "maria"), logins(activity));
    }

    /** Binds item 0 and waits for its picture, then binds item 1 into the same row. */
    private static ImageView rebound(ArrayAdapter<?> adapter, int image, int placeholder) throws Exception {
        ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, null, parent);
        ImageView view = (ImageView) row.findViewById(image);
        // The first row must hold a loaded bitmap, not the placeholder, before the row is reused
        // for item 1. That way a picture left over from item 0 would still be visible after the
        // rebind.
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() != placeholder);
        // Passing row as convertView makes the adapter rebind the same views; the ImageView found
        // before is the one checked afterwards.
        adapter.getView(1, row, parent);
        return view;
    }

    @Test
    public void aRecycledRowDropsThePictureOfTheOneBefore() throws Exception {
        ObjectMapper json = new ObjectMapper();
        // An avatar with thumbnail and original URLs on the test server; only maria gets it, and
        // oleg has none.
        String avatar = "{\"thumbnail\": {\"url\": \"" + server.getUrl() + "/img/u2-t.png\"}, \"original\": {\"url\": \""
                + server.getUrl() + "/img/u2-o.png\"}}";
        CommentsArrayAdapter comments = new CommentsArrayAdapter(RuntimeEnvironment.getApplication());
        comments.add(json.readValue("{\"text\": \"a\", \"user\": {\"item\": {\"login\": \"maria\", \"avatar\": " + avatar + "}}}",
                Comments.CommentItem.class));
        comments.add(json.readValue("{\"text\": \"b\", \"user\": {\"item\": {\"login\": \"oleg\"}}}", Comments.CommentItem.class));
        // In the comments adapter, a user without an avatar must show placeholder_ava after the
        // row held maria's picture.
        ImageView face = rebound(comments, R.id.userAvatar, R.drawable.placeholder_ava);
        assertEquals(R.drawable.placeholder_ava, shadowOf(face.getDrawable()).getCreatedFromResId());

        SimpleAdapter people = new SimpleAdapter(RuntimeEnvironment.getApplication(), R.layout.user_cell);
        people.add(json.readValue("{\"login\": \"maria\", \"avatar\": " + avatar + "}", User.UserItem.class));
        people.add(json.readValue("{\"login\": \"oleg\"}", User.UserItem.class));
        // In SimpleAdapter with user_cell, a missing avatar must end as no_photo.
        // placeholder_poster_s is passed to rebound only to tell the loading state apart from a
        // loaded picture.
        ImageView cover = rebound(people, R.id.imgCover, R.drawable.placeholder_poster_s);
        assertEquals(R.drawable.no_photo, shadowOf(cover.getDrawable()).getCreatedFromResId());
    }
}
