/*
 * Gets one network-based location fix and can turn coordinates into a city, leaving the lookup and
 * all outcome callbacks to subclasses. locate() registers locListener with the network provider.
 * The first fix removes the listener and calls onCoordinatesDetected. If the provider is disabled
 * or reports OUT_OF_SERVICE, onCoordinatesError is called instead. getCityByCoords runs
 * requestCity in an AsyncTask and reports onCityRequested or onCityRequestError. stop() uses the
 * manager that locate() assigns, so locate() must have run first.
 */
package net.torlenix.geometriaru2;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.redmadrobot.geometria.api.City;

public abstract class CityDetector {
	
	Context mContext;
	LocationManager locManager;
	LocationProvider networkProvider;
	
	protected static final String TAG = "CityDetector";
	
	public CityDetector(Context context) {
		mContext = context;
	}
	
	/**
	 * Shared by locate(), stop() and its own onLocationChanged, so removeUpdates always detaches
	 * this same listener.
	 */
	LocationListener locListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.d(TAG, ">>> onStatusChanged " );
			if (status == LocationProvider.OUT_OF_SERVICE) {
				onCoordinatesError();
			}
		}

		@Override
		public void onProviderEnabled(String provider)
		{
			  Log.d(TAG, "onProviderEnabled ");
		}

		@Override
		public void onProviderDisabled(String provider)
		{
			  Log.d(TAG, "onProviderDisabled ");
		}

		@Override
		public void onLocationChanged(Location location)
		{
			Log.d(TAG, "location " + location);
			double lat = location.getLatitude();
			double lon = location.getLongitude();
			
			// получаем местоположение только 1 раз и отключаемся
			locManager.removeUpdates(locListener);
			onCoordinatesDetected(lat, lon);
		}
	};
	
	public void locate()
	{
		locManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		
		// getting network status
		boolean isEnabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		Log.d(TAG, "isEnabled " +isEnabled);
		
		if (isEnabled)
		{  
			Log.d(TAG, "Detecting city...");		
			networkProvider = locManager.getProvider(LocationManager.NETWORK_PROVIDER);
			// Zero minimum time and distance ask for updates as soon as the provider has them; the
			// listener removes itself after the first one.
			locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locListener);
			
			
		} else 
		{
			// With the network provider disabled no listener is registered, so no stop() is needed
			// on this path.
			onCoordinatesError();;
		}
	}
	
	public void stop()
	{
		locManager.removeUpdates(locListener);
	}
	
	
	public void getCityByCoords(double latitude, double longitude)
	{
		// Latitude and longitude are passed as params[0] and params[1]; doInBackground reads them
		// in that order.
		new CityLookupTask().execute(latitude, longitude);
	}
	
	class CityLookupTask extends AsyncTask<Double, Void, City> 
	{
		@Override
		protected City doInBackground(Double... params)
		{
			double lat = params[0], lon = params[1];
			// Runs off the UI thread, so requestCity may block on network work.
			City c = requestCity(lat, lon);
			
			return c;
		}

		@Override
		protected void onPostExecute(City result)
		{
			super.onPostExecute(result);
			try
			{
				// A null result, null data or any exception in the callback is routed to
				// onCityRequestError.
				onCityRequested(result.getData().getItem());
			}
			catch (Exception e)
			{
				onCityRequestError();
			}
		}
	}
	
	abstract public City requestCity(double lat, double lon);
	
	abstract public void onCityRequestError();
	abstract public void onCityRequested(City.CityItem item);
	abstract public void onCoordinatesDetected(double latitude, double longitude);
	abstract public void onCoordinatesError();
}
