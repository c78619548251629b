/*
 * Background job, rerun hourly by an alarm, that renews the login, asks the server again whether
 * the client may run, downloads the user's announcements and posts a notification for each one the
 * database returns as pending. onHandleIntent runs the steps in order on the IntentService worker
 * thread: checkConnection, consult, load and save announcements, mergeAnnouncementItems,
 * showNotification, then mark them notified and schedule the next run. Without a primary
 * connection it does none of this and schedules no further run, so the hourly chain stops until
 * something starts the service again.
 */
package net.torlenix.geometriaru2;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.redmadrobot.geometria.api.Announcements;
import com.redmadrobot.geometria.api.Announcements.AnnouncementItem;
import com.redmadrobot.geometria.api.Consult;
import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.connect.GeometriaConnectionFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import net.torlenix.geometriaru2.database.GeometriaDatabaseHandler;

import org.springframework.social.connect.Connection;
import org.springframework.social.connect.ConnectionRepository;

public class GeometriaService extends IntentService 
{
	private static final String tag = "GeometriaService";
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms between runs.
	 */
	private static final int TIMEOUT = 60*60*1000; //60 minutes
	private GeometriaConnectionFactory mConnFactory;
	private ConnectionRepository mConnRepository;
	AlarmManager mAlarm;
	
	public GeometriaService() 
	{
		super("GeometriaService");
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		mConnRepository = ((GeometriaApp) getApplicationContext()).getConnectionRepository();
        mConnFactory = ((GeometriaApp) getApplicationContext()).getGeometriaConnectionFactory();
        
        mAlarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        
        // Run first so an expired token can be refreshed before the primary connection is read;
        // its return value is not used here.
        GeometriaActivity.checkConnection(this, mConnRepository);
		Connection<Geometria> connection = mConnRepository.findPrimaryConnection(Geometria.class);
		((GeometriaApp) getApplicationContext()).setLastConnection(connection);
		
		if (connection != null)
		{
			consult(connection);
			
			GeometriaDatabaseHandler db = new GeometriaDatabaseHandler(this, Announcements.AnnouncementItem.class);
			try
			{
				Log.d(tag, "trying to load announcements...");
				// The provider user id is parsed as an int; a non-numeric id throws, which the
				// catch below logs, skipping notifications while the next run is still scheduled.
				int userId = Integer.valueOf(connection.getKey().getProviderUserId());
				Announcements announcements = connection.getApi()
							.usersOperations().getUserAnnouncements(userId); 
			
				Announcements.AnnouncementItem[] items = announcements.getData().getItems();
				Log.d(tag, "Loaded " + items.length + " items");
				for (int i = 0; i < items.length; i++)
				{
					// Each item gets its owner id and, when both cover and thumbnail exist, a flat
					// thumbnail URL before it is saved.
					items[i].setUserLink(userId);
					if (items[i].getCover() != null && items[i].getCover().getThumbnail() != null)
						items[i].setThumbnailUrl(items[i].getCover().getThumbnail().getUrl());
				}
				db.addObject(items);
				
				// Pending items are read back from the database, so the merge copies places from
				// the fresh download onto those with a matching id before they are shown.
				Announcements.AnnouncementItem[] pending = db.getAnnouncementsForNotification(userId);
				Log.d(tag, pending.length + " items for notification");
				mergeAnnouncementItems(pending, items);
				if (pending.length > 0) 
				{
		       	 	showNotification(pending, items);
		       	 	// Marked only after showNotification returns, so an exception there leaves the
		       	 	// items pending for the next run.
		       	 	db.updateNotifications(userId);
				}
			}
			catch (Exception e)
			{
				Log.d(tag, "exception: ", e);
			}

	       	
	       	Intent i = new Intent(getApplicationContext(), GeometriaService.class);
	       	// Request code 0 and the same service intent every time, so AlarmManager replaces any
	       	// earlier alarm instead of adding another.
	       	PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, i, 0);
	   		mAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + TIMEOUT, pi);
		}		
	}
	
	//copies places from loaded items to the pending ones with the same id
	private void mergeAnnouncementItems(AnnouncementItem[] pending, 
			AnnouncementItem[] source)
	{
		// Pending items with no match in source keep their place; for each one only the first
		// source item with the same id is used.
		for (AnnouncementItem announcementItem : pending)
		{
			for (int i = 0; i < source.length; i++) 
				if (announcementItem.getId() == source[i].getId())
				{
					announcementItem.setPlace(source[i].getPlace());
					break;
				}
		}
	}
	
	
	/**
	 * 
	 * @param pending needed to send notification;
	 * @param everything needed to show details;
	 */
	void showNotification(AnnouncementItem[] pending, AnnouncementItem[] everything)
	{
		NotificationManager mNotificationManager =
		        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence tickerText = getString(R.string.notificationName);
		long when = System.currentTimeMillis();
		Context context = getApplicationContext();
		
		// Every notification carries the id and title lists of the whole download, so the details
		// screen receives all items plus an index into them.
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ArrayList<String> titles = new ArrayList<String>();
		for (AnnouncementItem item : everything)
		{
			ids.add(item.getId());
			titles.add(item.getTitle());
		}
		
		for (AnnouncementItem item : pending)
		{
			// pos becomes the item's index in everything; for ids [5, 9, 12], id 9 gives 1, while
			// id 7 runs pos to 3, which the check below resets to 0.
			int pos = 0;
			for (int i = 0, length = everything.length; i < length; i++) 
				if (everything[i].getId() == item.getId())
					break;
				else pos++;
			if (pos >= everything.length) pos = 0;
			
			Intent notificationIntent = new Intent(this, AnnouncementDetailsActivity.class);
			notificationIntent.putExtra("announcementIndex", pos);
			notificationIntent.putIntegerArrayListExtra("ids", ids);
			notificationIntent.putStringArrayListExtra("titles", titles);
			notificationIntent.putExtra("endless", false);
			
	    	// A per-item action keeps the intents distinct, since extras are ignored when
	    	// PendingIntents are matched; without it each notification would get the first one's
	    	// extras.
	    	notificationIntent.setAction("com.redmadrobot.geometria.api.announce"+item.getId());
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, 0);

			// Fetched synchronously on this worker thread; a null result leaves the notification
			// without a large icon.
			Bitmap bitmap = getBitmapFromURL(item.getThumbnailUrl());
			
			
			String contentText = item.getTitle();
			try
			{
				// Prefixes the place title when there is one; any exception along the chain, such
				// as a missing place, keeps the plain title.
				contentText = item.getPlace().getItem().getTitle()+" "+contentText;
			} catch (Exception e) { }
				
			
			//trigger notification
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder
			.setAutoCancel(true)
			.setSmallIcon(R.drawable.notification_icon)
			.setTicker(tickerText)
			.setContentText(contentText)
			.setContentTitle("Geometria.ru")
			.setDefaults(Notification.DEFAULT_SOUND)
			.setContentIntent(contentIntent)
			.setWhen(when)
			.setLargeIcon(bitmap);
			
			Notification notification = builder.getNotification();
			// The announcement id doubles as the notification id, so a later notice for the same
			// item replaces the earlier one.
			int mNotificationId = item.getId();
			mNotificationManager.notify(mNotificationId, notification);
		}
	}


	/**
	 * Picks the text by the group Stuff.getPluralGroup returns: group 0 gives a fixed sentence
	 * without the count, groups 1 and 2 put the count before differently inflected words, and any
	 * other group gives an empty string.
	 */
	String getMessage(int cnt)
	{
		String res = "";
		switch (Stuff.getPluralGroup(cnt))
		{
			case 0: res = "Сегодня намечается мероприятие!"; break;
			case 1: res = cnt + " мероприятия сегодня!"; break;
			case 2: res = cnt + " мероприятий сегодня!"; break;
		}
		return res;
	}
	
	void consult(Connection<Geometria> connection)
	{
		SharedPreferences settings = getApplicationContext().getSharedPreferences("GeometriaPreferences", Context.MODE_PRIVATE);
		boolean allow = true;
		// Starts from the stored value, default true, which is kept when the call fails; only an
		// allowed value of 2 sets true, and commit writes the answer synchronously.
		allow = settings.getBoolean("allowed", true);
		try
		{
			Consult res = connection.getApi().consultOperations().consult();
			if (res.getAllowed() == 2) allow = true;
			else allow = false;
			Log.d(tag, "service consultation : " + res.getAllowed());
		}
		catch (Exception e)
		{
			Log.d(tag, "Some exception in additional service thread");
		}
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("allowed", allow);
		editor.commit();
	}
	
    /**
     * Returns null instead of throwing when the URL is malformed or cannot be read; BitmapFactory
     * also returns null for data it cannot decode.
     */
    public static Bitmap getBitmapFromURL(String src) 
    {
        try 
        {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (IOException e) 
        {
            e.printStackTrace();
            return null;
        }
    }
}
