/*
 * Covers the launch and sign-in flow: the allowed check at start, logging in through the form,
 * signing in again from a stored connection after a token refresh, loading the current user, and
 * logging out. launch builds the launch screen and waits until it either starts connecting or
 * finishes, the two states the tests go on from. Stored connections are read from the app's
 * connection repository, so a test can show that logging in saved one and logging out removed it.
 */
package net.torlenix.geometriaru2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;

import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.impl.TokenRefresher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.springframework.social.connect.Connection;

public class SignInTest extends AppTest {

    private static GeometriaApp app() {
        return (GeometriaApp) RuntimeEnvironment.getApplication();
    }

    private static Connection<Geometria> stored() {
        return app().getConnectionRepository().findPrimaryConnection(Geometria.class);
    }

    private static GeometriaActivity launch() throws InterruptedException {
        GeometriaActivity activity = Robolectric.buildActivity(GeometriaActivity.class).setup().get();
        // Either flag shows the start check has run, so no test acts on a screen that is still
        // starting.
        waitFor(() -> activity.mConnecting || activity.isFinishing());
        return activity;
    }

    private static String nextScreen(GeometriaActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started, so a caller can tell that the screen stayed where it was.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void consultLetsTheAppGoOnOnlyWhenAllowedIsTwo() throws Exception {
        assertFalse(launch().isFinishing());
        // With the server's allowed value set to 1, a new launch screen must finish and store
        // allowed as false, while the first launch above kept going.
        server.set("allowed", 1);
        GeometriaActivity refused = Robolectric.buildActivity(GeometriaActivity.class).setup().get();
        waitFor(refused::isFinishing);
        assertFalse(refused.getPropertyBoolean("allowed", true));
    }

    private static void logIn(GeometriaActivity activity, String login, String password) {
        ((EditText) activity.findViewById(R.id.login)).setText(login);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.enterButton).performClick();
    }

    @Test
    public void logInStoresTheConnectionAndOpensTheMainScreen() throws Exception {
        GeometriaActivity activity = launch();
        logIn(activity, "ivan", "secret");
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), nextScreen(activity));
        // The stored connection's provider user id is expected to be the server's user id as the
        // string 1.
        assertEquals("1", stored().getKey().getProviderUserId());
    }

    @Test
    public void logInRefusesAWrongPasswordAndEmptyFields() throws Exception {
        GeometriaActivity activity = launch();
        logIn(activity, "ivan", "wrong");
        waitFor(() -> "Неверный логин или пароль".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected password leaves no connection stored.
        assertNull(stored());
        // A blank login and an empty password are refused by the form before any request, so their
        // toasts are read straight after the click without waiting.
        logIn(activity, " ", "secret");
        assertEquals("Введите логин", ShadowToast.getTextOfLatestToast());
        logIn(activity, "ivan", "");
        assertEquals("Введите пароль", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void storedConnectionSignsInAgainAfterATokenRefresh() throws Exception {
        // With no connection stored, testOrRefreshPreviousConnection returns false.
        assertFalse(new TokenRefresher(app()).testOrRefreshPreviousConnection());
        String oldToken = signIn("ivan").createData().getAccessToken();
        // Expiring the server's access tokens makes the launch refresh the stored connection
        // before opening the main screen, and the new token must differ from the old one.
        server.expireAccessTokens();
        // a refresh answer may leave out expires_in
        server.set("tokenLifetime", null);
        GeometriaActivity activity = launch();
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), nextScreen(activity));
        assertNotEquals(oldToken, stored().createData().getAccessToken());
    }

    @Test
    public void signedInScreenLoadsTheCurrentUser() throws Exception {
        signIn("maria");
        // Building a signed-in screen is enough for the current user to be loaded in the
        // background.
        Robolectric.buildActivity(AboutActivity.class).setup();
        waitFor(() -> BaseActivity.getCurrentUser() != null);
        assertEquals("maria", BaseActivity.getCurrentUser().getLogin());
    }

    @Test
    public void logOutRemovesTheConnectionAndShowsTheLoginScreen() throws Exception {
        signIn("ivan");
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        waitFor(() -> BaseActivity.getCurrentUser() != null);
        MenuItem logout = new RoboMenuItem(R.id.menuLogout);
        // Logout takes effect right on selection: the stored connection and current user are gone,
        // and the login screen is started with a stop_connecting extra.
        about.get().onOptionsItemSelected(logout);
        assertNull(stored());
        assertNull(BaseActivity.getCurrentUser());
        Intent next = shadowOf(about.get()).getNextStartedActivity();
        assertEquals(GeometriaActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getExtras().get("stop_connecting"));
    }
}
