/*
 * Settings screen for the athan of each prayer. On every resume it reads six boolean enable
 * preferences and shows each one as the summary of its row. Each prayer handler opens
 * ActivateAdhanDialog with that prayer's title and preference key ids. Other handlers open the
 * shared sound and vibration-type dialogs or call Alarm.updateAll. The alarm clock row is hidden
 * on systems older than Lollipop.
 */
package ma.mazdev.adanmuslim.ui.settings.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.RootApplication;
import ma.mazdev.adanmuslim.alarm.Alarm;
import ma.mazdev.adanmuslim.ui.dialogs.ActivateAdhanDialog;
import ma.mazdev.adanmuslim.ui.dialogs.SoundAthanDialog;
import ma.mazdev.adanmuslim.ui.dialogs.VibrateAthanDialog;
import ma.mazdev.adanmuslim.ui.views.PrefCheckable;
import ma.mazdev.adanmuslim.ui.views.SettingExpandable;
import ma.mazdev.adanmuslim.utils.Prefs;

public class ActivateAdhanActivity extends ActivityLocale {

    SettingExpandable exp_vibration_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, ahead of any string lookups made while inflating the layout.
        RootApplication.refreshLang();
        setContentView(R.layout.activity_activate_adhan);

        exp_vibration_type = findViewById(R.id.exp_vibration_type);

        PrefCheckable pc_alarm_clock = findViewById(R.id.alarm_clock);
        // LOLLIPOP is API 21. Below it the row is set to GONE, so it is hidden and takes no space
        // in the layout.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            pc_alarm_clock.setVisibility(View.GONE);
        }
    }


    /**
     * Ignores the clicked View and passes this activity to Alarm.updateAll.
     */
    public void onAlarmClock(View view) {
        Alarm.updateAll(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Summaries are rebuilt on every resume, so changes saved while another activity was in
        // front show when the user returns to this one.
        refresh();
    }

    public void onSoundAlhan(View view) {
        new SoundAthanDialog(this);
    }

    public void onVibrateType(View view) {
        // The dialog shows itself in its constructor, so no reference needs to be kept.
        new VibrateAthanDialog(this);
    }

    /**
     * Each block pairs one enable key with one row id. The ids must exist in
     * activity_activate_adhan; otherwise findViewById returns null and setActivateSummary throws.
     * Rows are looked up again on each call rather than cached.
     */
    public void refresh() {

        //fajr
        boolean activate_fajr= Prefs.getPrefBooleanId(R.string.activate_adhan_fajr_key);
        SettingExpandable exp_fajr = findViewById(R.id.athan_fajr);
        exp_fajr.setActivateSummary(activate_fajr);

        //dohr
        boolean activate_dohr= Prefs.getPrefBooleanId(R.string.activate_adhan_dohr_key);
        SettingExpandable exp_dohr = findViewById(R.id.athan_duhr);
        exp_dohr.setActivateSummary(activate_dohr);

        //asr
        boolean activate_asr= Prefs.getPrefBooleanId(R.string.activate_adhan_asr_key);
        SettingExpandable exp_asr = findViewById(R.id.athan_asr);
        exp_asr.setActivateSummary(activate_asr);

        //maghrib
        boolean activate_maghrib= Prefs.getPrefBooleanId(R.string.activate_adhan_maghrib_key);
        SettingExpandable exp_maghrib = findViewById(R.id.athan_maghrib);
        exp_maghrib.setActivateSummary(activate_maghrib);

        //ichaa
        boolean activate_ichaa= Prefs.getPrefBooleanId(R.string.activate_adhan_ishaa_key);
        SettingExpandable exp_ichaa = findViewById(R.id.athan_ichaa);
        exp_ichaa.setActivateSummary(activate_ichaa);

        //jumoua
        boolean activate_jumoua= Prefs.getPrefBooleanId(R.string.activate_adhan_jumoua_key);
        SettingExpandable exp_jumoua = findViewById(R.id.athan_jumoua);
        exp_jumoua.setActivateSummary(activate_jumoua);

    }


    /**
     * Arguments in order: title string, enable key, type key, volume key, sound position key,
     * sound path key, sound source key. Every prayer handler below passes these same seven in the
     * same order, so adding a prayer needs all seven ids.
     */
    public void onFajr(View view) {
        new ActivateAdhanDialog(this,
                R.string.dialog_title_adhan_fajr,
                R.string.activate_adhan_fajr_key,
                R.string.activate_type_adhan_fajr_key,
                R.string.activate_volume_adhan_fajr_key,
                R.string.athan_sound_position_key_fajr,
                R.string.athan_sound_path_key_fajr,
                R.string.athan_sound_source_key_fajr);
    }

    public void onDuhr(View view) {
        new ActivateAdhanDialog(this,
                R.string.dialog_title_adhan_dohr,
                R.string.activate_adhan_dohr_key,
                R.string.activate_type_adhan_dohr_key,
                R.string.activate_volume_adhan_dohr_key,
                R.string.athan_sound_position_key_dohr,
                R.string.athan_sound_path_key_dohr,
                R.string.athan_sound_source_key_dohr);
    }

    /**
     * The sound keys for Asr, Maghrib, Isha and Jomooa use a capitalised suffix while the other
     * keys do not. The ids must be copied exactly rather than derived from the prayer name.
     */
    public void onAsr(View view) {
        new ActivateAdhanDialog(this,
                R.string.dialog_title_adhan_asr,
                R.string.activate_adhan_asr_key,
                R.string.activate_type_adhan_asr_key,
                R.string.activate_volume_adhan_asr_key,
                R.string.athan_sound_position_key_Asr,
                R.string.athan_sound_path_key_Asr,
                R.string.athan_sound_source_key_Asr);
    }

    public void onMaghrib(View view) {
        new ActivateAdhanDialog(this,
                R.string.dialog_title_adhan_maghrib,
                R.string.activate_adhan_maghrib_key,
                R.string.activate_type_adhan_maghrib_key,
                R.string.activate_volume_adhan_maghrib_key,
                R.string.athan_sound_position_key_Maghrib,
                R.string.athan_sound_path_key_Maghrib,
                R.string.athan_sound_source_key_Maghrib);
    }

    public void onIchaa(View view) {
        new ActivateAdhanDialog(this,
                R.string.dialog_title_adhan_ichaa,
                R.string.activate_adhan_ishaa_key,
                R.string.activate_type_adhan_ishaa_key,
                R.string.activate_volume_adhan_ishaa_key,
                R.string.athan_sound_position_key_Isha,
                R.string.athan_sound_path_key_Isha,
                R.string.athan_sound_source_key_Isha);
    }

    /**
     * Uses its own set of keys, separate from the dohr ones, so its settings are stored
     * independently of onDuhr's.
     */
    public void onJumoua(View view) {
        new ActivateAdhanDialog(this,
                R.string.dialog_title_adhan_jumoua,
                R.string.activate_adhan_jumoua_key,
                R.string.activate_type_adhan_jumoua_key,
                R.string.activate_volume_adhan_jumoua_key,
                R.string.athan_sound_position_key_Jomooa,
                R.string.athan_sound_path_key_Jomooa,
                R.string.athan_sound_source_key_Jomooa);
    }
}
