/*
 * Base screen for the app's activities, which loads fonts, wires up the optional header and
 * control bars, and shares the logged-in state through static fields and the application object.
 * On each resume it checks the "allowed" preference and, outside the login, register, forgot and
 * city screens, loads the user profile in the background under a progress dialog when no current
 * user is cached. It also handles the options menu (logout and about), small preference helpers,
 * and building intents for detail screens from an adapter's list. Counting live instances and
 * starting and ending analytics sessions follow the lifecycle callbacks.
 */
package net.torlenix.geometriaru2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.User;
import com.redmadrobot.geometria.connect.GeometriaConnectionFactory;
import com.redmadrobot.geometria.obtainers.ObtainData;
import com.redmadrobot.geometria.widget.AnnounceLikeAdapter;

import java.util.ArrayList;

import net.torlenix.geometriaru2.views.ControlBar;
import net.torlenix.geometriaru2.views.HeaderBar;

import org.springframework.social.connect.Connection;
import org.springframework.social.connect.ConnectionRepository;

public class BaseActivity extends Activity {
    /**
     * Log tag used by the options menu and by the date listener in subclasses; it returns the base
     * class name unless a subclass overrides it.
     */
    public String tag() {
        return BaseActivity.class.getSimpleName();
    }
    /**
     * Fixed tag used only when logging the start of the profile load.
     */
    private static final String tag = "BaseActivity";

    HeaderBar mHeader = null;
    protected ControlBar mControl = null;
    TextView mTitleText = null;

    protected Typeface regular;
    protected Typeface bold;

    public GeometriaConnectionFactory connectionFactory;
    public ConnectionRepository connectionRepository;
    /**
     * Reuses the connection cached on the application object; on a cache miss it asks the
     * connection repository for the primary connection and stores the result in the cache before
     * returning it.
     */
    protected Connection<Geometria> getConnection() {
        Connection<Geometria> conn = ((GeometriaApp) getApplicationContext()).getLastConnection();
        if (conn == null) {
            ConnectionRepository connectionRepository = ((GeometriaApp) getApplicationContext()).getConnectionRepository();
            Connection<Geometria> connection = connectionRepository.findPrimaryConnection(Geometria.class);
            ((GeometriaApp) getApplicationContext()).setLastConnection(connection);
            conn = connection;
        }

        return conn;
    }

    /**
     * Static, so the profile loaded by one activity is seen by every other activity until logout
     * clears it.
     */
    private static User.UserItem mCurrentUser;

    private ProgressDialog mProgressDialog;

    static ObtainData mObtainer;

    public static ObtainData getObtainer() {
        return mObtainer;
    }

    public static void setObtainer(ObtainData mObtainer) {
        BaseActivity.mObtainer = mObtainer;
    }

    /**
     * Incremented in onCreate and decremented in onDestroy, so it counts instances created and not
     * yet destroyed.
     */
    private static int mActivityCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityCounter++;
        regular = Typeface.createFromAsset(getAssets(), "PTSans-Regular.ttf");
        bold = Typeface.createFromAsset(getAssets(), "PTSans-Bold.ttf");
        // Runs before any subclass has called setContentView, so the header and control lookups
        // may find nothing; subclasses that set a layout call this again afterwards.
        initBaseActivity();
    }

    protected void initBaseActivity() {
        mHeader = (HeaderBar) findViewById(R.id.headerBar);
        mControl = (ControlBar)findViewById(R.id.controlBar);
        // The control bar stays hidden until setControlBar is called.
        if(mControl != null)
            mControl.setVisibility(View.GONE);
    }

    public void setControlBar(boolean attend, boolean like, boolean share) {
        if(mControl != null) {
            mControl.setVisibility(View.VISIBLE);
            // The third button flag is always passed as false here, so only attend, like and share
            // can be shown.
            mControl.showButtons(attend, like, false, share);
        }
    }

    public float getScale() {
        // Screen density factor, for example 2.0 on a screen with twice the baseline density, used
        // to turn dp-like sizes into pixels.
        return getResources().getDisplayMetrics().density;
    }

    public void setControlBarListener(ControlBarHandler handler) {
        if(mControl != null)
            mControl.setHandler(handler);
    }

    public void setHeaderBar(boolean date, boolean search) {
        if(mHeader != null) {
            mHeader.setVisibility(View.VISIBLE);
            mHeader.setSearch(search);
            mHeader.setCalendar(date, null);
        }
    }

    public void setHeaderBarDate(String date) {
        if(mHeader != null) {
            mHeader.setCalendar(true, date);
        }
    }

    public void setHeaderBarListener(HeaderBarHandler handler) {
        if(mHeader != null) {
            mHeader.setHandler(handler);
        }
    }

    public void setActivityTitle(String str) {
        if(mHeader != null) {
            mHeader.setTitle(str);
        }
    }

    public void setActivityTitle(int id) {
        // A resource id of 0 clears the title instead of calling getString with it.
        if (id == 0)
            setActivityTitle("");
        else
            setActivityTitle(getString(id));
    }


    public void waitDlgShow() {
        Log.d("BaseActivity", " <waitDlgShow>");
        try {
        // The dialog is created once per activity with an empty title and is cancelable; later
        // calls re-show the same instance.
        if(mProgressDialog == null) {
            String msg = getResources().getString(R.string.loadingMessage);
            mProgressDialog = ProgressDialog.show(BaseActivity.this, "", msg, false, true);
        } else
            mProgressDialog.show();
        } catch (Exception e) {
            Log.d("BaseActivity", "WaitDlgShow exception + " + e.getMessage());
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options_menu, menu);
        Log.d(tag(), "inflated options menu");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        Log.d("BaseActivity", "Options item selected: " + item.getItemId());
        switch (item.getItemId()) {
            case R.id.menuLogout:
                Log.d("BaseActivity", "Logout");
                onLogOut();
                break;

            case R.id.menuAbout:
                Log.d("BaseActivity", "About");
                onAbout();
                break;

            default:
                // Items other than logout and about fall through to the platform handling and its
                // return value.
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void onAbout() {
        Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
        startActivity(intent);
    }

    private void onLogOut() {

        // Logout order: stop the background service, drop the stored connections and the cached
        // one, clear the shared user, then go to the login screen and close this one.
        Intent intent = new Intent(getApplicationContext(), GeometriaService.class);
        stopService(intent);
        ((GeometriaApp) getApplicationContext()).getConnectionRepository().removeConnections("geometria");
        ((GeometriaApp) getApplicationContext()).setLastConnection(null);
        setCurrentUser(null);
        intent = new Intent(getApplicationContext(), GeometriaActivity.class);
        // Extra read by the login screen when it is started from logout.
        intent.putExtra("stop_connecting", true);
        startActivity(intent);
        finish();
    }

    @Override
    public  void  onBackPressed () {
        // The main screen finishes itself on back instead of using the default back handling.
        if(this instanceof MainActivity)
            finish();
        else
            super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Makes the window background repeat horizontally; any failure, such as a background
            // that is not a bitmap, is caught and ignored.
            View rootView = getWindow().getDecorView().findViewById(android.R.id.content);

            ((BitmapDrawable) rootView.getBackground()).setTileModeX(Shader.TileMode.REPEAT);
        } catch (Exception e) {

        }
        // When the "allowed" preference is false the activity closes at once; it counts as true if
        // it was never stored.
        if(!getPropertyBoolean("allowed", true)) {
            finish();
            Log.d("BaseActivity", "[X]");
        } else {

            // Screens reached before login are excluded, so a missing user only triggers a load
            // where a user is required.
            if (getCurrentUser() == null && !(this instanceof GeometriaActivity) && !(this instanceof RegisterActivity)
                && !(this instanceof ForgotActivity) && !(this instanceof CityActivity)) {

                Log.d(tag, "starting LoadUserInfoTask");
                waitDlgShow();
                // The dialog is shown before the task starts; the task shows it again in
                // onPreExecute and hides it when done.
                new LoadUserInfoTask(this).execute(getConnection());
            }
        }
    }

    /**
     * Stores the loaded profile for all activities and hides the loading dialog.
     */
    public void onUserInfoLoaded(User.UserItem user) {
        setCurrentUser(user);

        waitDlgHide();
    }

    class LoadUserInfoTask extends LoadAnythingTask<User> {
        public LoadUserInfoTask(Context mContext) {
            super(mContext);
        }

        @Override
        public User onGetData(Connection<Geometria> conn) {
            // Runs off the UI thread with the connection passed to execute.
            return conn.getApi().usersOperations().getUserProfile();
        }

        @Override
        protected void onPostExecute(User result) {
            try {
                // A null result or missing data throws here and takes the catch path below.
                User.UserItem obj = result.getData().getItem();
                onUserInfoLoaded(obj);

                FlurryAgent.setUserId(String.valueOf(obj.getId()));
            } catch (Exception e) {
                // Any failure shows an error toast and closes this activity, since a user is
                // required here.
                showToastInUiThread(getString(R.string.serverConnectionError));
                BaseActivity.this.finish();
            } finally {
                // Runs on both success and failure, so the dialog never stays open after the task
                // ends.
                waitDlgHide();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            waitDlgShow();
            super.onPreExecute();
        }
    }

    public void waitDlgHide() {
        Log.d("BaseActivity", " <waitDlgHide>");
        try {
            // If no dialog was ever created, the exception is caught and only logged.
            mProgressDialog.dismiss();
        } catch (Exception e) {
            Log.d("BaseActivity", "waitDlgHide exception + "  + e.getMessage());
        }
    }


    public void showToastInUiThread(final String text) {
        // Posts the toast to the main thread, so it can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void onSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        setSearchOptions(intent);
        startActivity(intent);
    }

    /**
     * Empty hook; subclasses add their search parameters to the intent before the search screen
     * starts.
     */
    public void setSearchOptions(Intent intent) {
    }

    public HeaderBar getHeader() {
        return mHeader;
    }

    public ControlBar getControl() {
        return mControl;
    }


    /**
     * Clears the hint while the field has focus and restores it from the string resource when
     * focus leaves.
     */
    protected void resetHint(EditText v, boolean hasFocus, int stringId) {
        if (hasFocus) {
            v.setHint("");
        } else
            v.setHint(getString(stringId));
    }

    public void setPropertyBoolean(String name, boolean value) {
        SharedPreferences settings = getSharedPreferences("GeometriaPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(name, value);
        // commit writes synchronously, so the value can be read back at once.
        editor.commit();
    }

    public boolean getPropertyBoolean(String name, boolean def) {
        SharedPreferences settings = getSharedPreferences("GeometriaPreferences", MODE_PRIVATE);
        return settings.getBoolean(name, def);
    }

    public void setCity(int id) {
        Log.d("BaseActivity", "set city id to " + id);
        SharedPreferences settings = getSharedPreferences("GeometriaPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("city", id);
        editor.commit();
    }

    public int getCity() {
        SharedPreferences settings = getSharedPreferences("GeometriaPreferences", MODE_PRIVATE);
        // Returns -1 when no city has been stored.
        return settings.getInt("city", -1);
    }

    /**
     * Builds parallel id and title lists from the non-header items and turns the clicked adapter
     * position into an index in those lists by subtracting the headers before it.
     */
    public void startReportDetailsActivity(int position, AnnounceLikeAdapter adapter, AnnouncementRequest request, boolean endless) {
        int newPosition = position;
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ArrayList<String> titles = new ArrayList<String>();
        int headers = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            AnnounceLikeItem item = adapter.getItem(i);
            if(item.isHeader()) {
                if(position > i) {
                    headers++;
                }
            } else {
                ids.add(item.getItem().getId());
                titles.add(item.getItem().getTitle());
            }
        }
        // Example: items [header, A, B, header, C] with position 4 gives 2 headers before it, so
        // the index is 2, which is C in ids [A, B, C].
        newPosition -= headers;
        Log.d("BaseActivity", "new position is " + newPosition);
        // Clamps to 0 so a click on a leading header still opens the first item.
        if(newPosition < 0) newPosition = 0;
        Intent intent = new Intent(this, ReportDetailsActivity.class);
        intent.putExtra("announcementIndex", newPosition);
        intent.putIntegerArrayListExtra("ids", ids);
        intent.putStringArrayListExtra("titles", titles);
        intent.putExtra("endless", endless);
        // The request is optional here and is only added when present.
        if(request != null) intent.putExtra("data", request);

        startActivity(intent);
    }

    /**
     * Same position mapping as the report version, but it opens the announcement details screen
     * and always puts the request extra.
     */
    public void startAnnounceDetailsActivity(int position, AnnounceLikeAdapter adapter, AnnouncementRequest request, boolean endless) {
        int newPosition = position;
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ArrayList<String> titles = new ArrayList<String>();
        int headers = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            AnnounceLikeItem item = adapter.getItem(i);
            if(item.isHeader()) {
                if(position > i) {
                    headers++;
                }
            } else {
                ids.add(item.getItem().getId());
                titles.add(item.getItem().getTitle());
            }
        }
        newPosition -= headers;
        Log.d("BaseActivity", "new position is " + newPosition);
        if(newPosition < 0) newPosition = 0;
        Intent intent = new Intent(this, AnnouncementDetailsActivity.class);
        intent.putExtra("announcementIndex", newPosition);
        intent.putIntegerArrayListExtra("ids", ids);
        intent.putStringArrayListExtra("titles", titles);
        intent.putExtra("endless", endless);
        // Added even when null, unlike the report version.
        intent.putExtra("data", request);

        startActivity(intent);
    }

    public void setLikeButtonType(int likeWait) {
        if(mControl != null) mControl.setLikeButtonType(likeWait);
    }

    public static User.UserItem getCurrentUser() {
        return mCurrentUser;
    }

    public static void setCurrentUser(User.UserItem mCurrentUser) {
        BaseActivity.mCurrentUser = mCurrentUser;
    }

    @Override
    protected  void  onStart() {
        super.onStart();
        // Each started activity opens an analytics session and logs its class name; onStop ends
        // the session.
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
        FlurryAgent.logEvent(this.getLocalClassName());
    }

    @Override
    protected  void  onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        mActivityCounter--;
        super.onDestroy();
    }

    public static int getActivityCounter() {
        return mActivityCounter;
    }
}
