package ma.mazdev.adanmuslim.athan;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.util.DataSource;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.TestSupport;
import ma.mazdev.adanmuslim.alarm.Alarm;
import ma.mazdev.adanmuslim.utils.Prefs;
import ma.mazdev.adanmuslim.utils.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertSilentTest {
    private static final String ALERT = "ma.mazdev.adanmuslim.alarm.ALERT";
    private static final String SILENT_ON = "ma.mazdev.adanmuslim.alarm.SILENT_ON";
    private Application app;
    private AudioManager audio;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        TestSupport.storeCasablanca();
        Scheduled.recordPlayers();
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        new Alarm().onReceive(app, Scheduled.intent(alarm));
    }

    @Test
    public void maghribAlertComesItsMinutesBeforeAndBeepsAndVibrates() {
        Prefs.setPrefIntId(R.string.activate_alert_time_adhan_maghrib_key, 10);
        Prefs.setPrefIntId(R.string.activate_alert_volume_adhan_maghrib_key, 6);
        Alarm.updateAll(app);
        ShadowAlarmManager.ScheduledAlarm alert = Scheduled.find(ALERT, "key", 3);
        assertEquals(Scheduled.next(3, -10), alert.triggerAtTime);

        fire(alert);
        assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/raw/beep3")),
                Scheduled.player.getDataSource());
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertArrayEquals(Utils.vibateType(1), shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }

    @Test
    public void prayerWithItsAlertOffGetsNone() {
        Prefs.setPrefBooleanId(R.string.activate_alert_adhan_fajr_key, false);
        Alarm.updateAll(app);
        assertNull(Scheduled.find(ALERT, "key", 0));
    }

    @Test
    public void dhuhrSilentModeSilencesForItsPeriodThenRestores() {
        // Dhuhr takes Jumu'a's settings on Friday: both get the same.
        for (int k : new int[]{1, 5}) {
            Prefs.setPrefBooleanId(Alarm.SILENT_ACTIVE[k], true);
            Prefs.setPrefIntId(Alarm.SILENT_TIME[k], 5);
            Prefs.setPrefIntId(Alarm.SILENT_PERIOD[k], 20);
        }
        Alarm.updateAll(app);
        ShadowAlarmManager.ScheduledAlarm end = Scheduled.find("ma.mazdev.adanmuslim.alarm.SILENT_OFF", "key", 1);
        long start = Scheduled.next(1, 25) - 20 * 60000L;
        assertEquals(start + 20 * 60000L, end.triggerAtTime);
        ShadowAlarmManager.ScheduledAlarm on = Scheduled.find(SILENT_ON, "key", 1);
        // Inside the period the start is not set again (it has fired already).
        if (start > System.currentTimeMillis()) {
            assertEquals(start, on.triggerAtTime);
        }

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        new Alarm().onReceive(app, new Intent(SILENT_ON).putExtra("key", 1));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        fire(end);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        Prefs.setPrefBooleanId(R.string.silent_mode_with_vibration_key, false);
        new Alarm().onReceive(app, new Intent(SILENT_ON).putExtra("key", 1));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }
}
