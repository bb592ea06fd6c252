package ma.mazdev.adanmuslim.athan;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import ma.mazdev.adanmuslim.prayers.Heure;
import ma.mazdev.adanmuslim.prayers.Prayers;

import static org.robolectric.Shadows.shadowOf;

/** Reads what the alarm manager holds. */
final class Scheduled {
    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private Scheduled() {
    }

    /** The alarm whose intent has this action (null: an activity's) and extra, or null. */
    static ShadowAlarmManager.ScheduledAlarm find(String action, String extra, int value) {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // A null action matches only intents that have no action. A missing extra reads as -1,
            // so a value of -1 would also match alarms that lack the extra.
            if ((action == null ? intent.getAction() == null : action.equals(intent.getAction()))
                    && intent.getIntExtra(extra, -1) == value) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Returns the intent the alarm's PendingIntent was made with, ready to be delivered again by
     * hand.
     */
    static Intent intent(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /** Today's time of the prayer (0 Fajr .. 4 Isha) moved by the minutes, or tomorrow's once that has passed. */
    static long next(int prayer, int minutes) {
        // Steps a day at a time until the moved time lies ahead of now; this usually stops at d =
        // 0 or 1.
        for (int d = 0; ; d++) {
            Prayers p = new Prayers(true, d);
            Heure h = new Heure[]{p.Fajr(), p.Duhr(), p.Asr(), p.Maghrib(), p.Ichaa()}[prayer];
            Calendar c = h.getCalendar();
            // The calendar is moved by the same d that was passed to Prayers.
            c.add(Calendar.DAY_OF_YEAR, d);
            // The minutes may be negative, such as -10 for an alert before Maghrib.
            c.add(Calendar.MINUTE, minutes);
            // Strictly later: a time equal to now counts as already passed.
            if (c.getTimeInMillis() > System.currentTimeMillis()) return c.getTimeInMillis();
        }
    }
}
