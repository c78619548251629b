/*
 * Tests how the main screen chooses its city. Covered paths are detecting it from a location,
 * restoring it from the "city" key in the GeometriaPreferences shared preferences, taking a pick
 * back from CityActivity, and replacing an unknown stored id with Москва, id 4400. storedCity
 * reads that key and gives -1 when it is absent; DashboardTest.storeCity writes it, and
 * RegisterTest supplies the location helpers.
 */
package net.torlenix.geometriaru2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.redmadrobot.geometria.api.interfaces.ISimpleCell;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CityTest extends AppTest {

    private static int storedCity() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("GeometriaPreferences", Context.MODE_PRIVATE).getInt("city", -1);
    }

    private static String shownCity(MainActivity main) {
        return ((TextView) main.findViewById(R.id.citySelector)).getText().toString();
    }

    @Test
    public void mainScreenDetectsAndStoresTheCityOfTheLocation() throws Exception {
        signIn("ivan");
        // Network location is enabled before MainActivity is built. The position 55.79, 49.12 is
        // set afterwards and must lead to stored id 5269, shown as Казань.
        RegisterTest.enableNetworkLocation();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RegisterTest.locateAt(55.79, 49.12);
        waitFor(() -> storedCity() == 5269);
        assertEquals("Казань", shownCity(main));
    }

    @Test
    public void mainScreenRestoresTheStoredCity() throws Exception {
        signIn("ivan");
        DashboardTest.storeCity(4962);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shownCity(main).equals("Санкт-Петербург"));
    }

    @Test
    public void citySearchReturnsTheChosenCityToTheMainScreen() throws Exception {
        signIn("ivan");
        DashboardTest.storeCity(4400);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.citySelector).performClick();
        // The city picker is started for a result. Its intent builds CityActivity and is later
        // passed to receiveResult so the result matches that request.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        CityActivity cities = Robolectric.buildActivity(CityActivity.class, pick).setup().get();
        ListView list = (ListView) cities.findViewById(R.id.listCity);
        ((EditText) cities.findViewById(R.id.searchString)).setText("Ниж");
        waitFor(() -> list.getAdapter().getCount() == 1
                && ((ISimpleCell) list.getAdapter().getItem(0)).getTitle().equals("Нижний Новгород"));
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
        // Results are handed over by hand here: the picker's result intent goes to main, which
        // must then show the city and store its id 4630.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        assertEquals("Нижний Новгород", shownCity(main));
        assertEquals(4630, storedCity());
    }

    @Test
    public void aStoredCityTheServerLacksFallsBackToMoscow() throws Exception {
        signIn("ivan");
        // 9999 is an id the server does not know. The main screen must show Москва and overwrite
        // the stored id with 4400.
        DashboardTest.storeCity(9999);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shownCity(main).equals("Москва"));
        assertEquals(4400, storedCity());
    }

    @Test
    public void eachCityOfTheFirstListGivesItsOwnId() {
        // CityActivity is built with no extras and no sign-in, yet still lists cities. Row 4 of
        // that first list must return 4630 as its "id" extra, so rows and ids stay aligned.
        CityActivity cities = Robolectric.buildActivity(CityActivity.class).setup().get();
        ListView list = (ListView) cities.findViewById(R.id.listCity);
        assertEquals("Нижний Новгород", ((ISimpleCell) list.getAdapter().getItem(4)).getTitle());
        list.performItemClick(null, 4, 4);
        assertEquals(4630, shadowOf(cities).getResultIntent().getIntExtra("id", 0));
    }
}
