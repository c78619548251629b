/*
 * Base class for the app tests. It keeps one replacement server per test process and publishes its
 * URLs through the geometria system properties. Before each test it resets the server, the crash
 * record and the signed-in user. Tests drive the app through the main looper with waitFor and may
 * stop the server to simulate a lost connection; the next test then restarts it on the same port.
 */
package net.torlenix.geometriaru2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.impl.AuthTemplate;

import java.net.URI;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.social.connect.Connection;

import sitestub.SiteServer;

/**
 * Runs the app under Robolectric against the replacement server, started once in this process
 * and reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static SiteServer server;
    static boolean serverStopped;
    /** What a background thread threw, as it would end the app on a device. */
    static volatile Throwable crash;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            // Port 0 lets the system choose a free port, and the URLs below record which port it
            // was.
            server = SiteServer.start(0);
            System.setProperty("geometria.api.url", server.getUrl() + "/v1/");
            System.setProperty("geometria.auth.url", server.getUrl() + "/token");
            System.setProperty("geometria.consult.url", server.getUrl() + "/check.php");
        }
    }

    @Before
    public void resetServer() throws Exception {
        // Restarting on the old port keeps the system properties, which are set only once,
        // pointing at a live server.
        if (serverStopped)
            server = SiteServer.start(URI.create(server.getUrl()).getPort());
        serverStopped = false;
        server.reset();
        crash = null;
        // Failures on background threads are recorded instead of ending the run, and waitFor
        // rethrows them.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
        // Every test starts signed out.
        BaseActivity.setCurrentUser(null);
    }

    /** Runs the main looper until the condition holds, as the app's tasks finish off it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Twenty seconds from now, counted in nanoseconds.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            // A recorded crash is reported first, so it is not hidden behind a timeout.
            if (crash != null)
                throw new AssertionError("a background task failed", crash);
            if (System.nanoTime() > end)
                throw new AssertionError("timed out");
            // Runs the work posted to the main thread, such as task results, and then sleeps so
            // that background threads can make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Stops the replacement server until the next test, so calls fail as with no connection. */
    static void stopServer() {
        server.stop();
        serverStopped = true;
    }

    /** Signs in as LoginTask does and stores the connection, as the app finds it on its next start. */
    static Connection<Geometria> signIn(String login) {
        GeometriaApp app = (GeometriaApp) RuntimeEnvironment.getApplication();
        Connection<Geometria> connection = app.getGeometriaConnectionFactory().createConnection(
                new AuthTemplate().postForAccessGrant(app.getGeometriaId(), app.getGeometriaSecret(), login, "secret"));
        app.getConnectionRepository().addConnection(connection);
        return connection;
    }
}
