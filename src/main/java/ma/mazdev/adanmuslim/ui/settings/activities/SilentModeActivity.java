/*
 * Lists the six prayer rows, each summarising whether silence is on and, if so, its delay and
 * length, and opens a dialog per row to edit them. ROWS, TITLES and Alarm's SILENT_ACTIVE,
 * SILENT_TIME and SILENT_PERIOD arrays share one index, so a row's position picks its title and
 * keys. The dialog's checkbox stores itself on each tap through PrefCheckable, while the two seek
 * bars are saved only on OK. After the dialog closes, refresh redraws the summaries, and if
 * silence is on without Do Not Disturb access, the access settings screen opens.
 */
package ma.mazdev.adanmuslim.ui.settings.activities;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.alarm.Alarm;
import ma.mazdev.adanmuslim.ui.views.PrefCheckable;
import ma.mazdev.adanmuslim.ui.views.SettingExpandable;
import ma.mazdev.adanmuslim.utils.Prefs;

/**
 * Per prayer, whether the phone goes silent after the athan, how many minutes after it and for
 * how long; and whether silent means vibrate.
 */
public class SilentModeActivity extends AlarmSettingActivity {

    /**
     * Must stay in the same order as TITLES and Alarm's silent key arrays; onPrayer finds a row's
     * index by searching this array for its view id.
     */
    static final int[] ROWS = {R.id.silent_fajr, R.id.silent_duhr, R.id.silent_asr, R.id.silent_maghrib,
            R.id.silent_ichaa, R.id.silent_jumoua};
    static final int[] TITLES = {R.string.fajr, R.string.dhuhr, R.string.asr, R.string.maghrib, R.string.ichaa,
            R.string.jumua_main};

    public SilentModeActivity() {
        super(R.layout.activity_silent_mode);
    }

    public void refresh() {
        for (int i = 0; i < ROWS.length; i++) {
            SettingExpandable row = findViewById(ROWS[i]);
            // Each row first shows the deactivated text, replaced by delay and length only when
            // silence is active for it.
            row.setActivateSummary(false);
            if (Prefs.getPrefBooleanId(Alarm.SILENT_ACTIVE[i])) {
                row.setSummary(getString(R.string.silent_summary, Prefs.getPrefIntId(Alarm.SILENT_TIME[i]),
                        Prefs.getPrefIntId(Alarm.SILENT_PERIOD[i])));
            }
        }
    }

    public void onPrayer(View view) {
        // Walks ROWS until the tapped view's id matches; that index selects the title and the
        // keys.
        int index = 0;
        while (ROWS[index] != view.getId()) index++;
        final int i = index;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_silent_mode);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(TITLES[i]);
        final PrefCheckable check = dialog.findViewById(R.id.checkactivate);
        // Setting the key loads the stored state into the box; each toggle then writes at once,
        // even if Cancel is pressed later.
        check.setKey(Prefs.getKeyId(Alarm.SILENT_ACTIVE[i]));
        // Delay runs from 0 to 60 minutes, length from 1 to 120.
        final SeekBar time = bar(dialog, R.id.seekBar_time, R.id.tv_time, 0, 60, Prefs.getPrefIntId(Alarm.SILENT_TIME[i]));
        final SeekBar period = bar(dialog, R.id.seekBar_period, R.id.tv_period, 1, 120, Prefs.getPrefIntId(Alarm.SILENT_PERIOD[i]));
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.OkButton) {
                    Prefs.setPrefIntId(Alarm.SILENT_TIME[i], time.getProgress());
                    // The length bar starts at 0, so 1 is added back: progress 29 stores 30
                    // minutes.
                    Prefs.setPrefIntId(Alarm.SILENT_PERIOD[i], period.getProgress() + 1);
                }
                dialog.dismiss();
                // Runs for Cancel too, since the checkbox may have changed the active flag.
                refresh();
                // Silencing the ringer needs Do Not Disturb access from Android 7 on.
                if (check.isChecked()
                        && !((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted()) {
                    startActivity(new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
                }
            }
        };
        dialog.findViewById(R.id.OkButton).setOnClickListener(close);
        dialog.findViewById(R.id.CancleButton).setOnClickListener(close);
        dialog.show();
    }

    private SeekBar bar(Dialog dialog, int id, int label, final int min, int max, int value) {
        final TextView tv = dialog.findViewById(label);
        SeekBar bar = dialog.findViewById(id);
        // SeekBar always starts at 0, so the range is shifted by min: for 1..120 the max is 119,
        // and a stored 30 sits at progress 29.
        bar.setMax(max - min);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Adds min back so the label shows real minutes.
                tv.setText(getString(R.string.athan_minutes, progress + min));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        bar.setProgress(value - min);
        // The label is also set directly, because setProgress does not notify the listener when
        // the progress is already that value, such as 0.
        tv.setText(getString(R.string.athan_minutes, value));
        return bar;
    }
}
