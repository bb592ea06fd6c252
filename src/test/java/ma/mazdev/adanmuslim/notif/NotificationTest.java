/*
 * Robolectric tests that the notification, the home-screen widget and the main screen show the
 * same prayer times and city. todayTimes builds the expected times, and CalendarPrayerTest uses it
 * too. The refresh test fires the main screen's one-minute repeating alarm twice, without and then
 * with location permission. It then runs every service that the refresh started and compares the
 * notification view with the widget view. Other tests cover the widget update broadcast, the
 * notification's tap and the redraw on a local GPS broadcast.
 */
package ma.mazdev.adanmuslim.notif;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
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
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import ma.mazdev.adanmuslim.MainActivity;
import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.TestSupport;
import ma.mazdev.adanmuslim.alarm.Alarm;
import ma.mazdev.adanmuslim.notification.NotificationServices;
import ma.mazdev.adanmuslim.prayers.Prayers;
import ma.mazdev.adanmuslim.utils.Prefs;
import ma.mazdev.adanmuslim.widget.AthanWidget;
import ma.mazdev.adanmuslim.widget.AthanWidgetService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * The order is Fajr, Shurok, Dohr, Asr, Maghrib, Ichaa, the same as todayTimes, and they are
     * compared index by index.
     */
    private static final int[] NOTIFICATION_TIMES = {R.id.notification_fajr_time, R.id.notification_shorok_time,
            R.id.notification_dohr_time, R.id.notification_asr_time, R.id.notification_maghrib_time,
            R.id.notification_ichaa_time};
    private static final int[] WIDGET_TIMES = {R.id.widget_fajr_time, R.id.widget_shorok_time, R.id.widget_dohr_time,
            R.id.widget_asr_time, R.id.widget_maghrib_time, R.id.widget_ichaa_time};
    private Application app;

    /**
     * Heure.toString gives the form in which the times are expected in the notification, the
     * widget and the calendar page.
     */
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
        TestSupport.storeCasablanca();
    }

    private Notification post() {
        // The service is created and sent one start command, so it posts the notification that the
        // next lines read by ID_Notify.
        Robolectric.buildService(NotificationServices.class).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(NotificationServices.ID_Notify);
    }

    /** Fires the main screen's repeating refresh alarm as the alarm manager would. */
    private void fireRepeatingAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The refresh alarm is the one repeating every 60000 ms (one minute); get() throws if
        // there is none.
        alarms.fireAlarm(alarms.getScheduledAlarms().stream().filter(a -> a.interval == 60000).findFirst().get());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void repeatingRefreshUpdatesNotificationAndWidgetAlike() throws Exception {
        // Location updates are switched on, so the refresh tries to read a location fix.
        Prefs.setPrefBooleanId(R.string.location_key_active_update, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The receiver gets the main screen's context (see below), whose AppWidgetManager is its own here.
        AppWidgetManager widgets = AppWidgetManager.getInstance(main);
        int widget = shadowOf(widgets).createWidget(AthanWidget.class, R.layout.athan_widget);
        // Earlier starts are cleared, so the loop below only sees services started by the
        // refreshes.
        shadowOf(app).clearStartedServices();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.02);
        fix.setLongitude(-6.84);
        // Robolectric hands the receiver the context that made the alarm's PendingIntent (the main
        // screen's setRepeatAlarm), and each context has its own LocationManager.
        shadowOf(main.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        fireRepeatingAlarm();
        // Without the location permission the fix is not used, and the stored city stays on
        // screen.
        assertEquals("Casablanca", text(main.getWindow().getDecorView(), R.id.city));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Once the permission is granted, the next refresh takes the fix and stores Rabat as the
        // place.
        fireRepeatingAlarm();
        assertEquals("Rabat", Prefs.getPrefLocation().getCityName());
        assertEquals("Rabat", text(main.getWindow().getDecorView(), R.id.city));

        List<String> started = new ArrayList<>();
        // Each started service is run in turn, so whatever it writes to the notification or widget
        // is done before the checks.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
            Robolectric.buildService((Class<Service>) Class.forName(started.get(started.size() - 1)), i)
                    .create().startCommand(0, 1);
        }
        assertTrue(started.contains(NotificationServices.class.getName()));
        // Android 8+ refuses to start a service from the background: the widget is written directly.
        assertFalse(started.contains(AthanWidgetService.class.getName()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's RemoteViews are inflated into a View, so its texts can be read.
        View notification = shadowOf(nm).getNotification(NotificationServices.ID_Notify).contentView.apply(app, null);
        View widgetView = shadowOf(widgets).getViewFor(widget);
        String[] times = todayTimes();
        for (int i = 0; i < times.length; i++) {
            assertEquals(times[i], text(notification, NOTIFICATION_TIMES[i]));
            assertEquals(times[i], text(widgetView, WIDGET_TIMES[i]));
        }
        assertEquals("Rabat", text(notification, R.id.notification_city));
        assertEquals("Rabat", text(widgetView, R.id.widget_city));
        // The remaining time must be in brackets with a sign, hours of one or two digits and
        // two-digit minutes, for example "(+2:05)".
        assertTrue(text(notification, R.id.notification_rest_time).matches("\\([-+]\\d{1,2}:\\d{2}\\)"));
    }

    @Test
    public void widgetUpdateBroadcastShowsTheStoredPlacesTimes() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int widget = shadowOf(manager).createWidget(AthanWidget.class, R.layout.athan_widget);
        // A place named Rabat is stored, and the widget must show its name and times.
        TestSupport.storePlace("1002", "Rabat", "138", "Morocco", 14, 34.0209, -6.8416, 75, 0, "Africa/Casablanca");
        // The update broadcast is addressed to AthanWidget and lists only the new widget's id.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, AthanWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widget}));
        // The looper is idled so the receiver's work runs before the widget's views are read.
        shadowOf(Looper.getMainLooper()).idle();
        View widgetView = shadowOf(manager).getViewFor(widget);
        assertEquals("Rabat", text(widgetView, R.id.widget_city));
        String[] times = todayTimes();
        for (int i = 0; i < times.length; i++) {
            assertEquals(times[i], text(widgetView, WIDGET_TIMES[i]));
        }
    }

    @Test
    public void tappingNotificationOpensMainActivity() throws Exception {
        Notification notification = post();
        // On Android 8+ a channel of IMPORTANCE_NONE shows none of its notifications.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel's importance must be above IMPORTANCE_NONE.
        assertTrue(nm.getNotificationChannel(notification.getChannelId()).getImportance() > NotificationManager.IMPORTANCE_NONE);
        notification.contentIntent.send();
        // The looper is idled so any work posted when the intent is sent runs before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void openMainActivityRedrawsOnGpsBroadcast() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView fajr = main.findViewById(R.id.tv_time_fajr);
        // The Fajr text is cleared, so only a redraw can restore it.
        fajr.setText("");
        // The action is sent through LocalBroadcastManager, so only receivers registered there get
        // it.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("ma.mazdev.adanmuslim.alarm.BROADCAST_GPS"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(todayTimes()[0], fajr.getText().toString());
    }
}
