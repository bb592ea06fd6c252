/*
 * Shows and edits the adhkar reminder settings through three kinds of picker. A 24-hour
 * TimePickerDialog sets the wake-up and sleeping times, a 0–120 NumberPicker sets the morning and
 * evening minutes, and a single-choice list sets the alert type. Each picker reads its start value
 * from Prefs and, on confirm, writes under the same keys and calls refresh, which rebuilds the row
 * summaries from Prefs. The public on… methods take a View as layout click handlers do, and
 * AlarmSettingActivity also calls refresh on resume.
 */
package ma.mazdev.adanmuslim.ui.settings.activities;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.util.Locale;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.ui.views.SettingExpandable;
import ma.mazdev.adanmuslim.utils.Prefs;

/**
 * The adhkar reminders: on or off overall and for waking, morning, evening and sleeping, their
 * times, and how the reminder alerts (activate_type_alert_adkar).
 */
public class AdkarsSettingActivity extends AlarmSettingActivity {

    public AdkarsSettingActivity() {
        // Hands the layout to AlarmSettingActivity, which sets it as the content view in onCreate.
        super(R.layout.activity_adkars_setting);
    }

    /**
     * Rebuilds each summary from the stored values; it runs after every save, so a row shows its
     * new value at once.
     */
    public void refresh() {
        time(R.id.adkar_wakeup_time, R.string.adkars_key_wakeup_hour, R.string.adkars_key_wakeup_minute);
        time(R.id.adkar_sleeping_time, R.string.adkars_key_sleeping_hour, R.string.adkars_key_sleeping_minute);
        ((SettingExpandable) findViewById(R.id.adkar_morning_minute)).setSummary(
                getString(R.string.athan_minutes, Prefs.getPrefIntId(R.string.adkars_key_morning_minute)));
        ((SettingExpandable) findViewById(R.id.adkar_evening_minute)).setSummary(
                getString(R.string.athan_minutes, Prefs.getPrefIntId(R.string.adkars_key_evening_minute)));
        ((SettingExpandable) findViewById(R.id.adkar_alert_type)).setSummary(
                Prefs.getArrayValueId(R.array.alert_type, R.array.alert_type_short, Prefs.getKeyId(R.string.activate_type_alert_adkar)));
    }

    /**
     * Formats hour and minute as zero-padded HH:mm (6 and 5 give 06:05), with digits formatted for
     * the locale named by local_number_key.
     */
    private void time(int row, int hour, int minute) {
        ((SettingExpandable) findViewById(row)).setSummary(String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)),
                "%02d:%02d", Prefs.getPrefIntId(hour), Prefs.getPrefIntId(minute)));
    }

    public void onWakeupTime(View view) {
        pickTime(R.string.adkars_key_wakeup_hour, R.string.adkars_key_wakeup_minute);
    }

    public void onSleepingTime(View view) {
        pickTime(R.string.adkars_key_sleeping_hour, R.string.adkars_key_sleeping_minute);
    }

    public void onMorningMinute(View view) {
        pickMinutes(R.string.adkar_morning_minute, R.string.adkars_key_morning_minute);
    }

    public void onEveningMinute(View view) {
        pickMinutes(R.string.adkar_evening_minute, R.string.adkars_key_evening_minute);
    }

    public void onAlertType(View view) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.adkar_alert_type)
                .setSingleChoiceItems(R.array.alert_type, Prefs.getArrayId(R.array.alert_type_short, R.string.activate_type_alert_adkar),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stores the short code at the chosen index of alert_type_short,
                                // because alert_type and alert_type_short are matched by position.
                                Prefs.setPrefStringId(R.string.activate_type_alert_adkar, Prefs.getArrayItem(R.array.alert_type_short, which));
                                dialog.dismiss();
                                refresh();
                            }
                        })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void pickTime(final int hour, final int minute) {
        // Opens in 24-hour mode on the stored hour and minute; both are saved only when a time is
        // set.
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int h, int m) {
                Prefs.setPrefIntId(hour, h);
                Prefs.setPrefIntId(minute, m);
                refresh();
            }
        }, Prefs.getPrefIntId(hour), Prefs.getPrefIntId(minute), true).show();
    }

    private void pickMinutes(int title, final int key) {
        final NumberPicker picker = new NumberPicker(this);
        // Offers 0 to 120 minutes, starting on the stored value.
        picker.setMinValue(0);
        picker.setMaxValue(120);
        picker.setValue(Prefs.getPrefIntId(key));
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(picker)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK saves; Cancel leaves the stored minutes unchanged.
                        Prefs.setPrefIntId(key, picker.getValue());
                        refresh();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
