package ma.mazdev.adanmuslim.athan;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Calendar;

import ma.mazdev.adanmuslim.prayers.Heure;
import ma.mazdev.adanmuslim.prayers.Prayers;

import static org.robolectric.Shadows.shadowOf;

/** Reads what the alarm manager holds, and the player last made. */
final class Scheduled {
    static ShadowMediaPlayer player;

    private Scheduled() {
    }

    static void recordPlayers() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Robolectric calls AudioHelper's call-state listener at once (a device posts it after
        // play()), so its start() comes before any source: each new player gets a stand-in one.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            try {
                shadow.setDataSource(DataSource.toDataSource("stand-in"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            shadow.setState(ShadowMediaPlayer.State.PREPARED);
            player = shadow;
        });
    }

    /** The alarm whose intent has this action (null: an activity's) and extra, or null. */
    static ShadowAlarmManager.ScheduledAlarm find(String action, String extra, int value) {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ((action == null ? intent.getAction() == null : action.equals(intent.getAction()))
                    && intent.getIntExtra(extra, -1) == value) {
                return alarm;
            }
        }
        return null;
    }

    static Intent intent(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /** Today's time of the prayer (0 Fajr .. 4 Isha) moved by the minutes, or tomorrow's once that has passed. */
    static long next(int prayer, int minutes) {
        for (int d = 0; ; d++) {
            Prayers p = new Prayers(true, d);
            Heure h = new Heure[]{p.Fajr(), p.Duhr(), p.Asr(), p.Maghrib(), p.Ichaa()}[prayer];
            Calendar c = h.getCalendar();
            c.add(Calendar.DAY_OF_YEAR, d);
            c.add(Calendar.MINUTE, minutes);
            if (c.getTimeInMillis() > System.currentTimeMillis()) return c.getTimeInMillis();
        }
    }
}
