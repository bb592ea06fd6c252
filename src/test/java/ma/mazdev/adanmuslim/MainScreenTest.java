package ma.mazdev.adanmuslim;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import ma.mazdev.adanmuslim.jislamic.hijri.HijriCalendar;
import ma.mazdev.adanmuslim.prayers.Prayers;
import ma.mazdev.adanmuslim.utils.Prefs;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen with a stored place: times, countdown, dates, day browsing, geocoded name. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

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

            Prayers today = new Prayers();
            assertEquals(today.Fajr().toString(), text(main, R.id.tv_time_fajr));
            assertEquals(today.Ichaa().toString(), text(main, R.id.tv_time_ichaa));
            assertTrue(text(main, R.id.rest_time).matches("[-+]\\d+:\\d\\d:\\d\\d"));
            assertEquals("Casa", text(main, R.id.city));
            int hijriDay = new HijriCalendar(Calendar.getInstance(), 0).get(Calendar.DAY_OF_MONTH);
            assertEquals(hijriDay, Integer.parseInt(text(main, R.id.tv_date_hijri_1)));

            main.onNextDay(null);
            main.onNextDay(null);
            Calendar later = Calendar.getInstance();
            later.add(Calendar.DAY_OF_YEAR, 2);
            assertEquals(String.valueOf(later.get(Calendar.DAY_OF_MONTH)), text(main, R.id.tv_date_gr_2));
            assertEquals(new Prayers(true, 2).Maghrib().toString(), text(main, R.id.tv_time_maghrib));

            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
            TestSupport.waitFor(() -> text(main, R.id.city).equals("Casablanca"));
        } finally {
            server.stop();
        }
    }
}
