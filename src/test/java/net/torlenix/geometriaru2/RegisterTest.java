/*
 * Drives the registration and forgot-password screens under Robolectric against the test server
 * that AppTest provides, checking what a user would see as toasts, dialogs and whether the screen
 * closes. Location is faked through the shadow LocationManager: a test enables the network
 * provider, builds the activity so it starts listening, simulates a fix, and then reads the
 * shadow's listener list to learn when the screen has stopped listening. Each test fills the form
 * with fill, checks a sex radio button where the request is meant to reach the server, clicks
 * send, and waits for the asynchronous answer before asserting.
 */
package net.torlenix.geometriaru2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTest {

    /**
     * Looked up fresh on each call; Robolectric's shadow of this manager holds the enabled
     * providers and registered listeners that the helpers below change and read.
     */
    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The location tests call this before building the activity, so the provider is already
     * enabled when the screen starts.
     */
    static void enableNetworkLocation() {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** The network provider gives a fix at these coordinates. */
    static void locateAt(double latitude, double longitude) {
        // simulateLocation hands the fix to the listeners registered on the shadow at that moment,
        // so it is called only after the activity has been set up.
        LocationManager lm = locationManager();
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(lm).simulateLocation(location);
    }

    /**
     * Sets only the four text fields; the sex radio buttons keep their state, which the validation
     * test relies on to reach the missing-sex message.
     */
    private static void fill(Activity a, String login, String password, String confirm, String email) {
        ((EditText) a.findViewById(R.id.login)).setText(login);
        ((EditText) a.findViewById(R.id.password)).setText(password);
        ((EditText) a.findViewById(R.id.passwordConfirm)).setText(confirm);
        ((EditText) a.findViewById(R.id.email)).setText(email);
    }

    @Test
    public void registerAddsAUserInTheCityOfTheLocationAndCloses() throws Exception {
        enableNetworkLocation();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Button city = (Button) activity.findViewById(R.id.cityText);
        // The fix comes after setup so that the screen's listener is already registered when it
        // arrives.
        locateAt(59.93, 30.33);
        // The button label changes only once the fix has been resolved to a city name, so the test
        // waits for that text rather than for a fixed time.
        waitFor(() -> city.getText().toString().equals("Санкт-Петербург"));
        fill(activity, "newbie", "secret", "secret", "newbie@example.org");
        ((RadioButton) activity.findViewById(R.id.sexFemale)).setChecked(true);
        activity.findViewById(R.id.sendButton).performClick();
        // The toast appears only after the server has answered, so the test waits for any toast
        // before reading its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Регистрация завершена. Вам отправлено письмо для подтверждения адреса электронной почты",
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Signing in as the newly registered user and reading the city from the profile shows that
        // the located city was sent with the registration; 4962 is the id the server is expected
        // to hold for it.
        assertEquals(4962, signIn("newbie").getApi().usersOperations().getUserProfile().getData().getItem().getCity().getItem().getId());
    }

    /**
     * True while some listener is still registered with the shadow LocationManager; its going
     * false is the sign that the screen has dealt with the fix.
     */
    private static boolean locating() {
        return !shadowOf(locationManager()).getLocationUpdateListeners().isEmpty();
    }

    @Test
    public void registerTakesTheCityChosenInTheCityScreen() throws Exception {
        enableNetworkLocation();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        activity.findViewById(R.id.cityText).performClick();
        // Clicking the city button starts CityActivity for a result; the shadow records that
        // intent so the test can answer it through receiveResult as if a city had been picked.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CityActivity.class.getName(), picker.getComponent().getClassName());
        // The result carries the city under the extras id and name, which the screen is expected
        // to copy into cityId and the button label.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("id", 5269).putExtra("name", "Казань"));
        // a location fix after the choice leaves it
        locateAt(59.93, 30.33);
        // Once no listener remains, the fix has been handled, so the asserts below see the final
        // state and show that the manual choice of 5269 survived the fix.
        waitFor(() -> !locating());
        assertEquals("Казань", ((Button) activity.findViewById(R.id.cityText)).getText().toString());
        assertEquals(5269, activity.cityId);
    }

    @Test
    public void registerWithoutAConnectionSaysSoAndStaysOpen() throws Exception {
        enableNetworkLocation();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Kept so the test can show that a fix arriving while the server is down leaves the city
        // id unchanged.
        int city = activity.cityId;
        // With the server stopped before the fix, both resolving the city and the later send fail.
        stopServer();
        locateAt(59.93, 30.33);
        waitFor(() -> !locating());
        assertEquals(city, activity.cityId);
        fill(activity, "newbie", "secret", "secret", "newbie@example.org");
        ((RadioButton) activity.findViewById(R.id.sexFemale)).setChecked(true);
        activity.findViewById(R.id.sendButton).performClick();
        // The expected message is read from the app's string resources, so the test follows
        // whatever that resource holds.
        waitFor(() -> activity.getString(R.string.errorWhileRegistration).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void registerShowsTheServersFieldErrors() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // This login is one the test server already has, so the server rejects the registration
        // and its field error is shown as a toast.
        fill(activity, "maria", "secret", "secret", "someone@example.org");
        ((RadioButton) activity.findViewById(R.id.sexMale)).setChecked(true);
        activity.findViewById(R.id.sendButton).performClick();
        waitFor(() -> "Указанный логин уже существует".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void registerChecksTheFormBeforeSending() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Mismatched passwords are reported first; the second fill makes them match while still
        // leaving no radio button checked, which moves the check on to the sex field.
        fill(activity, "someone", "one", "two", "someone@example.org");
        activity.findViewById(R.id.sendButton).performClick();
        waitFor(() -> "Пароли не совпадают".equals(ShadowToast.getTextOfLatestToast()));
        fill(activity, "someone", "one", "one", "someone@example.org");
        activity.findViewById(R.id.sendButton).performClick();
        waitFor(() -> "Укажите пол".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forgotPasswordConfirmsAndCloses() throws Exception {
        ForgotActivity activity = Robolectric.buildActivity(ForgotActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.passwordText)).setText("maria@example.org");
        activity.findViewById(R.id.forgotButton).performClick();
        // A progress dialog is latest while the request runs; waiting until the latest dialog is
        // something else yields the confirmation alert whose positive button is pressed next.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen is expected to finish in response to that positive button.
        waitFor(activity::isFinishing);
    }

    @Test
    public void forgotPasswordShowsTheErrorForAnUnknownUser() throws Exception {
        ForgotActivity activity = Robolectric.buildActivity(ForgotActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.passwordText)).setText("nobody");
        activity.findViewById(R.id.forgotButton).performClick();
        waitFor(() -> "Такого пользователя не существует".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }
}
