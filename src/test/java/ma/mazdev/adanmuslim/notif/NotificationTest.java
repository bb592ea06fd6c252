package ma.mazdev.adanmuslim.notif;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ma.mazdev.adanmuslim.MainActivity;
import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.notification.NotificationServices;
import ma.mazdev.adanmuslim.prayers.Prayers;
import ma.mazdev.adanmuslim.utils.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private Application app;

    /** A new user's stored place (what LocationActivity saves), Casablanca. */
    static void storePlace() {
        Prefs.setPrefString("perf_lang", "en");
        Prefs.setPrefStringId(R.string.location_key_city_id, "1");
        Prefs.setPrefStringId(R.string.location_key_city_name, "Casablanca");
        Prefs.setPrefStringId(R.string.location_key_country_id, "1");
        Prefs.setPrefStringId(R.string.location_key_country_name, "Morocco");
        Prefs.setPrefStringId(R.string.location_key_country_p, "1");
        Prefs.setPrefStringId(R.string.location_key_city_lat, "33.5731");
        Prefs.setPrefStringId(R.string.location_key_city_lon, "-7.5898");
        Prefs.setPrefStringId(R.string.location_key_city_alt, "50");
        Prefs.setPrefStringId(R.string.location_key_city_timezone, "0");
        Prefs.setPrefStringId(R.string.location_key_city_timezone_name, "Africa/Casablanca");
    }

    static String[] todayTimes() {
        Prayers p = new Prayers();
        return new String[]{p.Fajr().toString(), p.Shurok().toString(), p.Duhr().toString(),
                p.Asr().toString(), p.Maghrib().toString(), p.Ichaa().toString()};
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        storePlace();
    }

    private Notification post() {
        Robolectric.buildService(NotificationServices.class).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(NotificationServices.ID_Notify);
    }

    @Test
    public void notificationShowsStoredPlaceTimesAndCountdown() {
        View v = post().contentView.apply(app, null);
        int[] ids = {R.id.notification_fajr_time, R.id.notification_shorok_time, R.id.notification_dohr_time,
                R.id.notification_asr_time, R.id.notification_maghrib_time, R.id.notification_ichaa_time};
        String[] times = todayTimes();
        for (int i = 0; i < ids.length; i++) {
            assertEquals(times[i], text(v, ids[i]));
        }
        assertEquals("Casablanca", text(v, R.id.notification_city));
        assertTrue(text(v, R.id.notification_rest_time).matches("\\([-+]\\d{1,2}:\\d{2}\\)"));
    }

    @Test
    public void tappingNotificationOpensMainActivity() throws Exception {
        post().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void openMainActivityRedrawsOnGpsBroadcast() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView fajr = main.findViewById(R.id.tv_time_fajr);
        fajr.setText("");
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("ma.mazdev.adanmuslim.alarm.BROADCAST_GPS"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(todayTimes()[0], fajr.getText().toString());
    }
}
