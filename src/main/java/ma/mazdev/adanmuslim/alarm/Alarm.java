/*
 * Computes and registers with AlarmManager the timed events around the five daily prayers, and
 * handles the broadcasts those alarms send back. updateAll picks each prayer's next occurrence
 * from today's or tomorrow's times, then sets or cancels its athan screen, its alert before the
 * athan and the start and end of silent mode, and finally the four adhkar reminders. Each
 * PendingIntent has a fixed request code (1–5, 10–14, 20–24, 30–34, 40–43, 50), so calling
 * updateAll again replaces or cancels the same alarms instead of adding more. onReceive plays
 * alerts, switches the ringer and restores it, posts adhkar notifications and, on the minute
 * refresh, reschedules everything.
 */
package ma.mazdev.adanmuslim.alarm;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Calendar;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.RootApplication;
import ma.mazdev.adanmuslim.adkar.AdkarActivity;
import ma.mazdev.adanmuslim.notification.NotificationServices;
import ma.mazdev.adanmuslim.prayers.Heure;
import ma.mazdev.adanmuslim.prayers.Prayers;
import ma.mazdev.adanmuslim.ui.settings.activities.LocationActivity;
import ma.mazdev.adanmuslim.ui.settings.activities.ShowAdanActivity;
import ma.mazdev.adanmuslim.utils.AudioHelper;
import ma.mazdev.adanmuslim.utils.Prefs;
import ma.mazdev.adanmuslim.utils.Utils;
import ma.mazdev.adanmuslim.widget.AthanWidgetService;

/**
 * Schedules the athan of each enabled prayer, the alerts before it, silent mode after it and the
 * adhkar reminders, and receives the alarms that are not the athan screen itself.
 */
public class Alarm extends BroadcastReceiver {

    /**
     * Equal to i + 1 in updateAll, where they serve as both the "prayer_code" extra and the
     * request code of the athan screen's PendingIntent.
     */
    public static final int code_adhan_fajr = 1;
    public static final int code_adhan_duhr = 2;
    public static final int code_adhan_asr = 3;
    public static final int code_adhan_maghrib = 4;
    public static final int code_adhan_ichaa = 5;

    /**
     * Actions that onReceive switches on; the "key" extra carries the settings index the alarm was
     * scheduled for.
     */
    static final String ALERT = "ma.mazdev.adanmuslim.alarm.ALERT";
    static final String SILENT_ON = "ma.mazdev.adanmuslim.alarm.SILENT_ON";
    static final String SILENT_OFF = "ma.mazdev.adanmuslim.alarm.SILENT_OFF";
    static final String ADKAR = "ma.mazdev.adanmuslim.alarm.ADKAR";
    static final String REFRESH = "ma.mazdev.adanmuslim.alarm.REFRESH";
    public static final String BROADCAST_GPS = "ma.mazdev.adanmuslim.alarm.BROADCAST_GPS";

    // Fajr, Dhuhr, Asr, Maghrib, Ishaa, then Jumu'a, which Dhuhr takes on Friday.
    static final int[] ATHAN_ON = {R.string.activate_adhan_fajr_key, R.string.activate_adhan_dohr_key,
            R.string.activate_adhan_asr_key, R.string.activate_adhan_maghrib_key,
            R.string.activate_adhan_ishaa_key, R.string.activate_adhan_jumoua_key};
    /**
     * Like every settings array here indexed by key(): 0–4 the prayers, 5 Dhuhr on a Friday.
     */
    static final int[] ALERT_ON = {R.string.activate_alert_adhan_fajr_key, R.string.activate_alert_adhan_dohr_key,
            R.string.activate_alert_adhan_asr_key, R.string.activate_alert_adhan_maghrib_key,
            R.string.activate_alert_adhan_ishaa_key, R.string.activate_alert_adhan_jumoua_key};
    static final int[] ALERT_TYPE = {R.string.activate_alert_type_adhan_fajr_key, R.string.activate_alert_type_adhan_dohr_key,
            R.string.activate_alert_type_adhan_asr_key, R.string.activate_alert_type_adhan_maghrib_key,
            R.string.activate_alert_type_adhan_ishaa_key, R.string.activate_alert_type_adhan_jumoua_key};
    static final int[] ALERT_VOLUME = {R.string.activate_alert_volume_adhan_fajr_key, R.string.activate_alert_volume_adhan_dohr_key,
            R.string.activate_alert_volume_adhan_asr_key, R.string.activate_alert_volume_adhan_maghrib_key,
            R.string.activate_alert_volume_adhan_ishaa_key, R.string.activate_alert_volume_adhan_jumoua_key};
    /**
     * Minutes before the athan at which the alert fires.
     */
    static final int[] ALERT_TIME = {R.string.activate_alert_time_adhan_fajr_key, R.string.activate_alert_time_adhan_dohr_key,
            R.string.activate_alert_time_adhan_asr_key, R.string.activate_alert_time_adhan_maghrib_key,
            R.string.activate_alert_time_adhan_ishaa_key, R.string.activate_alert_time_adhan_jumoua_key};
    public static final int[] SILENT_ACTIVE = {R.string.silent_mode_key_activate_fajr, R.string.silent_mode_key_activate_dohr,
            R.string.silent_mode_key_activate_asr, R.string.silent_mode_key_activate_maghrib,
            R.string.silent_mode_key_activate_ichaa, R.string.silent_mode_key_activate_jumoua};
    /**
     * Minutes after the athan at which silence starts; SILENT_PERIOD holds how many minutes it
     * lasts.
     */
    public static final int[] SILENT_TIME = {R.string.silent_mode_key_time_fajr, R.string.silent_mode_key_time_dohr,
            R.string.silent_mode_key_time_asr, R.string.silent_mode_key_time_maghrib,
            R.string.silent_mode_key_time_ichaa, R.string.silent_mode_key_time_jumoua};
    public static final int[] SILENT_PERIOD = {R.string.silent_mode_key_period_fajr, R.string.silent_mode_key_period_dohr,
            R.string.silent_mode_key_period_asr, R.string.silent_mode_key_period_maghrib,
            R.string.silent_mode_key_period_ichaa, R.string.silent_mode_key_period_jumoua};
    // Waking, morning, evening, sleeping.
    static final int[] ADKAR_ON = {R.string.adkars_key_active_wakeup, R.string.adkars_key_active_morning,
            R.string.adkars_key_active_evening, R.string.adkars_key_active_sleeping};

    /**
     * Safe to call repeatedly, since each alarm is replaced by request code; refresh calls it
     * every minute.
     */
    public static void updateAll(Context context) {
        // next() takes the second entry's times and moves them one day forward, making it the
        // fallback when today's time has passed.
        Prayers[] days = {new Prayers(), new Prayers(true, 1)};
        // In alarm-clock mode an enabled athan uses setAlarmClock; a disabled one still goes
        // through set(), which cancels the same PendingIntent.
        boolean clock = Prefs.getPrefBooleanId(R.string.adhan_alarm_clock_mode_key);
        long now = System.currentTimeMillis();
        for (int i = 0; i < 5; i++) {
            Calendar athan = next(days, i, 0, 0);
            int k = key(i, athan);
            // FLAG_UPDATE_CURRENT keeps one PendingIntent per prayer, updating its extras.
            PendingIntent show = PendingIntent.getActivity(context, i + 1, new Intent(context, ShowAdanActivity.class)
                    .putExtra("prayer_code", i + 1).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT);
            if (clock && Prefs.getPrefBooleanId(ATHAN_ON[k])) {
                alarmManager(context).setAlarmClock(new AlarmManager.AlarmClockInfo(athan.getTimeInMillis(), show), show);
            } else {
                set(context, Prefs.getPrefBooleanId(ATHAN_ON[k]), athan.getTimeInMillis(), show);
            }

            // The alert is the athan shifted back: Asr at 15:30 with ALERT_TIME 10 gives 15:20; on
            // a Friday Dhuhr uses the Jumu'a minutes. Chosen independently, so at 15:25 the alert
            // is tomorrow's while the athan is still today's.
            Calendar alert = next(days, i, -Prefs.getPrefIntId(ALERT_TIME[i]), -Prefs.getPrefIntId(ALERT_TIME[5]));
            // Recomputed because the alert may fall on a different day than the athan, changing
            // whether the Friday settings apply.
            k = key(i, alert);
            set(context, Prefs.getPrefBooleanId(ALERT_ON[k]), alert.getTimeInMillis(), broadcast(context, 10 + i, ALERT, k));

            // The period that has not ended yet; its start is set only while still to come, so an
            // update inside it neither silences again nor loses the ringer mode kept at its start.
            Calendar end = next(days, i, Prefs.getPrefIntId(SILENT_TIME[i]) + Prefs.getPrefIntId(SILENT_PERIOD[i]),
                    Prefs.getPrefIntId(SILENT_TIME[5]) + Prefs.getPrefIntId(SILENT_PERIOD[5]));
            // Example: Maghrib 19:00, offset 5, period 30 gives end 19:35 and start 19:05; an
            // update at 19:10 with silence enabled leaves the fired start alone and sets only the
            // end.
            k = key(i, end);
            // When disabled, both set() calls cancel instead of scheduling.
            boolean silent = Prefs.getPrefBooleanId(SILENT_ACTIVE[k]);
            long start = end.getTimeInMillis() - Prefs.getPrefIntId(SILENT_PERIOD[k]) * 60000L;
            if (!silent || start > now) {
                set(context, silent, start, broadcast(context, 20 + i, SILENT_ON, k));
            }
            set(context, silent, end.getTimeInMillis(), broadcast(context, 30 + i, SILENT_OFF, k));
        }

        // Master switch; each reminder also needs its own ADKAR_ON flag.
        boolean adkar = Prefs.getPrefBooleanId(R.string.adkars_key_active);
        // Waking and sleeping are fixed clock times; morning is minutes after Fajr (index 0) and
        // evening minutes after Asr (index 2).
        Calendar[] reminders = {
                daily(Prefs.getPrefIntId(R.string.adkars_key_wakeup_hour), Prefs.getPrefIntId(R.string.adkars_key_wakeup_minute)),
                next(days, 0, Prefs.getPrefIntId(R.string.adkars_key_morning_minute), 0),
                next(days, 2, Prefs.getPrefIntId(R.string.adkars_key_evening_minute), 0),
                daily(Prefs.getPrefIntId(R.string.adkars_key_sleeping_hour), Prefs.getPrefIntId(R.string.adkars_key_sleeping_minute))};
        // Request codes 40–43; j is passed as the key so notifyAdkar picks the matching title.
        for (int j = 0; j < 4; j++) {
            set(context, adkar && Prefs.getPrefBooleanId(ADKAR_ON[j]), reminders[j].getTimeInMillis(),
                    broadcast(context, 40 + j, ADKAR, j));
        }
    }

    /**
     * First fire at the next whole minute, e.g. 10:42:37 gives 10:43:00, then every 60 s; RTC does
     * not wake the device, so a tick during sleep is delivered once it next wakes.
     */
    public static void setRepeatAlarm(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MINUTE, 1);
        alarmManager(context).setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 60000,
                broadcast(context, 50, REFRESH, 0));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions without a key, such as REFRESH, read 0.
        int k = intent.getIntExtra("key", 0);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (ALERT.equals(intent.getAction())) {
            // The type string may hold "s" for sound and "v" for vibration, and both may apply
            // together.
            String type = Prefs.getPrefStringId(ALERT_TYPE[k]);
            if (type.contains("s")) {
                // The setting is zero-based while beep names start at 1: setting 0 plays "beep1"
                // on the alarm stream.
                new AudioHelper(context.getApplicationContext(), AudioManager.STREAM_ALARM,
                        "beep" + (Prefs.getPrefIntId(R.string.alert_sound_key) + 1), Prefs.getPrefIntId(ALERT_VOLUME[k])).play();
            }
            if (type.contains("v")) {
                Utils.vibrate(context, Utils.vibateType(Prefs.getPrefIntId(R.string.alert_vibrate_type_key)));
            }
        } else if (SILENT_ON.equals(intent.getAction())) {
            // Saved before silencing so SILENT_OFF can restore the mode the user had.
            Prefs.setPrefIntId(R.string.silent_mode_key_ringer, audio.getRingerMode());
            audio.setRingerMode(Prefs.getPrefBooleanId(R.string.silent_mode_with_vibration_key)
                    ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_SILENT);
        } else if (SILENT_OFF.equals(intent.getAction())) {
            // Restores only a saved mode and then removes it, so a second SILENT_OFF, or one
            // without a matching SILENT_ON, leaves the ringer alone.
            if (Prefs.isExistId(R.string.silent_mode_key_ringer)) {
                audio.setRingerMode(Prefs.getPrefIntId(R.string.silent_mode_key_ringer));
                Prefs.removeKey(Prefs.getKeyId(R.string.silent_mode_key_ringer));
            }
        } else if (ADKAR.equals(intent.getAction())) {
            notifyAdkar(context, k);
        } else if (REFRESH.equals(intent.getAction())) {
            refresh(context);
        }
    }

    /**
     * Posts reminder j; its title is element j of R.array.adkar_reminder_titles.
     */
    static void notifyAdkar(Context context, int j) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String type = Prefs.getPrefStringId(R.string.activate_type_alert_adkar);
        // One channel id per alert type, since a channel's sound and vibration cannot change once
        // created; a new type gets a new channel, and recreating an existing one changes nothing.
        String channel = "adkar_" + type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel ch = new NotificationChannel(channel, context.getString(R.string.adkar_reminder),
                    NotificationManager.IMPORTANCE_DEFAULT);
            ch.enableVibration(type.contains("v"));
            if (!type.contains("s")) ch.setSound(null, null);
            nm.createNotificationChannel(ch);
        }
        // Request code 60 + j and notification id 2000 + j keep each of the four reminders
        // separate, so a new one replaces only its own.
        PendingIntent open = PendingIntent.getActivity(context, 60 + j, new Intent(context, AdkarActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        nm.notify(2000 + j, new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.icon_app_notif)
                .setContentTitle(context.getResources().getStringArray(R.array.adkar_reminder_titles)[j])
                .setContentText(context.getString(R.string.adkar_reminder))
                .setContentIntent(open)
                .setAutoCancel(true)
                .setDefaults((type.contains("s") ? NotificationCompat.DEFAULT_SOUND : 0)
                        | (type.contains("v") ? NotificationCompat.DEFAULT_VIBRATE : 0))
                .build());
    }

    /**
     * Updates the location only when automatic update is on, the set number of minutes has passed
     * since the last update and fine location is granted. It reads the last known GPS fix without
     * requesting one; a null fix leaves the timestamp unchanged, so the next tick tries again.
     */
    static void refresh(Context context) {
        long now = System.currentTimeMillis();
        if (Prefs.getPrefBooleanId(R.string.location_key_active_update) && now - Prefs.getPrefLongId(R.string.location_key_last_update)
                >= Prefs.getPrefIntId(R.string.location_key_time_update) * 60000L
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location fix = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix != null) {
                LocationActivity.save(RootApplication.DB.getNearestCity(fix), fix.getLatitude(), fix.getLongitude());
                Prefs.setPrefLongId(R.string.location_key_last_update, now);
            }
        }
        // Then restarts the notification service, updates the widget, reschedules all alarms and
        // tells open screens through a local broadcast.
        ContextCompat.startForegroundService(context, new Intent(context, NotificationServices.class));
        AthanWidgetService.update(context);
        updateAll(context);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BROADCAST_GPS));
    }

    /** Today's time of prayer i moved by the minutes (Dhuhr on Friday by Jumu'a's), or tomorrow's when that has passed. */
    static Calendar next(Prayers[] days, int i, int minutes, int jumouaMinutes) {
        // Tomorrow (d = 1) is taken first as a fallback; today's value replaces it only when still
        // in the future after the shift, so at 20:00 Asr gives tomorrow's time.
        Calendar next = null;
        for (int d = 1; d >= 0; d--) {
            Heure h = i == 0 ? days[d].Fajr() : i == 1 ? days[d].Duhr() : i == 2 ? days[d].Asr()
                    : i == 3 ? days[d].Maghrib() : days[d].Ichaa();
            Calendar calendar = h.getCalendar();
            calendar.add(Calendar.DAY_OF_YEAR, d);
            // key() reads the day of week after the day move but before the minute shift, so the
            // prayer's own date decides whether the Jumu'a minutes apply.
            calendar.add(Calendar.MINUTE, key(i, calendar) == 5 ? jumouaMinutes : minutes);
            if (d == 1 || calendar.getTimeInMillis() > System.currentTimeMillis()) next = calendar;
        }
        return next;
    }

    /**
     * Only Dhuhr on a Friday maps to 5, the Jumu'a settings; every other case returns i.
     */
    static int key(int i, Calendar calendar) {
        return i == 1 && calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY ? 5 : i;
    }

    /**
     * Today at hour:minute, or tomorrow when that is not later than now.
     */
    static Calendar daily(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_YEAR, 1);
        return calendar;
    }

    /**
     * Same request code and action give back the same PendingIntent, which is what lets set()
     * cancel an earlier alarm.
     */
    static PendingIntent broadcast(Context context, int request, String action, int key) {
        return PendingIntent.getBroadcast(context, request, new Intent(context, Alarm.class).setAction(action)
                .putExtra("key", key), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** The application's, so that every screen and the receiver set and cancel in one place. */
    static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Off cancels; on sets an exact RTC_WAKEUP alarm that also fires while the device is idle.
     */
    static void set(Context context, boolean on, long time, PendingIntent operation) {
        if (!on) {
            alarmManager(context).cancel(operation);
        } else {
            alarmManager(context).setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, operation);
        }
    }
}
