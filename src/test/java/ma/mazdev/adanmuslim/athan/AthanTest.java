/*
 * Robolectric tests for adhan scheduling, the adhan screen and the per-prayer settings dialog.
 * fireAsr schedules every prayer, finds the Asr alarm by its prayer_code extra and checks that it
 * targets ShowAdanActivity. It then builds that activity from the alarm's own intent, so the
 * screen starts as the alarm would start it. Other tests change preferences or dialogs first and
 * check the wallpaper, the sound source, the volume, the player state and the stored preferences.
 */
package ma.mazdev.adanmuslim.athan;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.TestSupport;
import ma.mazdev.adanmuslim.alarm.Alarm;
import ma.mazdev.adanmuslim.ui.dialogs.dialog_dua_after_adan;
import ma.mazdev.adanmuslim.ui.settings.activities.ActivateAdhanActivity;
import ma.mazdev.adanmuslim.ui.settings.activities.ShowAdanActivity;
import ma.mazdev.adanmuslim.utils.Prefs;
import ma.mazdev.adanmuslim.utils.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AthanTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.storeCasablanca();
        TestSupport.emulateMediaPlayer();
    }

    /**
     * This builds the android.resource URI for a raw resource of this package; it is compared with
     * the player's data source and with the stored sound paths.
     */
    private String raw(String name) {
        return "android.resource://" + app.getPackageName() + "/raw/" + name;
    }

    /** Fires the scheduled Asr athan: the activity its alarm opens. */
    private ShowAdanActivity fireAsr() {
        Alarm.updateAll(app);
        // Adhan alarms carry no action, so they are found with a null action and their prayer_code
        // extra.
        Intent intent = Scheduled.intent(Scheduled.find(null, "prayer_code", Alarm.code_adhan_asr));
        assertEquals(ShowAdanActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity's lifecycle up to resumed, so the code that shows the adhan
        // has run before the checks.
        return Robolectric.buildActivity(ShowAdanActivity.class, intent).setup().get();
    }

    @Test
    public void enabledPrayersOnlyAreScheduledAtTheirNextTime() {
        // Dhuhr and Jumu'a are both switched off, so the missing Dhuhr alarm below does not depend
        // on the weekday.
        Prefs.setPrefBooleanId(R.string.activate_adhan_dohr_key, false);
        Prefs.setPrefBooleanId(R.string.activate_adhan_jumoua_key, false);
        Alarm.updateAll(app);
        // Offset 0 means the adhan is set at Fajr's exact time, or tomorrow's Fajr if today's has
        // passed.
        assertEquals(Scheduled.next(0, 0), Scheduled.find(null, "prayer_code", Alarm.code_adhan_fajr).triggerAtTime);
        assertEquals(Scheduled.next(2, 0), Scheduled.find(null, "prayer_code", Alarm.code_adhan_asr).triggerAtTime);
        assertNull(Scheduled.find(null, "prayer_code", Alarm.code_adhan_duhr));
    }

    @Test
    public void alarmClockRowReschedulesTheAthanAsThePhonesAlarm() {
        Robolectric.buildActivity(ActivateAdhanActivity.class).setup().get().findViewById(R.id.alarm_clock).performClick();
        ShadowAlarmManager.ScheduledAlarm fajr = Scheduled.find(null, "prayer_code", Alarm.code_adhan_fajr);
        // The alarm-clock info only holds a time when the alarm was set as an alarm clock, and
        // that time must equal Fajr.
        assertEquals(Scheduled.next(0, 0), fajr.getAlarmClockInfo().getTriggerTime());
    }

    @Test
    public void firedAsrShowsItsWallpaperAndPlaysAtItsVolume() {
        Prefs.setPrefIntId(R.string.activate_volume_adhan_asr_key, 9);
        ShowAdanActivity activity = fireAsr();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(R.drawable.wall_asr,
                shadowOf(activity.findViewById(R.id.wall_show_adan).getBackground()).getCreatedFromResId());
        // azan1 is the default Asr sound, as the cancel test also expects.
        assertEquals(DataSource.toDataSource(app, Uri.parse(raw("azan1"))), shadowOf(TestSupport.player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(TestSupport.player).getState());
        // The volume set for Asr is expected on the music stream.
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A volume-up key raises the stream by one step, from 9 to 10.
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The mute button sets the music stream to 0.
        activity.findViewById(R.id.imgb_mute).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void unreadableAthanFileIsNotStarted() throws Exception {
        File file = new File(app.getFilesDir(), "broken.mp3");
        // The file is empty; the media player is also told to fail on it, so its content does not
        // matter.
        assertTrue(file.createNewFile());
        Prefs.setPrefStringId(R.string.athan_sound_path_key_Asr, file.getPath());
        Prefs.setPrefStringId(R.string.athan_sound_source_key_Asr, Settings.FROMPHONE);
        // ShadowMediaPlayer throws this IOException when this path is set as the data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getPath()), new IOException("not a sound"));
        fireAsr();
        // IDLE means the player was never prepared or started after the failure.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(TestSupport.player).getState());
    }

    @Test
    public void duaScreenFromTheAthanPlaysTheDua() {
        ShowAdanActivity athan = fireAsr();
        // onDuaa starts the dua screen, and the next line reads back that start intent.
        athan.onDuaa(null);
        Intent dua = shadowOf(athan).getNextStartedActivity();
        assertEquals(dialog_dua_after_adan.class.getName(), dua.getComponent().getClassName());
        // The dua screen is built from the recorded intent, and its play button is pressed.
        Robolectric.buildActivity(dialog_dua_after_adan.class, dua).setup().get().onPlayDuaa(null);
        assertEquals(DataSource.toDataSource(app, Uri.parse(raw("duaa_after_adan"))), shadowOf(TestSupport.player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(TestSupport.player).getState());
    }

    /**
     * onAsr opens Asr's settings dialog, which is picked up as the latest dialog.
     */
    private Dialog openAsrDialog() {
        Robolectric.buildActivity(ActivateAdhanActivity.class).setup().get().onAsr(null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void soundChosenForAPrayerIsTheOnePlayed() {
        Dialog dialog = openAsrDialog();
        ListView sounds = dialog.findViewById(R.id.list_sound);
        // Row 1 of the sound list is expected to store azan2 as Asr's sound.
        sounds.performItemClick(null, 1, 1);
        dialog.findViewById(R.id.OkButton).performClick();

        fireAsr();
        assertEquals(DataSource.toDataSource(app, Uri.parse(raw("azan2"))), shadowOf(TestSupport.player).getDataSource());
    }

    @Test
    public void generalSoundBecomesEveryPrayersSound() {
        // onSoundAlhan opens the list dialog for the general sound.
        Robolectric.buildActivity(ActivateAdhanActivity.class).setup().get().onSoundAlhan(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.list)).performItemClick(null, 1, 1);
        dialog.findViewById(R.id.OkButton).performClick();
        // The chosen sound must be written to Fajr's path and Jumu'a's path alike.
        assertEquals(raw("azan2"), Prefs.getPrefStringId(R.string.athan_sound_path_key_fajr));
        assertEquals(raw("azan2"), Prefs.getPrefStringId(R.string.athan_sound_path_key_Jomooa));
    }

    @Test
    public void cancelKeepsTheOldValues() {
        Dialog dialog = openAsrDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar_volume)).setProgress(3);
        ((ListView) dialog.findViewById(R.id.list)).performItemClick(null, 2, 2);
        ((ListView) dialog.findViewById(R.id.list_sound)).performItemClick(null, 1, 1);
        // The volume, the row of the other list and the sound are all changed before Cancel, so
        // each stored value can be checked.
        dialog.findViewById(R.id.CancleButton).performClick();

        // 11, "av" and azan1 are the values stored before the dialog opened, and Cancel must keep
        // them.
        assertEquals(11, Prefs.getPrefIntId(R.string.activate_volume_adhan_asr_key));
        assertEquals("av", Prefs.getPrefStringId(R.string.activate_type_adhan_asr_key));
        assertEquals(raw("azan1"), Prefs.getPrefStringId(R.string.athan_sound_path_key_Asr));
    }
}
