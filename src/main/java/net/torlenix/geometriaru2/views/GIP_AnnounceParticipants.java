/*
 * An image pane that, once activated with an API connection, starts a background request for the
 * attenders of one announcement, chosen by the ID given to setAnnounceID.
 */
package net.torlenix.geometriaru2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.User;
import com.redmadrobot.geometria.widget.GeomImagePane;

import net.torlenix.geometriaru2.LoadAnythingTask;

import org.springframework.social.connect.Connection;

public class GIP_AnnounceParticipants extends GeomImagePane {

	int mAnnounceID = 0;
	
	public GIP_AnnounceParticipants(Context context) {
		super(context);
	}
	
	public GIP_AnnounceParticipants(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must be called before activation, because the task reads mAnnounceID when it runs and
	 * otherwise sends the default 0.
	 */
	public void setAnnounceID(int id) {
		mAnnounceID = id;
		Log.d(tag(), "mAnnounceID=" + mAnnounceID);
	}
	
	@Override
	public void OnActivated(Connection<Geometria> connection) {
		super.OnActivated(connection);
		new AnnounceAttendersTask(getContext()).execute(connection);
	}

	class AnnounceAttendersTask extends LoadAnythingTask<User> {

		public AnnounceAttendersTask(Context context) {
			super(context);
		}
		
		@Override
		public User onGetData(Connection<Geometria> connection) {
			// Runs in the background part of the task with fixed paging arguments; the returned
			// User is handed to onPostExecute.
			return connection.getApi().announcementsOperations().getAnnouncementAttenders(mAnnounceID, false, null, 10, 0);
		}

		@Override
		protected void onPostExecute(User result) {
		}
		
	}
}
