/*
 * Lets a user ask the server for a password reset by login or email. onCreate binds the input
 * field and buttons, and a click that passes validateInputs starts ResetPasswordTask. The task
 * shows a wait dialog, makes the request off the UI thread, then hides the dialog and, on a true
 * result, shows a confirmation that closes the screen.
 */
package net.torlenix.geometriaru2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.redmadrobot.geometria.api.impl.GeometriaTemplate;
import com.redmadrobot.geometria.api.impl.RegisterException;

import net.torlenix.geometriaru2.views.HeaderBar;

import org.springframework.web.client.HttpClientErrorException;

public class ForgotActivity extends BaseActivity {

	protected static final String TAG = ForgotActivity.class.getSimpleName();

	EditText loginOrEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot);

		// Both casts need the application object to be a GeometriaApp, or they throw
		// ClassCastException.
		connectionRepository = ((GeometriaApp) getApplicationContext()).getConnectionRepository();
		connectionFactory = ((GeometriaApp) getApplicationContext()).getGeometriaConnectionFactory();

		// The login-or-email input is the view with id passwordText in the forgot layout.
		loginOrEmail = (EditText) findViewById(R.id.passwordText);
		loginOrEmail.setTypeface(regular);

		initBaseActivity();
		setActivityTitle("Восстановление пароля");
		setHeaderBar(false, false);

		
		// Only back navigation is handled; search and date events do nothing.
		setHeaderBarListener(new HeaderBarHandler() {
			@Override public void onSearch(HeaderBar sender) { }
			@Override public void onDate(HeaderBar sender) { }

			@Override
			public void onBack(HeaderBar sender) {
				onBackPressed();
			}
		});
		
		
		Button b = (Button) findViewById(R.id.forgotButton);
		b.setTypeface(regular);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank entry shows a toast and sends no request.
				if (validateInputs()) {
					passwordResetRequest();
				}
			}
		});
	}


	protected void passwordResetRequest() {
    	// Each valid click creates a new task, because an AsyncTask instance can run only once.
    	new ResetPasswordTask().execute(new String[]{loginOrEmail.getText().toString()});
	}


	protected boolean validateInputs() {
		boolean res = true;

		// check login or email
		if (loginOrEmail.getText().toString().trim().equals("")) {
			showToastInUiThread(getString(R.string.enterLoginOrEmail));
			res = false;
		}
		return res;
	}

    /**
     * onPreExecute and onPostExecute run on the UI thread around the background request in
     * doInBackground.
     */
    class ResetPasswordTask extends AsyncTask<String, Void, Boolean> {

    	@Override
		protected Boolean doInBackground(String... params) {
			final GeometriaTemplate templ = new GeometriaTemplate();
	    	// Starting at false means any caught exception returns false, so onPostExecute only
	    	// hides the wait dialog.
	    	Boolean res = false;
			try {
			    res = templ.usersOperations().changePasswordRequest(loginOrEmail.getText().toString());
			    Log.d("RegisterTemplate", "changePasswordRequest result "+res);
			} catch (RegisterException e) {
				// The exception's own message is shown to the user as is.
				showToastInUiThread(e.getMessage());
			} catch (HttpClientErrorException x) {
				Log.d(TAG, "HttpClientErrorException "+x);
				Log.d(TAG, "HttpClientErrorException "+x.getResponseBodyAsString());
				showToastInUiThread(getString(R.string.errorWhilePasswordReset));
			} catch (Exception ex) {
				// Other failures, such as a server error or a failed connection, get the same message.
				Log.d(TAG, "exception", ex);
				showToastInUiThread(getString(R.string.errorWhilePasswordReset));
			}
			return res;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Hidden on every outcome, pairing with waitDlgShow in onPreExecute.
			waitDlgHide();
			if (result) {
			    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ForgotActivity.this);
	            dlgAlert.setMessage("На ваш электронный адрес было отправлено письмо для подтверждения смены пароля.");
	            dlgAlert.setTitle("Смена пароля");
	            dlgAlert.setPositiveButton("Ок", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
				        // Pressing OK closes this screen.
				        finish();
					}
				});
                dlgAlert.show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			waitDlgShow();
			super.onPreExecute();
		}
    }
}
