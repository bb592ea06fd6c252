/*
 * Settings screen for per-prayer athan alerts, built like ActivateAdhanActivity but with alert
 * preference keys. On each resume, refresh reads six alert enable booleans and writes them as row
 * summaries. Each prayer handler opens AlertAdhanDialog with that prayer's title and four key ids.
 * Two more handlers open the alert sound dialog and the vibration-type dialog, which take only the
 * activity and no key ids.
 */
package ma.mazdev.adanmuslim.ui.settings.activities;

import android.os.Bundle;
import android.view.View;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.RootApplication;
import ma.mazdev.adanmuslim.ui.dialogs.AlertAdhanDialog;
import ma.mazdev.adanmuslim.ui.dialogs.SoundAlertDialog;
import ma.mazdev.adanmuslim.ui.dialogs.VibrateAlertDialog;
import ma.mazdev.adanmuslim.ui.views.SettingExpandable;
import ma.mazdev.adanmuslim.utils.Prefs;

public class ActivateAlertAdhanActivity extends ActivityLocale {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so it precedes any string lookups made while inflating the
        // layout.
        RootApplication.refreshLang();
        setContentView(R.layout.activity_activate_alert_adhan);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume keeps the summaries in line with preferences changed while
        // another activity was in front.
        refresh();
    }

    /**
     * Argument order: title, enable key, type key, volume key, time key. That is five in all, with
     * a time key where ActivateAdhanDialog takes three sound keys. Each handler below keeps this
     * order.
     */
    public void onFajr(View view) {
        new AlertAdhanDialog(this,
                R.string.dialog_title_alert_adhan_fajr,
                R.string.activate_alert_adhan_fajr_key,
                R.string.activate_alert_type_adhan_fajr_key,
                R.string.activate_alert_volume_adhan_fajr_key,
                R.string.activate_alert_time_adhan_fajr_key
        );
    }

    public void onDuhr(View view) {
        new AlertAdhanDialog(this,
                R.string.dialog_title_alert_adhan_dohr,
                R.string.activate_alert_adhan_dohr_key,
                R.string.activate_alert_type_adhan_dohr_key,
                R.string.activate_alert_volume_adhan_dohr_key,
                R.string.activate_alert_time_adhan_dohr_key
        );
    }

    public void onAsr(View view) {
        new AlertAdhanDialog(this,
                R.string.dialog_title_alert_adhan_asr,
                R.string.activate_alert_adhan_asr_key,
                R.string.activate_alert_type_adhan_asr_key,
                R.string.activate_alert_volume_adhan_asr_key,
                R.string.activate_alert_time_adhan_asr_key
        );
    }

    public void onMaghrib(View view) {
        new AlertAdhanDialog(this,
                R.string.dialog_title_alert_adhan_maghrib,
                R.string.activate_alert_adhan_maghrib_key,
                R.string.activate_alert_type_adhan_maghrib_key,
                R.string.activate_alert_volume_adhan_maghrib_key,
                R.string.activate_alert_time_adhan_maghrib_key
        );
    }

    /**
     * The keys are spelled ishaa while the title and row use ichaa; both are used as they stand,
     * so match them exactly.
     */
    public void onIchaa(View view) {
        new AlertAdhanDialog(this,
                R.string.dialog_title_alert_adhan_ichaa,
                R.string.activate_alert_adhan_ishaa_key,
                R.string.activate_alert_type_adhan_ishaa_key,
                R.string.activate_alert_volume_adhan_ishaa_key,
                R.string.activate_alert_time_adhan_ishaa_key
        );
    }

    public void onJumoua(View view) {
        new AlertAdhanDialog(this,
                R.string.dialog_title_alert_adhan_jumoua,
                R.string.activate_alert_adhan_jumoua_key,
                R.string.activate_alert_type_adhan_jumoua_key,
                R.string.activate_alert_volume_adhan_jumoua_key,
                R.string.activate_alert_time_adhan_jumoua_key
        );
    }

    /**
     * Each block pairs one alert enable key with one row id. The ids must exist in
     * activity_activate_alert_adhan, or findViewById returns null and setActivateSummary throws.
     */
    public void refresh() {

        //fajr
        boolean activate_fajr= Prefs.getPrefBooleanId(R.string.activate_alert_adhan_fajr_key);
        SettingExpandable exp_fajr = findViewById(R.id.alert_fajr);
        exp_fajr.setActivateSummary(activate_fajr);

        //dohr
        boolean activate_dohr= Prefs.getPrefBooleanId(R.string.activate_alert_adhan_dohr_key);
        SettingExpandable exp_dohr = findViewById(R.id.alert_duhr);
        exp_dohr.setActivateSummary(activate_dohr);

        //asr
        boolean activate_asr= Prefs.getPrefBooleanId(R.string.activate_alert_adhan_asr_key);
        SettingExpandable exp_asr = findViewById(R.id.alert_asr);
        exp_asr.setActivateSummary(activate_asr);

        //maghrib
        boolean activate_maghrib= Prefs.getPrefBooleanId(R.string.activate_alert_adhan_maghrib_key);
        SettingExpandable exp_maghrib = findViewById(R.id.alert_maghrib);
        exp_maghrib.setActivateSummary(activate_maghrib);

        //ichaa
        boolean activate_ichaa= Prefs.getPrefBooleanId(R.string.activate_alert_adhan_ishaa_key);
        SettingExpandable exp_ichaa = findViewById(R.id.alert_ichaa);
        exp_ichaa.setActivateSummary(activate_ichaa);

        //jumoua
        boolean activate_jumoua= Prefs.getPrefBooleanId(R.string.activate_alert_adhan_jumoua_key);
        SettingExpandable exp_jumoua = findViewById(R.id.alert_jumoua);
        exp_jumoua.setActivateSummary(activate_jumoua);
    }

    /**
     * Takes only the activity, so the choice made there is not tied to any single prayer's keys.
     */
    public void onSoundAlert(View view) {
        new SoundAlertDialog(this);
    }

    public void onVibrateType(View view) {
        new VibrateAlertDialog(this);
    }
}
