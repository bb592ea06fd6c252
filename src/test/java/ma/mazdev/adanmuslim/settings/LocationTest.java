/*
 * Covers choosing the location, either by picking a country and city from lists or by a GPS fix
 * matched to the nearest stored city. Each test checks the preference keys that are written and
 * how the main screen then shows the city and its prayer times. GPS fixes are simulated through
 * the shadow location manager, and background tasks are made to run at once so that results are
 * ready when the main looper goes idle. One test also checks that closing the screen removes its
 * location listener and leaves no scheduled work.
 */
package ma.mazdev.adanmuslim.settings;

import android.Manifest;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import ma.mazdev.adanmuslim.MainActivity;
import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.RootApplication;
import ma.mazdev.adanmuslim.prayers.Heure;
import ma.mazdev.adanmuslim.prayers.Prayers;
import ma.mazdev.adanmuslim.ui.settings.activities.LocationActivity;
import ma.mazdev.adanmuslim.utils.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The location chosen from the lists or found by GPS. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        // English, so list entries and city names match the English strings the tests look for.
        Prefs.setPrefString("perf_lang", "en");
        // The elevation service address points at a local port.
        Prefs.setPrefString("url_elevation", "http://127.0.0.1:9/elevation");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        // Background tasks run on the calling thread, so their results exist as soon as the
        // triggering call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Clicks the first entry whose label equals the name, and fails with that name when none
     * matches.
     */
    private static void click(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void countryThenCityIsStoredAndShownOnTheMainScreen() {
        LocationActivity activity = Robolectric.setupActivity(LocationActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.list);
        click(list, "Morocco");
        // The city list replaces the country list in the same view, so the second click is on the
        // same list.
        click(list, "Rabat");
        assertTrue(activity.isFinishing());
        assertEquals("1002", Prefs.getPrefStringId(R.string.location_key_city_id));
        assertEquals("14", Prefs.getPrefStringId(R.string.location_key_country_p));
        // The city's stored latitude, not a GPS value, goes to the city_lat_gps key.
        assertEquals("34.0209", Prefs.getPrefStringId(R.string.location_key_city_lat_gps));

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Rabat", text(main.findViewById(R.id.city)));
        // The main screen's Fajr must equal a fresh Prayers computed from the stored location.
        assertEquals(new Prayers().Fajr().toString(), text(main.findViewById(R.id.tv_time_fajr)));
    }

    private void simulateFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current time, so it counts as recent.
        fix.setTime(System.currentTimeMillis());
        // The provider is enabled before the fix is simulated.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.simulateLocation(fix);
    }

    private Dialog openGps(LocationActivity activity) {
        activity.onGps(null);
        // Runs the work posted by onGps, so the dialog exists when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void gpsFixShowsNearestCityOkStoresItCancelDoesNot() {
        // Near Rabat, so the nearest stored city is Rabat.
        simulateFix(34.05, -6.8);
        LocationActivity activity = Robolectric.setupActivity(LocationActivity.class);

        Dialog dialog = openGps(activity);
        assertEquals("Rabat", text(dialog.findViewById(R.id.tv_gps_city)));
        // Coordinates are shown with eight decimals, latitude first.
        assertEquals("34.05000000 , -6.80000000", text(dialog.findViewById(R.id.tv_gps_cord)));
        dialog.findViewById(R.id.CancleButton).performClick();
        // Cancel writes no city.
        assertFalse(Prefs.isExistId(R.string.location_key_city_id));

        openGps(activity).findViewById(R.id.OkButton).performClick();
        assertEquals("1002", Prefs.getPrefStringId(R.string.location_key_city_id));
        // OK stores the fix's own latitude under city_lat, not the city's 34.0209.
        assertEquals("34.05", Prefs.getPrefStringId(R.string.location_key_city_lat));
        assertEquals("Rabat, Morocco", text(activity.findViewById(R.id.tv_current_location)));
    }

    @Test
    public void closingTheScreenStopsTheGpsDialogsUpdatesAndPolling() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<LocationActivity> screen = Robolectric.buildActivity(LocationActivity.class).setup();
        openGps(screen.get());
        // While the GPS dialog is open, exactly one location listener is registered.
        assertEquals(1, locations.getLocationUpdateListeners().size());
        screen.pause().stop().destroy();
        // Destroying the screen removes the listener.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // After six seconds of looper time nothing is left in the queue, so no polling was
        // scheduled again after the screen closed.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void gpsFixInBerlinShowsBerlinsStoredTimetable() {
        // Near Berlin, whose stored city id is 31370 in the timetable query below.
        simulateFix(52.52, 13.405);
        openGps(Robolectric.setupActivity(LocationActivity.class)).findViewById(R.id.OkButton).performClick();
        // Daylight settings are turned off after the city is stored, so the stored row is compared
        // without an hour added.
        Prefs.setPrefBooleanId(R.string.activate_key_daylight_auto, false);
        Prefs.setPrefBooleanId(R.string.activate_key_daylight, false);

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Calendar today = Calendar.getInstance();
        Map<String, String> row = RootApplication.DB.getPrayerTimes("31370",
                today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)).get(0);
        // Each time is run through Heure so it is formatted the way the main screen formats it.
        assertEquals(new Heure(row.get("fajr")).toString(), text(main.findViewById(R.id.tv_time_fajr)));
        assertEquals(new Heure(row.get("isha")).toString(), text(main.findViewById(R.id.tv_time_ichaa)));
    }

    @Test
    public void gpsOffShowsTheDisabledPanel() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Both providers are off, so the dialog shows its disabled panel and hides the GPS info.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Dialog dialog = openGps(Robolectric.setupActivity(LocationActivity.class));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ly_gps_disable).getVisibility());
        assertFalse(dialog.findViewById(R.id.ly_gps_info).isShown());
    }
}
