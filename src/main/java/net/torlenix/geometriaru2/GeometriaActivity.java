/*
 * Login screen that first asks the server whether this client may run, then tries to reuse a
 * stored OAuth connection, and otherwise lets the user sign in with login and password. The
 * automatic path runs ConsultServerTask, then ConnectionCheckTask, then checkConnection, and a
 * result of 1 leads to showFirstPage, which opens the main screen and finishes this one. A manual
 * login runs LoginTask instead and ends in the same place on success. The mConnecting flag keeps a
 * second connection check from starting, and the static mAlreadyChecking flag lets
 * checkConnection, which GeometriaService also calls, run only one check at a time across threads.
 */
package net.torlenix.geometriaru2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.redmadrobot.geometria.api.Consult;
import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.impl.AuthTemplate;
import com.redmadrobot.geometria.api.impl.ForbiddenException;
import com.redmadrobot.geometria.api.impl.GeometriaTemplate;
import com.redmadrobot.geometria.api.impl.TokenRefresher;
import com.redmadrobot.geometria.utils.Logging;

import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.social.NotAuthorizedException;
import org.springframework.social.RejectedAuthorizationException;
import org.springframework.social.connect.Connection;
import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.connect.DuplicateConnectionException;
import org.springframework.social.oauth2.AccessGrant;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;

public class GeometriaActivity extends BaseActivity
{

	EditText mUsernameField;
	EditText mPasswordField;
	String mLoginError;
	String mServerError;
	/**
	 * Set when a ConnectionCheckTask starts and cleared when it succeeds or when the user answers
	 * the error dialog; onResume and ConsultServerTask start nothing new while it is set.
	 */
	boolean mConnecting = false;
	/**
	 * Outer instance kept for the dialog builder, which needs an Activity context rather than the
	 * application context.
	 */
	Activity mThis = this;
	/**
	 * Shared by every caller of checkConnection, the service included; compareAndSet there makes
	 * it a try-lock, so a second concurrent caller gets 0 at once instead of waiting.
	 */
	static volatile AtomicBoolean mAlreadyChecking = new AtomicBoolean(false); 
	
	//more initializations in base class
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);

		Logging.getInstance().handleExceptions();
		setContentView(R.layout.login);
        
		mUsernameField = (EditText) findViewById(R.id.login);
		mUsernameField.setTypeface(regular);

        mPasswordField = (EditText) findViewById(R.id.password);
        mPasswordField.setTypeface(regular);
        // The keyboard's send action in the password field logs in just like the enter button; any
        // other action returns false so the system handles it.
        mPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() 
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) 
            {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) 
                {
                	//actually it's enter
                	doLogin();
                    handled = true;
                }
                return handled;
            }
        });
        

        // Failure messages for LoginTask: the first for rejected credentials, the second for every
        // other failure.
        mLoginError = getString(R.string.wrongLoginOrPassMessage);
        mServerError = getString(R.string.serverConnectionError);
        // Subclasses add their views here, after both fields are bound and before the buttons are
        // wired.
        setupViews();

		Button bt = (Button) findViewById(R.id.enterButton);
		bt.setTypeface(regular);
		bt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				doLogin();
			}
		});
		
		Button rb = (Button) findViewById(R.id.registerButton);
		rb.setTypeface(regular);
		rb.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent i = new Intent(getApplicationContext(), RegisterActivity.class);
				startActivity(i);
			}
		});
		
		Button fb = (Button) findViewById(R.id.forgotButton);
		fb.setTypeface(regular);
		fb.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent i = new Intent(getApplicationContext(), ForgotActivity.class);
				startActivity(i);
			}
		});

		// With the stop_connecting extra present, onCreate itself starts no ConsultServerTask;
		// onResume still starts one while mConnecting is false.
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("stop_connecting")) 
		{
			Log.d(tag(), "We don`t start connection task due to flag in getExtras");
        }
		else
		{
			Log.d(tag(), "Starting Check connection task...");
			new ConsultServerTask().execute();
		}
	}
    
    //hook for subclasses to set up additional views
    protected void setupViews() 
    {}

	
	/**
	 * Checks input for certain standards. If failed - shows toast.
	 * 
	 * @return true if login and password are filled in
	 */
	protected boolean validateInput() 
	{
		// Only the login is trimmed, so a login of spaces counts as empty while a password of
		// spaces is accepted; the first empty field decides which toast appears.
		boolean valid = false;
		if(mUsernameField.getText().toString().trim().equals(""))
		{
			Toast.makeText(getApplicationContext(), R.string.enterLogin, Toast.LENGTH_SHORT).show();
		} 
		else if (mPasswordField.getText().toString().equals(""))
		{
			Toast.makeText(getApplicationContext(), R.string.enterPassword, Toast.LENGTH_SHORT).show();
		} 
		else
		{
			valid = true;
		}
		return valid;
	}

	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs after onCreate and on every return to this screen, consulting the server again
		// unless a connection check is already in progress.
		if (!mConnecting) new ConsultServerTask().execute();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		//options menu off
		return false;
	}
	
	/**
	 * Starts the background service only on API 8 and later, then finishes the login screen so
	 * Back from the main screen does not return here.
	 */
	public void showFirstPage()
	{
		Log.d(tag(), "And so it`s come to this - showing first page");
		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		Intent s = new Intent(getApplicationContext(), GeometriaService.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			startService(s);
		}
		startActivity(i);
		
		finish();
	}
	
	/**
	 * Both buttons clear mConnecting so a new check may start; Repeat restarts the whole chain
	 * with a fresh server consult, not only the connection check.
	 */
	private void showConnectionErrorDlg()
	{	
		AlertDialog.Builder dlgAlert  = new AlertDialog.Builder( mThis );
		dlgAlert.setMessage( getString(R.string.msgboxConnectionRefreshError) );
		dlgAlert.setTitle( getString(R.string.msgboxTitleConnectionRefreshError) );
		dlgAlert.setNegativeButton(R.string.Cancel
				, new DialogInterface.OnClickListener() 
				{
		            @Override
		            public void onClick(DialogInterface dlg, int i) 
		            {
		            	mConnecting = false;
		            }
		        });
		dlgAlert.setPositiveButton(R.string.Repeat, new DialogInterface.OnClickListener() 
		{
            @Override
            public void onClick(DialogInterface dlg, int i) 
            {
            	mConnecting = false;
            	new ConsultServerTask().execute();
            }
        });
		dlgAlert.create().show();
	}
	
    /**
     * Called from the enter button and the keyboard send action; nothing is sent unless both
     * fields pass validateInput.
     */
    private void doLogin()
    {
        if (validateInput())
        {
            new LoginTask().execute();
        }
    }
    
	/**
	 * Exchanges the typed credentials for an OAuth access grant, turns it into a connection and
	 * stores it; when the result is false, authError tells onPostExecute which message to show.
	 */
	private class LoginTask extends AsyncTask<Void, Void, Boolean>
	{

    	boolean authError = false;
    	
		@Override
		protected void onPreExecute()
		{
			waitDlgShow();
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... args)
		{		
			Logging.getInstance().handleExceptions();
			AuthTemplate at = new AuthTemplate();
			GeometriaApp app = (GeometriaApp) getApplicationContext();
			
	    	Boolean result = false;
			
	    	Connection<Geometria> connection = null;
	    	Log.d("Login Task", "Entered login task");
			try 
			{
				// connectionFactory is normally set by ConnectionCheckTask; this lookup covers a
				// login that runs before that task has.
				if (connectionFactory == null) connectionFactory = ((GeometriaApp) getApplicationContext()).getGeometriaConnectionFactory();
				Log.d("Login Task", "sending POST for access grant...");
            	// Password grant using the app's id and secret from resources plus the raw field
            	// text; unlike the login check, the password is sent untrimmed.
            	AccessGrant ag = at.postForAccessGrant(app.getGeometriaId(), app.getGeometriaSecret(), mUsernameField.getText().toString(), mPasswordField.getText().toString());
            	
				Log.d("Login Task", "creating connection...");
            	connection = connectionFactory.createConnection(ag);
            	
				Log.d("Login Task", "adding connection...");
            	// Saving it makes it the primary connection that a later checkConnection can find
            	// and test.
            	connectionRepository.addConnection(connection);

            	Log.d("Login Task", "Everything went ok");
            	result = true;
            } 
			catch(DuplicateConnectionException dce)
			{
				// When addConnection reports a duplicate, connection is already built, so the
				// stored entry for that key is replaced by the fresh one, which also becomes the
				// app's last connection; with connection still null the result stays false.
				if (connection != null)
				{
					connectionRepository.removeConnection(dce.getConnectionKey());
					connectionRepository.addConnection(connection);
					((GeometriaApp) getApplicationContext()).setLastConnection(connection);
					result = true;
				}
			}
			catch (RejectedAuthorizationException e) 
            {
            	// Rejected or unauthorized credentials, like ForbiddenException below, set
            	// authError so the user sees the wrong login or password message.
            	authError = true;
            }
            catch (NotAuthorizedException e) 
            {
            	authError = true;
            }
            catch(HttpServerErrorException serrEx)
            {
            	//reported as a server error, not as an auth error
            } 
            catch (HttpClientErrorException exception)
            {
            	// Client errors, timeouts and null pointers, like server errors above, leave both
            	// result and authError false, so onPostExecute shows the server connection
            	// message.
            	Log.d(tag(), "HttpClientErrorException ", exception);
            } 
            catch(ResourceAccessException rae)
            {
            	Log.d(tag(), "Connection timeout", rae);            	   
            }catch(ForbiddenException fe)
            {
            	Log.d(tag(),"forbidden exception:", fe);
            	authError = true;
            }catch(NullPointerException npe)
            {
            	Log.d(tag(),"nullPointer exception:", npe);
            }
            
        	Log.d("Login Task", "Leaving login task");
            return result;
		}
		
	    @Override
	    protected void onPostExecute(Boolean result) 
	    {
	    	waitDlgHide();
        	// Success opens the main screen; otherwise authError picks between the two messages.
        	if (result) showFirstPage();
        	else if (authError) showToastInUiThread(mLoginError);
        	else showToastInUiThread(mServerError);
	        super.onPostExecute(result);
	    }
	}
	
	/**
	 * Checks the stored connection off the UI thread: 1 opens the main screen, -1 offers the retry
	 * dialog, and 0 leaves the login form showing.
	 */
	private class ConnectionCheckTask extends AsyncTask<Void, Void, Integer>
	{
		@Override
		protected void onPreExecute()
		{
			mConnecting = true;
			Log.d("Check Connection Task", "Pre execute - showing dialog");
			waitDlgShow();
		}
		@Override
		protected Integer doInBackground(Void... args)
		{	
			Logging.getInstance().handleExceptions();
			
	        Log.d("Check Connection Task", "entered task");
	        // Assigns the repository and factory fields that LoginTask later uses.
	        connectionRepository = ((GeometriaApp) getApplicationContext()).getConnectionRepository();
			connectionFactory = ((GeometriaApp) getApplicationContext()).getGeometriaConnectionFactory();
			return checkConnection(GeometriaActivity.this, connectionRepository);
		}
		
	    @Override
	    protected void onPostExecute(Integer result) 
	    {	    	
	    	waitDlgHide();
	    	if (result == 1) {
	    		showFirstPage();
	    		mConnecting = false;
	    	}
	    	else if (result == -1) {
	    		showConnectionErrorDlg();
	    	}
	    }
	    
	    @Override
	    protected void onCancelled()
	    {
	    	super.onCancelled();
	    	// Hides the wait dialog on cancel, since onPostExecute does not run for a cancelled
	    	// task.
	    	waitDlgHide();
	    }
	}
	
	/**
	 * Checks connection to server.
	 * @param ctx Application context.
	 * @param connectionRepository ConnectionRepository to use while checking connection.
	 * @return 1 if connection tested successfully, 0 if no connection, -1 if some error occured.
	 */
	public static Integer checkConnection(Context ctx, ConnectionRepository connectionRepository)
	{
		// Stays 0 when another caller holds mAlreadyChecking, when the network is not connected,
		// when the test and the refresh both fail, or when a null turns up, for example
		// getActiveNetworkInfo returning null with no active network.
		Integer result = 0;		
		// compareAndSet claims the check atomically; the flag is cleared after both catch blocks,
		// so a caught exception still releases it.
		if (mAlreadyChecking.compareAndSet(false, true))
		{
			Log.d("Check Connection Task", "Starting check");
			try 
	        {
	        	ConnectivityManager connManager = null;
	        	Connection<Geometria> connection = null;
	    		
	    		Log.d("Check Connection Task", "Requesting system service");
	    		connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    		Log.d("Check Connection Task", "Obtaining network info");
	    		if (connManager.getActiveNetworkInfo().isConnected())
	    		{
		    		Log.d("Check Connection Task", "Network info: connected");
	    			Log.d("Check Connection Task", "Looking for primary connection");
	    			connection = connectionRepository.findPrimaryConnection(Geometria.class);
		    		// A passing test stores the connection as the app's last one; a failed test
		    		// hands over to TokenRefresher, and only its success gives 1.
		    		if (connection.test())
		    		{
		    			((GeometriaApp) ctx.getApplicationContext()).setLastConnection(connection);
		    			Log.d("Check Connection Task", "connection tested successfully");
		        		result = 1;
		    		}
		    		else
		    		{
		    			TokenRefresher tr = new TokenRefresher(ctx.getApplicationContext());
		    			if (tr.testOrRefreshPreviousConnection()) result = 1;
		    		}
	    		}
	        }
	        catch (NullPointerException npe)
	        {
	        	// A NullPointerException counts as no connection (0); any other exception counts
	        	// as an error (-1), which the activity answers with the retry dialog.
	        	result = 0;
	        }
			catch (Exception ex)
			{
				result = -1;
				Log.d("Check Connection Task", "exception", ex);
			}
			mAlreadyChecking.set(false);
		}
		Log.d("Check Connection Task", "Leaving task");
		return result;
	}
	
	/**
	 * Asks the server whether this client may run and finishes the activity when it may not; only
	 * an allowed answer moves on to the connection check.
	 */
	private class ConsultServerTask extends AsyncTask<Void, Void, Boolean>
	{
		private final static String tag = "ConsultServerTask";
		
		@Override
		protected Boolean doInBackground(Void... args)
		{
			Logging.getInstance().handleExceptions();
			GeometriaTemplate templ = new GeometriaTemplate();
			// The stored flag, defaulting to true, is the answer when the consult call fails, so
			// an unreachable server keeps the previous decision.
			boolean allow = getPropertyBoolean("allowed", true);
			try
			{
				Consult res = templ.consultOperations().consult();
				// Only an allowed value of 2 permits running; for example 1 sets allow to false,
				// which onPostExecute stores before finishing the activity.
				if (res.getAllowed() == 2) allow = true;
				else allow = false;
				Log.d(tag, "consultation : " + res.getAllowed());
			} 
			catch (Exception e)
			{
				Log.d(tag, "Some exception in additional thread");
			}
			return allow;			
		}
		@Override
		protected void onPostExecute(Boolean result)
		{
			// The answer is persisted before it is acted on; should result be null, unboxing
			// throws inside the try and res keeps this stored value, read with default false.
			boolean res = getPropertyBoolean("allowed", false);
			try
			{
				res = result;
				setPropertyBoolean("allowed", res);
			}
			catch (Exception e) {}
			if (res) 
			{
		    	// Skips the check when one started earlier is still running, so two
		    	// ConnectionCheckTasks do not overlap.
		    	if (!mConnecting) new ConnectionCheckTask().execute();
			}
			else 
			{
				Log.d(tag, "Something went wrong");
				finish();
			}
			super.onPostExecute(result);
		}	
	}
	
}
