/*
 * Runs the app's main screen: four buttons open the announcements, reports, events and photo
 * sections, a header bar offers search, a city selector is filled in, and a strip shows the
 * current user's announcements. When a city id is stored, it is resolved in the background through
 * RequestCityById. Otherwise mCityDetector locates the device and looks the city up by
 * coordinates. A 15-second delayed check applies the default city if detection has not progressed.
 * The detector callbacks and that check share mGetReadyForStop, so only the first to act switches
 * mCityContainer. The announcement strip is rebuilt by LoadEventsTask when user info arrives and
 * on each resume with a current user.
 */
package net.torlenix.geometriaru2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.github.ignition.core.widgets.RemoteImageView;
import com.redmadrobot.geometria.api.Announcements;
import com.redmadrobot.geometria.api.City;
import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.User;
import com.redmadrobot.geometria.api.impl.GeometriaTemplate;
import com.redmadrobot.geometria.api.impl.RegisterException;

import java.util.ArrayList;
import java.util.Date;

import net.torlenix.geometriaru2.views.HeaderBar;

import org.springframework.social.connect.Connection;
import org.springframework.web.client.HttpClientErrorException;

public class MainActivity extends BaseActivity {

	/**
	 * Outer container whose visibility setOngoingEventsVisibility toggles; the rows themselves go
	 * into mOngoingEvents.
	 */
	View mOngoingEventsScroll;
	
	View mBtnAnnounces = null;
	View mBtnReports   = null;
	View mBtnEvents    = null;
	View mBtnPictures  = null;
	
	TextView mCitySpinner = null;
	TextView mCityLoading = null;
	
	LinearLayout mOngoingEvents = null;
	/**
	 * Holds the loading text and the city selector; showNext moves from the loading text to the
	 * selector once a city is resolved, and onCreate checks which child is current.
	 */
	ViewSwitcher mCityContainer = null;
	
	// Stays true until the city detection has progressed; the delayed fallback in onCreate checks it
	boolean mGetReadyForStop = true;
	
	/**
	 * Callbacks for location and city lookup; every outcome ends in setCity plus a selector label,
	 * falling back to id 4400 on any error path.
	 */
	CityDetector mCityDetector = new CityDetector(this) {

		@Override
		public City requestCity(double lat, double lon) {
			Log.d("CityDetector","requestCity");
			GeometriaTemplate templ = new GeometriaTemplate();
			City result = null;

			try {
				// All exceptions are swallowed here, so any lookup failure shows up only as a null
				// return, logged below.
				result = templ.cityOperations().getCityByCoords(lat, lon, false);
			} catch (RegisterException e) {
			} catch (HttpClientErrorException e) {			
				Log.d("CityDetector", "HttpClientErrorException "+e.getResponseBodyAsString());		
			}catch (Exception e) {
			}	
			
			Log.d("CityDetector", "cityLookup: "+result); 

			return result;
		}

		@Override
		public void onCoordinatesError() {		
			Log.d("CityDetector","onCoordinatesError");
			
			// Clearing the flag keeps the 15-second fallback in onCreate from applying the default
			// city and calling stop a second time.
			mGetReadyForStop = false;
			
			// 4400 is the id of the default city
			mCitySpinner.setText("Москва");
			setCity(4400);
			mCityContainer.showNext();
			
			showToastInUiThread("Не удалось определить координаты. Выбран город по умолчанию.");

		}

		@Override
		public void onCoordinatesDetected(double lat, double lon) {
			Log.d("CityDetector","onCoordinatesDetected");
			
			// The city lookup's outcome later arrives through onCityRequested or
			// onCityRequestError; the flag is cleared so the timeout no longer fires once
			// coordinates exist.
			getCityByCoords(lat, lon);
			
			mCityLoading.setText("Загружаем город");
			
			mGetReadyForStop = false;
		}

		@Override
		public void onCityRequested(City.CityItem city) {
			Log.d("CityDetector","onCityRequested");
			
			// Leaves mGetReadyForStop untouched; RequestCityById also calls this to show a city
			// loaded from a stored id.
			mCitySpinner.setText(city.getTitle());
			setCity(city.getId());
			
			mCityContainer.showNext();
		}

		@Override
		public void onCityRequestError() {
			Log.d("CityDetector","onCityRequestError");
			
			mGetReadyForStop = false;
			
			mCitySpinner.setText("Москва");
			setCity(4400);
			mCityContainer.showNext();
			
			showToastInUiThread("Не удалось определить город по координатам. Выбран город по умолчанию.");

		}		
	};
	
	/**
	 * Builds parallel id and title lists in item order, so pos indexes both; with three items and
	 * pos 1, the details screen opens on the second item and can page through all three.
	 */
	void itemSelected(Announcements.AnnouncementItem[] items, int pos)
	{
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ArrayList<String> titles = new ArrayList<String>();

		for (int i=0;i<items.length;i++)
		{
			ids.add(items[i].getId());
			titles.add(items[i].getTitle());
		}

		Intent i = new Intent(this,AnnouncementDetailsActivity.class);
		i.putExtra("announcementIndex",pos);
		i.putIntegerArrayListExtra("ids", ids);
		i.putExtra("endless", false);
		i.putStringArrayListExtra("titles", titles);
		// Only the current city is set in the request; the other three fields are null, and
		// "endless" is false.
		i.putExtra("data", new AnnouncementRequest(getCity(), null, null, null));
		startActivity(i);	
	}
	
	@Override
	public String tag() {
		return "MainActivity";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			

		setContentView(R.layout.main);
		
		// Loaded before any setTypeface call below, since each of them uses it.
		regular = Typeface.createFromAsset(this.getAssets(), "PTSans-Regular.ttf");

		mBtnAnnounces = findViewById(R.id.btnConAnnounces);
		mBtnReports   = findViewById(R.id.btnConReports);
		mBtnEvents    = findViewById(R.id.btnConEvents);
		mBtnPictures  = findViewById(R.id.btnConPictures);
		
		mCitySpinner = (TextView)findViewById(R.id.citySelector);
		mCitySpinner.setTypeface(regular);

		mOngoingEvents = (LinearLayout)findViewById(R.id.ongoingEvents);
		mOngoingEventsScroll = findViewById(R.id.ongoingEventsScroll);
		mCityContainer = (ViewSwitcher)findViewById(R.id.cityContainer);
		
		mCityLoading = (TextView)findViewById(R.id.txtLoadingCity);
		mCityLoading.setTypeface(regular);

		TextView t2 = (TextView)findViewById(R.id.textView2);
		t2.setTypeface(regular);
		
		TextView t3 = (TextView)findViewById(R.id.textView3);
		t3.setTypeface(regular);

		TextView t4 = (TextView)findViewById(R.id.textView4);
		t4.setTypeface(regular);

		TextView t5 = (TextView)findViewById(R.id.textView5);
		t5.setTypeface(regular);

		mBtnAnnounces.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getApplicationContext(),AnnouncementsActivity.class);
				startActivity(i);				
			}
		});
		
		mBtnReports.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getApplicationContext(),ReportsActivity.class);
				startActivity(i);				
			}
		});
		
		mBtnEvents.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getApplicationContext(),EventsActivity.class);
				startActivity(i);				
			}
		});
		
		mBtnPictures.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),MyPhotoActivity.class);
				startActivity(i);				
			}
		});
		
		// Placed after setContentView and before the header calls below, which depend on it.
		super.initBaseActivity();
		
		mHeader.hideBack();
		setHeaderBar(false, true);
		setHeaderBarListener(new HeaderBarHandler()
		{
			@Override
			public void onBack(HeaderBar sender) {
			}

			@Override
			public void onSearch(HeaderBar sender) {
				MainActivity.this.onSearch();
			}

			@Override
			public void onDate(HeaderBar sender) {
			}			
		});
		setActivityTitle(0);
		mHeader.setShadowOn();
	
		// City resolution starts only when the selector is not already the visible child.
		if (mCityContainer.getCurrentView() != mCitySpinner)
		{
			// -1 means no city is stored: detect by location; otherwise fetch the stored id in the
			// background.
			if (getCity() == -1)
			{
				mCityLoading.setText("Определяем координаты");
				mCityDetector.locate();

				// Fall back to the default city if detection hasn't progressed within 15 seconds
				Handler handler = new Handler();
				// Fires once after 15000 ms on the UI thread's handler; it acts only if no
				// detector callback has cleared mGetReadyForStop by then, and it clears the flag
				// itself so it acts once.
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run() {
						if (mGetReadyForStop)
						{
							mCitySpinner.setText("Москва");
							setCity(4400);
							mCityContainer.showNext();
							
							showToastInUiThread("Не удалось определить город по координатам. Выбран город по умолчанию.");
							mGetReadyForStop = false;
							mCityDetector.stop();
						}
					}	
				},15000L);
			}
			else
			{
				RequestCityById requestCity = new RequestCityById();
				requestCity.execute(getCity());
			}
		}
	
		mCitySpinner.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this,CityActivity.class);
				// The chosen city comes back through onActivityResult with request code 0.
				startActivityForResult(i, 0);
			}
		});
	
		// Kept hidden until LoadEventsTask finds at least one announcement.
		setOngoingEventsVisibility(false);
		
	}
	
    /**
     * Loads a stored city id off the UI thread, then reuses onCityRequested on the UI thread to
     * fill the selector, or onCityRequestError when the city could not be had.
     */
    class RequestCityById extends AsyncTask<Integer, Void, City.CityItem>
    {
		/**
		 * Any exception yields null, which onPostExecute routes to the default-city path in
		 * onCityRequestError.
		 */
		@Override
		protected City.CityItem doInBackground(Integer... params) {
			
			GeometriaTemplate templ = new GeometriaTemplate();
			City.CityItem result = null;
			try {
				result = templ.cityOperations().getCityById(params[0]);
			} catch (Exception e) {
				Log.d("CityDetector", "getCityById", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(City.CityItem result) {			
			super.onPostExecute(result);
			
			if (result != null)
				mCityDetector.onCityRequested(result);
			else
				mCityDetector.onCityRequestError();
		}
    }
    
	@Override
	public void onUserInfoLoaded(final User.UserItem user) {
		super.onUserInfoLoaded(user);
		
		// Loads announcements once user info is available; onResume also starts a load when a user
		// exists, so both may run and each rebuilds the list.
		new LoadEventsTask(this).execute(new Connection[]{getConnection()});
	}
	
	@Override
	protected void onResume() {
		// Loads only when a current user is already known; otherwise onUserInfoLoaded starts the
		// load later.
		if (getCurrentUser() != null)
			new LoadEventsTask(this).execute(new Connection[]{getConnection()});
		
		super.onResume();
	}
	
	class LoadEventsTask extends LoadAnythingTask<Announcements>
	{	
		public LoadEventsTask(Context mContext) {
			super(mContext);
		}

		@Override
		public Announcements onGetData(@SuppressWarnings("rawtypes") Connection<Geometria> conn) {
			// Needs a current user, since its id selects whose announcements are fetched.
			return conn.getApi().usersOperations().getUserAnnouncements(getCurrentUser().getId());
		}

		@Override
		protected void onPostExecute(Announcements result) {
			super.onPostExecute(result);

			// A failure before removeAllViews, such as a null result, leaves the previous rows in
			// place and is only logged.
			try
			{
				Announcements.AnnouncementItem[] items = result.getData().getItems();
				LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

				View v;
				TextView eventDate;
				TextView placeText;
				TextView usersText;
				RemoteImageView photoImageView;
				TextView eventTitle;
				RelativeLayout announce;
				ImageView imgCheck;

				// Clears earlier rows so repeated loads from onResume do not duplicate entries.
				mOngoingEvents.removeAllViews();

				for (int i=0; i<items.length; i++)
				{
					v = inflater.inflate(R.layout.announce_small, null);

					eventDate = (TextView)v.findViewById(R.id.eventDate);
					eventDate.setTypeface(bold, Typeface.BOLD);
					placeText = (TextView)v.findViewById(R.id.placeText);
					placeText.setTypeface(regular);
					usersText = (TextView)v.findViewById(R.id.txtUsers);
					eventTitle = (TextView)v.findViewById(R.id.eventTitle);
					usersText.setTypeface(regular);

					photoImageView = (RemoteImageView)v.findViewById(R.id.announceImage);
					photoImageView.setNoImageDrawable(R.drawable.placeholder_poster_s);

					eventTitle.setTypeface(bold, Typeface.BOLD);

					announce = (RelativeLayout)v.findViewById(R.id.announcePreview);

					imgCheck = (ImageView)v.findViewById(R.id.imgCheck);

					// A NullPointerException stops filling the current row, but finally still adds
					// it, so a row with some fields empty can appear.
					try
					{
						if ((items[i].getPlace() != null) && (items[i].getPlace().getItem() != null))
							placeText.setText(items[i].getPlace().getItem().getTitle());

						int friends = items[i].getFriendAttendersCount();

						// Final copy of the loop index, captured by the click listener below.
						final int index=i;

						String line = Stuff.getAttendersString(friends, 0);
						// An empty attenders line hides both the text and the check icon; imgCheck
						// may be absent from the layout, hence the null checks.
						if (line.length() == 0)
						{
							usersText.setVisibility(View.INVISIBLE);
							if (imgCheck != null)
								imgCheck.setVisibility(View.INVISIBLE);
						} else
						{
							usersText.setVisibility(View.VISIBLE);
							usersText.setText(line);
							if (imgCheck != null)
								imgCheck.setVisibility(View.VISIBLE);
						}

						eventTitle.setText(items[i].getTitle());

						Date d = items[index].getDate();

						// Label choice: "today", then "tomorrow" for dates within one day ahead,
						// else day of month plus month name; a date of 5 March gives "5 " +
						// MonthsGen[2], since getMonth is zero-based.
						if (Stuff.isToday(d))
							eventDate.setText(R.string.today);
						else if (Stuff.isWithinDaysFuture(d,1))
							eventDate.setText(R.string.tomorrow);
						else
							eventDate.setText(Integer.toString(d.getDate())+" "+Stuff.MonthsGen[d.getMonth()]);

						announce.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v) {
								itemSelected(items,index);
							}		
						});

						// A missing cover or thumbnail throws here, after the text fields are set,
						// and the catch above absorbs it.
						photoImageView.setImageUrl(items[i].getCover().getThumbnail().getUrl());
						photoImageView.loadImage();
					} catch (NullPointerException e)
					{

					} finally
					{
						mOngoingEvents.addView(v);
					}
				}

				// A spacer view is appended after the rows even when there are no items.
				v = inflater.inflate(R.layout.empty_space, null);
				mOngoingEvents.addView(v);

				if (items.length > 0)
					setOngoingEventsVisibility(true);
				else
					setOngoingEventsVisibility(false);

			} catch (Exception e)
			{
				Log.d(MainActivity.this.tag(),"exception",e);
			}
		}		
	}
	
	public void setOngoingEventsVisibility(boolean visible)
	{
		// INVISIBLE hides the strip but keeps its layout space, unlike GONE.
		int v = visible ? View.VISIBLE : View.INVISIBLE;
		mOngoingEventsScroll.setVisibility(v);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A null result, such as when the picker is closed without a choice, leaves the current
		// city unchanged; requestCode is not checked.
		if (data != null)
		{
			// A missing id falls back to 4400, and a missing name to the default city's label, so
			// the selector always shows some city.
			int id = data.getExtras().getInt("id",4400);
			String name = data.getExtras().getString("name"); 
			
			if (name == null)
				name = "Москва";
			
			setCity(id);
			mCitySpinner.setText(name);			
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
