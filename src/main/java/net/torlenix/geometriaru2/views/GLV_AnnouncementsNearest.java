/*
 * A list of announcements near the device, with a day and month header taken from the first
 * visible item while scrolling. Activation on an empty list resets the adapter and, if the network
 * location provider is enabled, asks for location updates; the first fix stores latitude and
 * longitude, stops updates and starts the first load. mMode tracks this sequence, and paging on
 * scroll runs only in MODE_HAVE_COORDS, each load sending the stored coordinates, the request's
 * city ID and m_offset.
 */
package net.torlenix.geometriaru2.views;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;

import com.redmadrobot.geometria.api.Announcements;
import com.redmadrobot.geometria.api.Announcements.AnnouncementItem;
import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.widget.AnnounceLikeAdapter;
import com.redmadrobot.geometria.widget.GeomTimeListView;

import net.torlenix.geometriaru2.AnnounceLikeItem;
import net.torlenix.geometriaru2.AnnouncementRequest;
import net.torlenix.geometriaru2.BaseActivity;
import net.torlenix.geometriaru2.LoadAnythingTask;
import net.torlenix.geometriaru2.Stuff;

import org.springframework.social.connect.Connection;

/**
 * Special object which represent list of nearest announcements
 *
 */
public class GLV_AnnouncementsNearest extends GeomTimeListView {

	private static final String tag = "GLV_AnnouncementsNearest"; 
	
	/*
	 * 4 states:
	 * 		0) not clear --> initial state
	 * 		1) locating
	 * 		2) have coords
	 * 		3) location provider out of service
	 */
	private static final int MODE_IDLE = 0;
	/**
	 * Modes held in mMode; MODE_IDLE is only the starting value and is never set again in this
	 * class.
	 */
	private static final int MODE_LOCATING = 1;
	private static final int MODE_HAVE_COORDS = 2;
	private static final int MODE_OUT_OF_SERVICE = 3;
	
	@Override
	public void onScrolledDown() {
		// The offset moves on by the items received, in onPostExecute.
		// Paging loads only after a location fix, since mLat and mLon hold no position before
		// that.
		if (mMode == MODE_HAVE_COORDS) {
			new LoadAnnouncementsTask(getContext()).execute(
				mConnection);
		}
	}
	
	@Override
	protected void onScrolled(int firstVisibleItem) {
		super.onScrolled(firstVisibleItem);
		try {
			AnnounceLikeAdapter a = (AnnounceLikeAdapter) getTrueAdapter();
			AnnounceLikeItem i = a.getItem(firstVisibleItem);
			// The date's getDate and getMonth give the day number and the index into
			// Stuff.MonthsGen; any exception here is swallowed, so the header keeps its previous
			// text.
			setDayAndMonth(String.valueOf(i.getDate().getDate()), 
					Stuff.MonthsGen[i.getDate().getMonth()]);
		} catch (Exception e) {}
	}
	
	/**
	 * Loads data if it wasn't loaded before
	 */
	@Override
	public void OnActivated(final Connection<Geometria> connection) {
		super.OnActivated(connection);
		
		//if has no data, than load
		ListAdapter a = getTrueAdapter();
		if (a == null || a.getCount() == 0) {
			m_offset = 0;	
			
			//reset adapter
			mList.setAdapter(new AnnounceLikeAdapter(getContext(), true, true));
			// and locates yourself
			
			if (locManager == null) { //loc manager has not initialized yet
				// locManager stays non-null once updates were requested, so a later activation
				// with an empty list does not register the listener a second time.
				locManager = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
				boolean networkEnabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				Log.d(tag, "isEnabled " + networkEnabled);
				
				//checks NETWORK_PROVIDER
				if (networkEnabled) { //and its ok
					loadingStarted();
					//move to LOCATING mode
					mMode = MODE_LOCATING;
					networkProvider = locManager.getProvider(LocationManager.NETWORK_PROVIDER);
					// Zero minimum time and distance ask for every update; the listener removes
					// itself after the first fix.
					locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locListener);
					// This hint stays until onPreExecute of the first load replaces it with the
					// loading hint.
					setLoadingHint("определяем местоположение");
				} else {
					((BaseActivity)getContext()).showToastInUiThread("Служба определения местоположения недоступна");
					loadingComplete();
					// The next activation checks the provider again.
					locManager = null;
				}
			}
		}
	}
	
	/**
	 * A null string hides the hint view entirely; any other string shows it with that text.
	 */
	public void setLoadingHint(String s) {
		if (s != null) {
			mLoadingHint.setVisibility(View.VISIBLE);
			mLoadingHint.setText(s);
		}
		else {
			mLoadingHint.setVisibility(View.GONE);
		}
	}
	
	int mMode = MODE_IDLE;
	LocationProvider networkProvider;
	double mLat, mLon;

	public GLV_AnnouncementsNearest(Context context) {
		super(context);
	}

	AnnouncementRequest mRequest = null;
	LocationManager locManager = null;
	
	@Override
	public void onItemClicked(int position) {
		AnnounceLikeAdapter adapter = (AnnounceLikeAdapter)getTrueAdapter();
		BaseActivity parentActivity = (BaseActivity)getContext();
		parentActivity.startAnnounceDetailsActivity(position, adapter, mRequest, true);
	}
	
	public void setAnnouncementRequest(AnnouncementRequest r) {
		mRequest = r;
	}
	
	public AnnouncementRequest getRequest() {
		return mRequest;
	}
	
	LocationListener locListener = new LocationListener() {			
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Any status change sets MODE_OUT_OF_SERVICE; a fix arriving afterwards sets
			// MODE_HAVE_COORDS, so this holds only until a location comes in.
			mMode = MODE_OUT_OF_SERVICE;
		}
		
		@Override
		public void onProviderEnabled(String provider) {
		}
		
		@Override
		public void onProviderDisabled(String provider) {
		}
		
		@Override
		public void onLocationChanged(Location location) {
			//clear listener
			locManager.removeUpdates(locListener);
			//get data
			mLat = location.getLatitude();
			mLon = location.getLongitude();
			mMode = MODE_HAVE_COORDS;
			//make request
			new LoadAnnouncementsTask(getContext()).execute(
				mConnection);
		}
	};
	
	
	private class LoadAnnouncementsTask extends LoadAnythingTask<Announcements> {
			
		public LoadAnnouncementsTask(Context context) {
			super(context);
		}
		
		@Override
		protected void onPreExecute() {
			setLoadingHint("загружаем анонсы");
			loadingStarted();
			super.onPreExecute();
		}
		
		@Override
		public Announcements onGetData(Connection<Geometria> connection) {
			// Reads mRequest.getCityID(), so an AnnouncementRequest must be set before the first
			// fix arrives.
			return connection.getApi().announcementsOperations()
					.getNearestAnnouncements(mLat, mLon, mRequest.getCityID(), 10000, m_limit, m_offset);
		}

		@Override
		protected void onPostExecute(Announcements result) {
			super.onPostExecute(result);
			
			//Null pointers defend
			AnnouncementItem[] items= null;
			if (result != null && result.getData() != null) 
				items = result.getData().getItems();
			
			if (items != null) {				
				//use trueAdapter (without header view)
				AnnounceLikeAdapter a = (AnnounceLikeAdapter)getTrueAdapter();
				// Creates an adapter if the list has none, as a fallback to the one set in
				// OnActivated.
				if (a == null) {
					a = new AnnounceLikeAdapter(getContext(), true, true);
					mList.setAdapter(a);
				}
				a.appendItems(items); 
				m_offset += items.length;	
				
				// An empty page locks scroll loading, marking the end of the nearby results.
				if (items.length == 0) lockLoadEvent();
			}
			loadingComplete();			
		}
	}
}
