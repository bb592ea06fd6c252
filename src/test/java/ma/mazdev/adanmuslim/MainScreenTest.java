package ma.mazdev.adanmuslim;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import ma.mazdev.adanmuslim.adandownloader.AdanDownloader;
import ma.mazdev.adanmuslim.adkar.AdkarActivity;
import ma.mazdev.adanmuslim.calendar.CalendarPrayer;
import ma.mazdev.adanmuslim.compass.Compass;
import ma.mazdev.adanmuslim.coran.CoranRecitersList;
import ma.mazdev.adanmuslim.jislamic.hijri.HijriCalendar;
import ma.mazdev.adanmuslim.nearbymosque.NearbyMosque;
import ma.mazdev.adanmuslim.prayers.Prayers;
import ma.mazdev.adanmuslim.ui.dialogs.RateDialog;
import ma.mazdev.adanmuslim.ui.settings.activities.ActivateAdhanActivity;
import ma.mazdev.adanmuslim.ui.settings.activities.LocationActivity;
import ma.mazdev.adanmuslim.ui.settings.activities.MainSettingActivity;
import ma.mazdev.adanmuslim.utils.Prefs;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen with a stored place: times, countdown, dates, day browsing, geocoded name. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Assumes the view with that id is a TextView; any other type throws ClassCastException.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTodayThenBrowsesAndRenamesThePlace() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            TestSupport.pointServicesAt("http://127.0.0.1:" + server.port());
            TestSupport.storeCasablanca();
            Prefs.setPrefStringId(R.string.location_key_city_name, "Casa");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

            // The expected times come from the same Prayers calculation the screen uses, so this
            // checks the display, not the arithmetic.
            Prayers today = new Prayers();
            assertEquals(today.Fajr().toString(), text(main, R.id.tv_time_fajr));
            assertEquals(today.Ichaa().toString(), text(main, R.id.tv_time_ichaa));
            // A sign and then hours of any length, such as "-2:05:09" or "+0:00:30".
            assertTrue(text(main, R.id.rest_time).matches("[-+]\\d+:\\d\\d:\\d\\d"));
            assertEquals("Casa", text(main, R.id.city));
            int hijriDay = new HijriCalendar(Calendar.getInstance(), 0).get(Calendar.DAY_OF_MONTH);
            assertEquals(hijriDay, Integer.parseInt(text(main, R.id.tv_date_hijri_1)));

            // Two calls move the shown day two days ahead; a null View is accepted.
            main.onNextDay(null);
            main.onNextDay(null);
            Calendar later = Calendar.getInstance();
            later.add(Calendar.DAY_OF_YEAR, 2);
            assertEquals(String.valueOf(later.get(Calendar.DAY_OF_MONTH)), text(main, R.id.tv_date_gr_2));
            assertEquals(new Prayers(true, 2).Maghrib().toString(), text(main, R.id.tv_time_maghrib));
            // After update(), a single onNextDay must show today + 1 (later went from +2 to +1),
            // so update() brings the display back to today.
            main.update();
            main.onNextDay(null);
            later.add(Calendar.DAY_OF_YEAR, -1);
            assertEquals(String.valueOf(later.get(Calendar.DAY_OF_MONTH)), text(main, R.id.tv_date_gr_2));

            // Advances the main looper's clock so that delayed posts run before polling starts.
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
            // waitFor polls for up to 30 s while background results land on the main looper.
            TestSupport.waitFor(() -> text(main, R.id.city).equals("Casablanca"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void drawerAndButtonsOpenTheirScreensAndRatingIsAskedOnceADay() throws Exception {
        TestSupport.storeCasablanca();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The arrays pair by index: the six drawer items cover the first six screens, and the last
        // three screens are reached only through their handlers.
        int[] items = {R.id.nav_mosquee, R.id.nav_compass, R.id.nav_calendar, R.id.nav_download_adan,
                R.id.nav_duaa, R.id.nav_quran};
        String[] handlers = {"onMosquee", "onCompass", "onCalendar", "onDownload", "onAdkar", "onCoran",
                "onSetting", "onLocation", "onPrayerClick"};
        Class<?>[] screens = {NearbyMosque.class, Compass.class, CalendarPrayer.class, AdanDownloader.class,
                AdkarActivity.class, CoranRecitersList.class, MainSettingActivity.class, LocationActivity.class,
                ActivateAdhanActivity.class};
        for (int i = 0; i < screens.length; i++) {
            if (i < items.length) {
                main.onNavigationItemSelected(menu.findItem(items[i]));
                // getNextStartedActivity removes the intent it returns, so each assertion sees
                // only the activity started just before it.
                assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            }
            // getMethod requires each handler to be public and to take a View; null is passed as
            // the View.
            MainActivity.class.getMethod(handlers[i], View.class).invoke(main, (View) null);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        long day = 86400000L;
        // With the "later" time five days back and the last showing one day back, the first RateMe
        // must show a RateDialog, and the immediate second call must show nothing.
        Prefs.setPrefLongId(R.string.rate_later_time_key, System.currentTimeMillis() - 5 * day);
        Prefs.setPrefLongId(R.string.rate_show_time_key, System.currentTimeMillis() - day);
        // Clearing the dialogs means getLatestDialog reports only what the next RateMe call opens.
        ShadowDialog.reset();
        main.RateMe();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        ShadowDialog.reset();
        main.RateMe();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
