/*
 * Shows the computing method, the madhab and the angle rule as row summaries, and lets the user
 * change the method and madhab from single-choice lists. The automatic-method checkbox drives
 * onCheck, which calls Prefs.setAutoMethod, disables and greys the method and madhab rows while it
 * is on, and redraws the summaries. Methods are stored from 1 and madhabs from 0, both as strings,
 * so choose and refresh shift by the same offset to map a stored value to its array row.
 */
package ma.mazdev.adanmuslim.ui.settings.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.ui.dialogs.AdjustTimeDialog;
import ma.mazdev.adanmuslim.ui.dialogs.AngleDialog;
import ma.mazdev.adanmuslim.ui.views.PrefCheckable;
import ma.mazdev.adanmuslim.ui.views.SettingExpandable;
import ma.mazdev.adanmuslim.utils.Prefs;
import ma.mazdev.adanmuslim.utils.Settings;

/**
 * How the times are computed: the method (or the one of the country, activate_key_method_auto),
 * the madhab, the high-latitude rule and the minute adjustments.
 */
public class TimePrayerActivity extends ActivityLocale implements PrefCheckable.OnCheckedListen {
    private SettingExpandable expan_method, expan_madhab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_prayer);
        expan_method = findViewById(R.id.expan_method);
        expan_madhab = findViewById(R.id.expan_madhab);
        PrefCheckable auto = findViewById(R.id.prefcheck_method_auto);
        auto.setOnCheckedListen(this);
        // Applies the stored checkbox state once at start, so the rows open already enabled or
        // greyed.
        onCheck(auto.isChecked());
    }

    /**
     * With the automatic method on, method and madhab follow the country and cannot be chosen.
     */
    @Override
    public void onCheck(boolean isChecked) {
        // Runs before the redraw so the summaries reflect whatever setAutoMethod stores.
        Prefs.setAutoMethod();
        for (View row : new View[]{expan_method, expan_madhab}) {
            row.setClickable(!isChecked);
            row.setAlpha(isChecked ? 0.5f : 1f);
        }
        refresh();
    }

    private void refresh() {
        // Both values are parsed from strings; method counts from 1, so method 3 shows
        // method_names[2], while madhab 0 shows madhab_names[0].
        int method = Integer.parseInt(Prefs.getPrefString(Settings.PREF_PARAYER_SETTING_METHOD));
        int madhab = Integer.parseInt(Prefs.getPrefString(Settings.PREF_PARAYER_SETTING_MADHAB));
        expan_method.setSummary(getResources().getStringArray(R.array.method_names)[method - 1]);
        expan_madhab.setSummary(getResources().getStringArray(R.array.madhab_names)[madhab]);
        ((SettingExpandable) findViewById(R.id.expan_angle)).setSummary(getResources()
                .getStringArray(R.array.angle_title)[Prefs.getArrayId(R.array.angle_id, R.string.angle_ajust_prayer_key)]);
    }

    public void onMethod(View view) {
        choose(R.array.method_names, Settings.PREF_PARAYER_SETTING_METHOD, 1);
    }

    public void onMadhab(View view) {
        choose(R.array.madhab_names, Settings.PREF_PARAYER_SETTING_MADHAB, 0);
    }

    /**
     * Stores the chosen row as the value row + first under key.
     */
    private void choose(int names, final String key, final int first) {
        // Preselects the stored value minus first; which + first turns the tapped row back into a
        // value.
        new AlertDialog.Builder(this).setSingleChoiceItems(getResources().getStringArray(names),
                Integer.parseInt(Prefs.getPrefString(key)) - first, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Prefs.setPrefString(key, String.valueOf(which + first));
                        dialog.dismiss();
                        refresh();
                    }
                }).show();
    }

    public void onAngle(View view) {
        // AngleDialog is shown here, while AdjustTimeDialog below is only constructed.
        new AngleDialog(this).show();
    }

    public void onAdjustTime(View view) {
        new AdjustTimeDialog(this);
    }
}
