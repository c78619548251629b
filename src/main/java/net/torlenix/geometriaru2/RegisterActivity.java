/*
 * Collects a registration form (login, password twice, email, sex and city), checks it on the UI
 * thread, then sends the profile from a background AsyncTask and closes the screen on success. The
 * city starts at cityId and can change in two ways: a CityActivity result, or a lookup by network
 * location. isCitySelected lets a manual pick win over any later location result. Location updates
 * are requested in onCreate and removed once a lookup completes, or in onStop.
 */
package net.torlenix.geometriaru2;

import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.redmadrobot.geometria.api.City;
import com.redmadrobot.geometria.api.impl.GeometriaTemplate;
import com.redmadrobot.geometria.api.impl.RegisterException;

import net.torlenix.geometriaru2.views.HeaderBar;

import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;

public class RegisterActivity extends BaseActivity {
	EditText login;
	EditText password;
	EditText passwordConfirm;
	EditText email;
	RadioButton sexMale;
	RadioButton sexFemale;
	Button cityText;
	RadioGroup radioButtons;
	/**
	 * Sent as the city unless a pick or a lookup replaces it; onActivityResult falls back to the
	 * same value when the result has no "id" extra.
	 */
	int cityId = 4400;
	/**
	 * Only onActivityResult sets this; once it is true, CityLookupTask results no longer overwrite
	 * cityId or the button label.
	 */
	boolean isCitySelected = false;
	/**
	 * 0 means no choice yet, and validateInputs rejects it; the radio listener sets 1 for male and
	 * 2 for female.
	 */
	int sex;
	protected static final String TAG = RegisterActivity.class.getSimpleName();
	String errorWhileRegistration;
	String loadingMessage;
	LocationManager locManager;
	LocationProvider networkProvider;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// locManager is assigned in onCreate, so it is non-null here. onStart does not request
		// updates again, so location callbacks stay off after the screen returns from the
		// background.
		locManager.removeUpdates(locListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initBaseActivity();
		connectionRepository = ((GeometriaApp) getApplicationContext())
				.getConnectionRepository();
		connectionFactory = ((GeometriaApp) getApplicationContext())
				.getGeometriaConnectionFactory();
		setActivityTitle("Регистрация");
		setHeaderBar(false, false);
		setupViews();
		locManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Updates are requested only when the network provider is on. With a minimum time and
		// distance of 0 every fix is delivered, and each fix starts its own CityLookupTask.
		boolean isEnabled = locManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		Log.d(TAG, "isEnabled " + isEnabled);
		if (isEnabled) {
			networkProvider = locManager
					.getProvider(LocationManager.NETWORK_PROVIDER);
			locManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0, locListener);
		}
	}

	protected void setupViews() {
		Typeface externalFont = regular;
		login = (EditText) findViewById(R.id.login);
		login.setTypeface(externalFont);
		password = (EditText) findViewById(R.id.password);
		password.setTypeface(externalFont);
		passwordConfirm = (EditText) findViewById(R.id.passwordConfirm);
		passwordConfirm.setTypeface(externalFont);
		email = (EditText) findViewById(R.id.email);
		email.setTypeface(externalFont);
		sexMale = (RadioButton) findViewById(R.id.sexMale);
		sexMale.setTypeface(externalFont);
		sexFemale = (RadioButton) findViewById(R.id.sexFemale);
		sexFemale.setTypeface(externalFont);
		TextView gender = (TextView) findViewById(R.id.textView2);
		gender.setTypeface(externalFont);
		cityText = (Button) findViewById(R.id.cityText);
		cityText.setTypeface(externalFont);
		cityText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(RegisterActivity.this, CityActivity.class);
				// The result comes back to onActivityResult, which ignores both the request code
				// and the result code.
				i.putExtra("onlyGeo", false);
				startActivityForResult(i, 0);
			}
		});
		setActivityTitle(R.string.titleRegister);
		setHeaderBar(false, false);
		setHeaderBarListener(new HeaderBarHandler() {
			@Override
			public void onSearch(HeaderBar sender) {

			}

			@Override
			public void onDate(HeaderBar sender) {
			}

			@Override
			public void onBack(HeaderBar sender) {
				onBackPressed();
			}
		});
		radioButtons = (RadioGroup) findViewById(R.id.radioButtons);
		radioButtons
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The code reads the buttons' states, not checkedId. If neither button is
						// checked, sex keeps its previous value.
						if (sexMale.isChecked()) {
							sex = 1;
						} else if (sexFemale.isChecked()) {
							sex = 2;
						}
					}
				});
		Button sendButton = (Button) findViewById(R.id.sendButton);
		sendButton.setTypeface(externalFont);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The wait dialog is shown only after validation passes; registerUser hides it on
				// every path it catches.
				if (validateInputs()) {
					waitDlgShow();
					new RegisterTask().execute();
				}
			}
		});
		RelativeLayout r = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		r.invalidate();
		errorWhileRegistration = getString(R.string.errorWhileRegistration);
		loadingMessage = getString(R.string.loadingMessage);
	}

	/**
	 * The checks run in order and stop at the first failure, so each tap gives one toast. Only the
	 * login is trimmed: a login of "  " fails, while a password of spaces passes. A missing sex
	 * shows a toast but moves focus nowhere.
	 */
	protected boolean validateInputs() {
		boolean valid = false;
		if (login.getText().toString().trim().equals("")) {
			showToastInUiThread(getString(R.string.enterLogin));
			login.requestFocus();
		} else if (password.getText().toString().equals("")) {
			showToastInUiThread(getString(R.string.enterPassword));
			password.requestFocus();
		} else if (passwordConfirm.getText().toString().equals("")) {
			showToastInUiThread(getString(R.string.enterPassword));
			passwordConfirm.requestFocus();
		} else if (!password.getText().toString()
				.equals(passwordConfirm.getText().toString())) {
			showToastInUiThread(getString(R.string.enterSamePasswords));
			password.requestFocus();
		} else if (!isValidEmail(email.getText().toString())) {
			showToastInUiThread(getString(R.string.enterEmail));
			email.requestFocus();
		} else if (sex == 0) {
			showToastInUiThread(getString(R.string.enterGender));
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return false;
	}

	/**
	 * Runs on RegisterTask's background thread, so every message goes through showToastInUiThread.
	 * finish() runs only after setUserProfile returns normally. HttpClientErrorException is a
	 * subclass of RestClientException, so its catch must come first to be reached.
	 */
	void registerUser() {
		GeometriaTemplate templ = new GeometriaTemplate();
		try {
			Log.d(TAG, " city id " + cityId);
			templ.usersOperations().setUserProfile(login.getText().toString(),
					password.getText().toString(), passwordConfirm.getText()
							.toString(), email.getText().toString(), sex,
					cityId);
			showToastInUiThread("Регистрация завершена. Вам отправлено письмо для подтверждения адреса электронной почты");
			waitDlgHide();
			finish();
		} catch (RegisterException r) {
			showToastInUiThread(r.getMessage());
			waitDlgHide();
		} catch (HttpClientErrorException e) {
			Log.d(TAG, "HttpClientErrorException " + e);
			Log.d(TAG, "HttpClientErrorException " + e.getResponseBodyAsString());
			showToastInUiThread(errorWhileRegistration);
			waitDlgHide();
		} catch (RestClientException e) {
			// A server error or a failed connection.
			Log.d(TAG, "RestClientException " + e);
			showToastInUiThread(errorWhileRegistration);
			waitDlgHide();
		}
	}

	/**
	 * Matches the text against the platform EMAIL_ADDRESS pattern. If that class cannot be loaded,
	 * any input is accepted. A null input throws inside the matcher and yields false, and an empty
	 * string does not match.
	 */
	public final static boolean isValidEmail(CharSequence target) {
		boolean valid;
		try {
			valid = android.util.Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		} catch (NoClassDefFoundError e) {
			valid = true;
		} catch (NullPointerException e) {
			valid = false;
		} catch (Exception e) {
			valid = false;
		}
		return valid;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent, as when the picker is left without a result, changes nothing. The id and
		// the name fall back separately, so a result with only a name keeps the default id.
		if (data != null) {
			cityId = data.getExtras().getInt("id", 4400);
			isCitySelected = true;
			String name = data.getExtras().getString("name");
			if (name == null) {
				name = "Москва";
			}
			cityText.setText(name);

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Blocking network call. It returns null when the server raises a registration error or
	 * answers with an error, or the connection fails, so the caller keeps the current city.
	 */
	public City cityLookup(double lat, double lng) {
		GeometriaTemplate templ = new GeometriaTemplate();
		City result = null;
		try {
			result = templ.cityOperations().getCityByCoords(lat, lng, false);
			Log.d(TAG, "cityLookup " + result);
		} catch (RegisterException e) {

		} catch (HttpClientErrorException e) {
			Log.d(TAG, "HttpClientErrorException " + e);
			Log.d(TAG, "HttpClientErrorException " + e.getResponseBodyAsString());
		} catch (RestClientException e) {
			Log.d(TAG, "RestClientException " + e);
		}
		return result;
	}

	/**
	 * Only onLocationChanged acts. The coordinates are boxed into the task's Double varargs and
	 * read back as params[0] and params[1].
	 */
	LocationListener locListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			Log.d(TAG, "location " + location);
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			new CityLookupTask().execute(lat, lng);
		}
	};

	/**
	 * Returns nothing, because registerUser handles all user feedback and the dialog itself.
	 */
	class RegisterTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... args) {
			registerUser();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	class CityLookupTask extends AsyncTask<Double, Void, City> {

		@Override
		protected City doInBackground(Double... params) {
			double lat = params[0];
			double lng = params[1];
			City c = cityLookup(lat, lng);
			return c;
		}

		@Override
		protected void onPostExecute(City result) {
			super.onPostExecute(result);
			// A found city replaces cityId and the label, unless the user already picked one.
			if (result != null && !isCitySelected) {
				// The id and the label both come from the same returned item, so they stay
				// consistent.
				cityId = result.getData().getItem().getId();
				cityText.setText(result.getData().getItem().getTitle());

			}

			// Further fixes stop here, but tasks already started by earlier fixes still finish and
			// can still update the city.
			locManager.removeUpdates(locListener);
		}

	}
}
