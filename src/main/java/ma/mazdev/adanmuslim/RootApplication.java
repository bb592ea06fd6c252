/*
 * Sets up process-wide state when the Android app starts. It opens the default preferences,
 * exposes the application object through a static accessor, opens a database helper, and writes
 * default values for prayer alerts, sounds, silent mode, adkar reminders, location and rating.
 * onCreate runs these steps in a fixed order, because the defaults step resolves keys through
 * instance() and the per-prayer sound defaults read the general ones. Language is handled in three
 * places: attachBaseContext and onConfigurationChanged route the context through LocaleManager,
 * and a change to the perf_lang preference rebuilds the default Locale and the resource
 * configuration.
 */
package ma.mazdev.adanmuslim;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import ma.mazdev.adanmuslim.ui.dialogs.RateDialog;
import ma.mazdev.adanmuslim.utils.LocaleManager;
import ma.mazdev.adanmuslim.utils.Prefs;
import ma.mazdev.adanmuslim.utils.Utils;
import ma.mazdev.adanmuslim.utils.db.DbHelper;
import ma.mazdev.adanmuslim.utils.db.SQLiteAssetHelper;

/**
 * Registers itself as a listener on the default preferences in loadPrefs, so writes to that
 * preferences file reach onSharedPreferenceChanged for as long as the process lives.
 */
public class RootApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created and opened in onCreate and shared as a static handle; it is assigned even when
     * opening fails.
     */
    public static DbHelper DB;
    /**
     * Default SharedPreferences for this package, assigned by loadPrefs at the very start of
     * onCreate, and null before that.
     */
    public static SharedPreferences preferences;
    /**
     * Shared array of doubles that this class never assigns, so it holds null unless other callers
     * store a value.
     */
    public static double[] method;
    /**
     * Set in onCreate; both instance() and getLang read it, so they depend on onCreate having run.
     */
    private static RootApplication rootInstance;

    /**
     * Returns null until onCreate has assigned the instance.
     */
    public static RootApplication instance() {
        return rootInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first so the static preferences handle and the change listener exist before the
        // database and the default-settings steps.
        loadPrefs();
        // initPrefsSetting below calls instance() on every key lookup, so the static instance must
        // be assigned before that call. Moving this line after initPrefsSetting() would make those
        // calls run against a null instance.
        rootInstance = this;
        DB = new DbHelper(getApplicationContext());
        // A failed open is only printed and onCreate goes on to write the default settings, so DB
        // is non-null even when it could not be opened.
        try {
            DB.open();
        } catch (SQLiteAssetHelper.SQLiteAssetException e) {
            e.printStackTrace();
        }
        // Runs last, after rootInstance is assigned and the database open has been attempted.
        initPrefsSetting();
    }

    /**
     * Initiate application data the first time it launche to let user to update his data later
     */
    public void initPrefsSetting() {

        // The leading slash in the child name is still joined under the external storage root,
        // giving a folder named AdhanMuslim there.
        File dir = new File(Environment.getExternalStorageDirectory(), "/AdhanMuslim");
        if (!dir.exists()) {
            // mkdirs also creates missing parent folders; its boolean result is ignored, so a
            // failure leaves no folder and raises no error.
            dir.mkdirs();
        }

        // Method and madhab are plain string keys holding "1", unlike most settings below, which
        // are keyed by string resource ids.
        Prefs.setDefaultPrefString("pref_prayer_setting_method", "1");
        Prefs.setDefaultPrefString("pref_prayer_setting_madhab", "1");
        // android.resource URI that points at the raw resource azan1 inside this package and
        // becomes the default athan sound path.
        String path = "android.resource://" + this.getPackageName() + "/raw/azan1";

        // Athan sound
        Prefs.setDefaultPrefIntId(R.string.athan_sound_position_key, 0);
        Prefs.setDefaultPrefStringId(R.string.athan_sound_path_key, path);

        // The per-prayer sound settings take their defaults from the general athan sound values.
        // They must stay after the general defaults above so the general keys already hold a value
        // when they are read here. Reordering would copy whatever the general keys held before.
        Prefs.setDefaultPrefIntId(R.string.athan_sound_position_key_fajr, Prefs.getPrefIntId(R.string.athan_sound_position_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_path_key_fajr, Prefs.getPrefStringId(R.string.athan_sound_path_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_source_key_fajr, Prefs
                .getPrefStringId(R.string.athan_sound_source_key));

        Prefs.setDefaultPrefIntId(R.string.athan_sound_position_key_dohr, Prefs.getPrefIntId(R.string.athan_sound_position_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_path_key_dohr, Prefs.getPrefStringId(R.string.athan_sound_path_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_source_key_dohr, Prefs
                .getPrefStringId(R.string.athan_sound_source_key));

        Prefs.setDefaultPrefIntId(R.string.athan_sound_position_key_Asr, Prefs.getPrefIntId(R.string.athan_sound_position_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_path_key_Asr, Prefs.getPrefStringId(R.string.athan_sound_path_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_source_key_Asr, Prefs
                .getPrefStringId(R.string.athan_sound_source_key));

        Prefs.setDefaultPrefIntId(R.string.athan_sound_position_key_Maghrib, Prefs.getPrefIntId(R.string.athan_sound_position_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_path_key_Maghrib, Prefs.getPrefStringId(R.string.athan_sound_path_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_source_key_Maghrib, Prefs
                .getPrefStringId(R.string.athan_sound_source_key));

        Prefs.setDefaultPrefIntId(R.string.athan_sound_position_key_Isha, Prefs.getPrefIntId(R.string.athan_sound_position_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_path_key_Isha, Prefs.getPrefStringId(R.string.athan_sound_path_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_source_key_Isha, Prefs
                .getPrefStringId(R.string.athan_sound_source_key));

        Prefs.setDefaultPrefIntId(R.string.athan_sound_position_key_Jomooa, Prefs.getPrefIntId(R.string.athan_sound_position_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_path_key_Jomooa, Prefs.getPrefStringId(R.string.athan_sound_path_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_source_key_Jomooa, Prefs
                .getPrefStringId(R.string.athan_sound_source_key));


        // Uses a plain string key with a long value of -1.
        Prefs.setDefaultPrefLong("Download_ID", -1L);

        // Adhan switches default to on for the five daily prayers and to off for Jumoua; the alert
        // switches below follow the same pattern.
        Prefs.setDefaultPrefBoolean(instance().getString(R.string.activate_adhan_fajr_key), true);
        Prefs.setDefaultPrefBoolean(instance().getString(R.string.activate_adhan_dohr_key), true);
        Prefs.setDefaultPrefBoolean(instance().getString(R.string.activate_adhan_asr_key), true);
        Prefs.setDefaultPrefBoolean(instance().getString(R.string.activate_adhan_maghrib_key), true);
        Prefs.setDefaultPrefBoolean(instance().getString(R.string.activate_adhan_ishaa_key), true);
        Prefs.setDefaultPrefBoolean(instance().getString(R.string.activate_adhan_jumoua_key), false);

        Prefs.setDefaultPrefBoolean(instance().getString(R.string.increase_volume_key), false);
        Prefs.setDefaultPrefBoolean(instance().getString(R.string.adhan_alarm_clock_mode_key), false);

        Prefs.setDefaultPrefBoolean(instance().getString(R.string.activate_alert_adhan_fajr_key), true);
        Prefs.setDefaultPrefBoolean(instance().getString(R.string.activate_alert_adhan_dohr_key), true);
        Prefs.setDefaultPrefBoolean(instance().getString(R.string.activate_alert_adhan_asr_key), true);
        Prefs.setDefaultPrefBoolean(instance().getString(R.string.activate_alert_adhan_maghrib_key), true);
        Prefs.setDefaultPrefBoolean(instance().getString(R.string.activate_alert_adhan_ishaa_key), true);
        Prefs.setDefaultPrefBoolean(instance().getString(R.string.activate_alert_adhan_jumoua_key), false);

        // Automatic method and automatic daylight detection default to on, while the manual
        // daylight flag and per-prayer time adjustment default to off.
        Prefs.setDefaultPrefBoolean(instance().getString(R.string.activate_key_method_auto), true);
        Prefs.setDefaultPrefBoolean(instance().getString(R.string.activate_key_daylight_auto), true);
        Prefs.setDefaultPrefBoolean(instance().getString(R.string.activate_key_daylight), false);
        Prefs.setDefaultPrefBoolean(instance().getString(R.string.time_adjust_prayer_activate), false);

        // Alert lead values are 5 for each daily prayer and 15 for Jumoua.
        Prefs.setDefaultPrefInt(instance().getString(R.string.activate_alert_time_adhan_fajr_key), 5);
        Prefs.setDefaultPrefInt(instance().getString(R.string.activate_alert_time_adhan_dohr_key), 5);
        Prefs.setDefaultPrefInt(instance().getString(R.string.activate_alert_time_adhan_asr_key), 5);
        Prefs.setDefaultPrefInt(instance().getString(R.string.activate_alert_time_adhan_maghrib_key), 5);
        Prefs.setDefaultPrefInt(instance().getString(R.string.activate_alert_time_adhan_ishaa_key), 5);
        Prefs.setDefaultPrefInt(instance().getString(R.string.activate_alert_time_adhan_jumoua_key), 15);

        Prefs.setDefaultPrefIntId(R.string.alert_sound_key, 2);
        Prefs.setDefaultPrefIntId(R.string.alert_vibrate_type_key, 1);
        Prefs.setDefaultPrefIntId(R.string.vibration_athan_type_key, 1);
        // Alert volume defaults to 7 for every prayer, while the adhan volume further down
        // defaults to 11.
        Prefs.setDefaultPrefIntId(R.string.activate_alert_volume_adhan_fajr_key, 7);
        Prefs.setDefaultPrefIntId(R.string.activate_alert_volume_adhan_dohr_key, 7);
        Prefs.setDefaultPrefIntId(R.string.activate_alert_volume_adhan_asr_key, 7);
        Prefs.setDefaultPrefIntId(R.string.activate_alert_volume_adhan_maghrib_key, 7);
        Prefs.setDefaultPrefIntId(R.string.activate_alert_volume_adhan_ishaa_key, 7);
        Prefs.setDefaultPrefIntId(R.string.activate_alert_volume_adhan_jumoua_key, 7);

        // Every per-prayer adjustment starts at 0, including shorok, which has no adhan switch of
        // its own in this method.
        Prefs.setDefaultPrefIntId(R.string.time_adjust_prayer_fajr, 0);
        Prefs.setDefaultPrefIntId(R.string.time_adjust_prayer_shorok, 0);
        Prefs.setDefaultPrefIntId(R.string.time_adjust_prayer_duhr, 0);
        Prefs.setDefaultPrefIntId(R.string.time_adjust_prayer_asr, 0);
        Prefs.setDefaultPrefIntId(R.string.time_adjust_prayer_maghrib, 0);
        Prefs.setDefaultPrefIntId(R.string.time_adjust_prayer_ichaa, 0);
        Prefs.setDefaultPrefIntId(R.string.time_adjust_prayer_jumoua, 0);

        // Alert type defaults to "sv" and adhan type to "av" for every prayer; the adkar alert
        // type near the end also uses "sv".
        Prefs.setDefaultPrefStringId(R.string.activate_alert_type_adhan_fajr_key, "sv");
        Prefs.setDefaultPrefStringId(R.string.activate_alert_type_adhan_dohr_key, "sv");
        Prefs.setDefaultPrefStringId(R.string.activate_alert_type_adhan_asr_key, "sv");
        Prefs.setDefaultPrefStringId(R.string.activate_alert_type_adhan_maghrib_key, "sv");
        Prefs.setDefaultPrefStringId(R.string.activate_alert_type_adhan_ishaa_key, "sv");
        Prefs.setDefaultPrefStringId(R.string.activate_alert_type_adhan_jumoua_key, "sv");

        Prefs.setDefaultPrefStringId(R.string.activate_type_adhan_fajr_key, "av");
        Prefs.setDefaultPrefStringId(R.string.activate_type_adhan_dohr_key, "av");
        Prefs.setDefaultPrefStringId(R.string.activate_type_adhan_asr_key, "av");
        Prefs.setDefaultPrefStringId(R.string.activate_type_adhan_maghrib_key, "av");
        Prefs.setDefaultPrefStringId(R.string.activate_type_adhan_ishaa_key, "av");
        Prefs.setDefaultPrefStringId(R.string.activate_type_adhan_jumoua_key, "av");

        Prefs.setDefaultPrefIntId(R.string.activate_volume_adhan_fajr_key, 11);
        Prefs.setDefaultPrefIntId(R.string.activate_volume_adhan_dohr_key, 11);
        Prefs.setDefaultPrefIntId(R.string.activate_volume_adhan_asr_key, 11);
        Prefs.setDefaultPrefIntId(R.string.activate_volume_adhan_maghrib_key, 11);
        Prefs.setDefaultPrefIntId(R.string.activate_volume_adhan_ishaa_key, 11);
        Prefs.setDefaultPrefIntId(R.string.activate_volume_adhan_jumoua_key, 11);

        // Silent mode with vibration defaults to on, while silent mode for each individual prayer
        // defaults to off.
        Prefs.setDefaultPrefBooleanId(R.string.silent_mode_with_vibration_key, true);
        Prefs.setDefaultPrefBooleanId(R.string.silent_mode_key_activate_fajr, false);
        Prefs.setDefaultPrefBooleanId(R.string.silent_mode_key_activate_dohr, false);
        Prefs.setDefaultPrefBooleanId(R.string.silent_mode_key_activate_asr, false);
        Prefs.setDefaultPrefBooleanId(R.string.silent_mode_key_activate_maghrib, false);
        Prefs.setDefaultPrefBooleanId(R.string.silent_mode_key_activate_ichaa, false);
        Prefs.setDefaultPrefBooleanId(R.string.silent_mode_key_activate_jumoua, false);

        // Silent-mode time and period both default to 10 for every prayer, Jumoua included.
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_time_fajr, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_time_dohr, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_time_asr, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_time_maghrib, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_time_ichaa, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_time_jumoua, 10);

        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_period_fajr, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_period_dohr, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_period_asr, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_period_maghrib, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_period_ichaa, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_period_jumoua, 10);

        // The hour and minute pairs give 5:00 for wake-up and 22:00 for sleeping; the morning and
        // evening values are 10 and 15.
        Prefs.setDefaultPrefIntId(R.string.adkars_key_wakeup_hour, 5);
        Prefs.setDefaultPrefIntId(R.string.adkars_key_wakeup_minute, 0);
        Prefs.setDefaultPrefIntId(R.string.adkars_key_sleeping_hour, 22);
        Prefs.setDefaultPrefIntId(R.string.adkars_key_sleeping_minute, 0);
        Prefs.setDefaultPrefIntId(R.string.adkars_key_morning_minute, 10);
        Prefs.setDefaultPrefIntId(R.string.adkars_key_evening_minute, 15);

        // Every adkar reminder switch, the master one included, defaults to on.
        Prefs.setDefaultPrefBooleanId(R.string.adkars_key_active, true);
        Prefs.setDefaultPrefBooleanId(R.string.adkars_key_active_wakeup, true);
        Prefs.setDefaultPrefBooleanId(R.string.adkars_key_active_morning, true);
        Prefs.setDefaultPrefBooleanId(R.string.adkars_key_active_evening, true);
        Prefs.setDefaultPrefBooleanId(R.string.adkars_key_active_sleeping, true);

        Prefs.setDefaultPrefStringId(R.string.activate_type_alert_adkar, "sv");

        Calendar cal = Calendar.getInstance();
        // This one timestamp is shared by adview_date_show and rate_show_time_key.
        // rate_later_time_key below takes a fresh reading a few moments later.
        long time = cal.getTimeInMillis();
        Prefs.setDefaultPrefLongId(R.string.adview_date_show, time);

        // Read from the device, so the stored timezone default follows the device's zone even
        // though the city name, coordinates and timezone name below are fixed values.
        TimeZone timeZone = TimeZone.getDefault();
        // The raw offset excludes daylight saving and is converted to hours with their fraction.
        // For example, 19800000 ms (+5:30) is stored as "5.5", and -12600000 ms (-3:30) as "-3.5".
        String timeZoneRaw = String.valueOf((timeZone.getRawOffset() / (3600 * 1000.0)));
        // Logs the hour value next to the raw offset and the DST saving in milliseconds; the DST
        // amount is only logged and never stored.
        Utils.logd((timeZoneRaw + " " + timeZone.getRawOffset() + " " + timeZone.getDSTSavings()));

        // Country, coordinates and altitude are all kept as strings; the city name starts as the
        // placeholder "...".
        Prefs.setDefaultPrefStringId(R.string.location_key_country_p, "4");
        Prefs.setDefaultPrefStringId(R.string.location_key_city_name, "...");
        Prefs.setDefaultPrefStringId(R.string.location_key_city_lat, "40.4288456224709");
        Prefs.setDefaultPrefStringId(R.string.location_key_city_lon, "-3.6924319775291");
        Prefs.setDefaultPrefStringId(R.string.location_key_city_alt, "683");
        Prefs.setDefaultPrefStringId(R.string.location_key_city_timezone, timeZoneRaw);
        Prefs.setDefaultPrefStringId(R.string.location_key_city_timezone_name, "Europe/Madrid");

        Prefs.setDefaultPrefBooleanId(R.string.location_key_active_update, false);
        // Automatic location update defaults to off, with an interval value of 60.
        Prefs.setDefaultPrefIntId(R.string.location_key_time_update, 60);

        // The angle setting defaults to "3", and the 24-hour time display defaults to on.
        Prefs.setDefaultPrefStringId(R.string.angle_ajust_prayer_key, "3");
        Prefs.setDefaultPrefBoolean(instance().getString(R.string.prayer_time_24_key), true);

        // The local number setting defaults to "fr", and its switch defaults to off.
        Prefs.setDefaultPrefStringId(R.string.local_number_key, "fr");
        Prefs.setDefaultPrefBoolean(instance().getString(R.string.is_local_number_key), false);

        // The GPS coordinates are kept apart from the city coordinates above and start at "0.0".
        Prefs.setDefaultPrefStringId(R.string.location_key_city_lat_gps, "0.0");
        Prefs.setDefaultPrefStringId(R.string.location_key_city_lon_gps, "0.0");

        Prefs.setDefaultPrefIntId(R.string.time_hijri_offset, 0);

        Prefs.setDefaultPrefIntId(R.string.sound_compass_mode, 0);

        // Rating starts in RateDialog.later_state. Because rate_later_time_key takes a new
        // reading, its stamp can be later than rate_show_time_key by however long the preceding
        // defaults took to write.
        Prefs.setDefaultPrefStringId(R.string.rate_state_key, RateDialog.later_state);
        Prefs.setDefaultPrefLongId(R.string.rate_later_time_key, Calendar.getInstance().getTimeInMillis());
        Prefs.setDefaultPrefLongId(R.string.rate_show_time_key, time);

    }

    /**
     * Keeps the handle in the static field and registers this application as the listener; this
     * class never unregisters it.
     */
    private void loadPrefs() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only perf_lang triggers a reaction, and calling equals on the literal returns false for
        // a null key.
        if ("perf_lang".equals(key)) {
            changeLang();
        }
    }

    /**
     * Reads perf_lang again through getLang instead of the changed preferences and makes it the
     * JVM default Locale. It then pushes a new Configuration holding that locale into the
     * application resources. When perf_lang is unset, getLang returns "" and new Locale("") gives
     * a locale whose language is empty.
     */
    public void changeLang() {
        String lang = getLang();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Static, so it reads through rootInstance and needs onCreate to have run; it returns "" when
     * perf_lang was never set.
     */
    public static String getLang() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(rootInstance);
        return preferences.getString("perf_lang", "");
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The framework calls this before onCreate, so the base context passes through
        // LocaleManager.setLocale before any resources load, and the context that comes back
        // becomes the base.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies LocaleManager.setLocale to this application again after the framework takes the
        // new configuration; its return value is discarded.
        LocaleManager.setLocale(this);
    }

    public static void refreshLang() {
    }

}
