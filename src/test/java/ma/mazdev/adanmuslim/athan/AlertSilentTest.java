/*
 * Robolectric tests for the alert that comes before an adhan and for silent mode. The alert test
 * sets Maghrib's minutes and volume and picks a sound and a vibration through the screen's list
 * dialogs. It then schedules with updateAll, checks the trigger time, fires the alarm and reads
 * the player, the alarm stream volume and the vibration pattern. The silent mode tests check that
 * the dialog stores a prayer's settings, and that the SILENT_ON and SILENT_OFF alarms switch the
 * ringer mode and then restore it.
 */
package ma.mazdev.adanmuslim.athan;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.TestSupport;
import ma.mazdev.adanmuslim.alarm.Alarm;
import ma.mazdev.adanmuslim.ui.settings.activities.ActivateAlertAdhanActivity;
import ma.mazdev.adanmuslim.ui.settings.activities.SilentModeActivity;
import ma.mazdev.adanmuslim.utils.Prefs;
import ma.mazdev.adanmuslim.utils.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertSilentTest {
    private static final String ALERT = "ma.mazdev.adanmuslim.alarm.ALERT";
    private static final String SILENT_ON = "ma.mazdev.adanmuslim.alarm.SILENT_ON";
    private Application app;
    /**
     * This is kept so that tests can read stream volumes and set or read the ringer mode.
     */
    private AudioManager audio;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        TestSupport.storeCasablanca();
        // The emulated player is exposed as TestSupport.player, which the sound assertions
        // inspect.
        TestSupport.emulateMediaPlayer();
    }

    /** Picks that row of the list dialog showing, then OK. */
    private static void choose(int row) {
        // A list dialog must already be showing; the row is clicked with the same value for
        // position and id, and OK then commits the choice.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.list)).performItemClick(null, row, row);
        dialog.findViewById(R.id.OkButton).performClick();
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // A fresh receiver gets the alarm's saved intent, as the alarm manager would deliver it.
        new Alarm().onReceive(app, Scheduled.intent(alarm));
    }

    @Test
    public void maghribAlertComesItsMinutesBeforeAndBeepsAndVibrates() {
        // The alert is set 10 minutes ahead of Maghrib, which gives the -10 offset checked below.
        Prefs.setPrefIntId(R.string.activate_alert_time_adhan_maghrib_key, 10);
        // This volume is expected on STREAM_ALARM once the alert fires.
        Prefs.setPrefIntId(R.string.activate_alert_volume_adhan_maghrib_key, 6);
        ActivateAlertAdhanActivity screen = Robolectric.buildActivity(ActivateAlertAdhanActivity.class).setup().get();
        screen.onSoundAlert(null);
        // Row 1 of the sound list is expected to play the beep2 raw resource.
        choose(1);
        screen.onVibrateType(null);
        // Row 3 of the vibration list is expected to produce the pattern that Utils.vibateType(3)
        // returns.
        choose(3);
        Alarm.updateAll(app);
        // Key 3 is Maghrib here, the same index as prayer 3 in Scheduled.next.
        ShadowAlarmManager.ScheduledAlarm alert = Scheduled.find(ALERT, "key", 3);
        // For example, a Maghrib at 19:30 gives 19:20, or tomorrow's 19:20 if today's has passed.
        assertEquals(Scheduled.next(3, -10), alert.triggerAtTime);

        fire(alert);
        assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/raw/beep2")),
                shadowOf(TestSupport.player).getDataSource());
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertArrayEquals(Utils.vibateType(3), shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }

    @Test
    public void prayerWithItsAlertOffGetsNone() {
        // With only Fajr's alert switched off, no ALERT alarm may carry key 0.
        Prefs.setPrefBooleanId(R.string.activate_alert_adhan_fajr_key, false);
        Alarm.updateAll(app);
        assertNull(Scheduled.find(ALERT, "key", 0));
    }

    @Test
    public void silentModeScreenStoresAPrayersSettingsOnOk() {
        SilentModeActivity screen = Robolectric.buildActivity(SilentModeActivity.class).setup().get();
        screen.findViewById(R.id.silent_duhr).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking the checkbox is expected to turn Dhuhr's silent mode on, as the stored true
        // value below shows.
        dialog.findViewById(R.id.checkactivate).performClick();
        ((SeekBar) dialog.findViewById(R.id.seekBar_time)).setProgress(5);
        ((SeekBar) dialog.findViewById(R.id.seekBar_period)).setProgress(19);
        dialog.findViewById(R.id.OkButton).performClick();

        assertTrue(Prefs.getPrefBooleanId(R.string.silent_mode_key_activate_dohr));
        assertEquals(5, Prefs.getPrefIntId(R.string.silent_mode_key_time_dohr));
        // The period seek bar is stored one above its progress (19 becomes 20), while the time is
        // stored as set (5 stays 5).
        assertEquals(20, Prefs.getPrefIntId(R.string.silent_mode_key_period_dohr));
        // The row summary is formatted from the stored time and period, here 5 and 20.
        assertEquals(app.getString(R.string.silent_summary, 5, 20),
                ((TextView) screen.findViewById(R.id.silent_duhr).findViewById(R.id.row_summary)).getText().toString());
    }

    @Test
    public void dhuhrSilentModeSilencesForItsPeriodThenRestores() {
        // Dhuhr takes Jumu'a's settings on Friday: both get the same.
        for (int k : new int[]{1, 5}) {
            // Indexes 1 and 5 select the entries of the SILENT_ACTIVE, SILENT_TIME and
            // SILENT_PERIOD arrays used for this test.
            Prefs.setPrefBooleanId(Alarm.SILENT_ACTIVE[k], true);
            Prefs.setPrefIntId(Alarm.SILENT_TIME[k], 5);
            Prefs.setPrefIntId(Alarm.SILENT_PERIOD[k], 20);
        }
        Alarm.updateAll(app);
        ShadowAlarmManager.ScheduledAlarm end = Scheduled.find("ma.mazdev.adanmuslim.alarm.SILENT_OFF", "key", 1);
        // Silence is expected to start 5 minutes after Dhuhr and end 20 minutes later, at Dhuhr
        // plus 25. For example, Dhuhr at 13:30 gives a start at 13:35 and an end at 13:55. next()
        // picks the day on which the end is still ahead.
        long start = Scheduled.next(1, 25) - 20 * 60000L;
        assertEquals(start + 20 * 60000L, end.triggerAtTime);
        ShadowAlarmManager.ScheduledAlarm on = Scheduled.find(SILENT_ON, "key", 1);
        // Inside the period the start is not set again (it has fired already).
        if (start > System.currentTimeMillis()) {
            assertEquals(start, on.triggerAtTime);
        }

        // The ringer is set to normal first, so that the switch and the later restore can both be
        // seen.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // SILENT_ON is sent directly because its alarm may not be scheduled once the period has
        // begun.
        new Alarm().onReceive(app, new Intent(SILENT_ON).putExtra("key", 1));
        // Vibrate mode is the expected result while the with-vibration preference keeps its value
        // from before the test.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // The end alarm is expected to bring back the normal mode that was active before
        // silencing.
        fire(end);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        // Once with-vibration is off, the same SILENT_ON switches the ringer to fully silent
        // instead.
        Prefs.setPrefBooleanId(R.string.silent_mode_with_vibration_key, false);
        new Alarm().onReceive(app, new Intent(SILENT_ON).putExtra("key", 1));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }
}
