/*
 * Loads a page of comments in the background through an ObtainDataComments obtainer and renders
 * them into a LinearLayout on the UI thread. onPostExecute inflates one comment_cell per shown
 * comment, filling in login, HTML-rendered text, relative date and avatar, and toggles the title's
 * visibility. It then passes the items to an optional UiCallback. The base class's error toast
 * runs last, after the views are updated.
 */
package net.torlenix.geometriaru2;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.ignition.core.widgets.RemoteImageView;
import com.redmadrobot.geometria.api.Comments;
import com.redmadrobot.geometria.api.User;
import com.redmadrobot.geometria.obtainers.ObtainDataComments;

import net.torlenix.geometriaru2.views.ControlBar;

import org.springframework.social.connect.Connection;

public class LoadLastCommentsTask extends LoadAnythingTask<Comments> {


    /**
     * Receives the full item array, not only the displayed items, or null when the request
     * returned nothing.
     */
    public static abstract class UiCallback {
        public abstract void onCommentsReceived(Comments.CommentItem[] comments);
    }



    ControlBar           mControlBar;
    TextView               mTxtTitle;
    LinearLayout           mComments;
    ObtainDataComments mDataObtainer;
    UiCallback                mCallback;

    public LoadLastCommentsTask(
            Context                      context,
            ObtainDataComments          dataObt,
            TextView                   txtTitle,
            LinearLayout               comments,
            UiCallback                 callback) {
        super(context);

        mTxtTitle     = txtTitle;
        mComments     = comments;
        mDataObtainer = dataObt;
        mCallback     = callback;
    }


    @Override
    public Comments onGetData(Connection connection) {
        return mDataObtainer.getData(connection, 0, 0);
    }


    @Override
    protected void onPostExecute(Comments result) {

        Comments.CommentItem[] comments = null;

        if (result != null) {
            comments = result.getData().getItems();
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            // Existing cells are cleared only when new comments arrive; with an empty list only
            // the title is hidden.
            if (comments.length > 0) {

                mComments.removeAllViews();
                mTxtTitle.setVisibility(View.VISIBLE);

                // show at most the five latest comments
                for (int i=0; i < Math.min(5, comments.length); i++) {
                    // Inflating with a null parent means the layout's root attributes are not
                    // applied, and addView gives the cell the LinearLayout's default layout
                    // parameters.
                    View vCommentCell = mInflater.inflate(R.layout.comment_cell,null);
                    User.UserItem user = comments[i].getUser().getItem();

                    TextView       userName        = (TextView)       vCommentCell.findViewById(R.id.userName);
                    TextView       userComment     = (TextView)       vCommentCell.findViewById(R.id.userComment);
                    TextView       txtDate         = (TextView)       vCommentCell.findViewById(R.id.txtDate);
                    RemoteImageView userAvatar     = (RemoteImageView) vCommentCell.findViewById(R.id.userAvatar);

                    userName.setText(user.getLogin());
                    userComment.setText(Html.fromHtml(comments[i].getText()));
                    txtDate.setText(Stuff.getRelativeDate(comments[i].getCreatedAt()));


                    // Avatar failures, such as a missing image object, are swallowed so one bad
                    // avatar does not stop the rest of the list from being built.
                    try {
                        userAvatar.setImageUrl(user.getAvatar().getOriginal().getUrl());
                        userAvatar.loadImage();
                    } catch (Exception ex) {}

                    mComments.addView(vCommentCell);
                }
            }
            else {
                mTxtTitle.setVisibility(View.GONE);
            }
        }
        else {
            mTxtTitle.setVisibility(View.GONE);
        }
        if (mCallback != null) {
            mCallback.onCommentsReceived(comments);
        }

        super.onPostExecute(result);

    }
}
