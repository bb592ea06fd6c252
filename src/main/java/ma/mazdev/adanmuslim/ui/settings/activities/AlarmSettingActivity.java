package ma.mazdev.adanmuslim.ui.settings.activities;

import android.os.Bundle;

import ma.mazdev.adanmuslim.RootApplication;
import ma.mazdev.adanmuslim.alarm.Alarm;

/**
 * A settings screen whose rows show what is stored: refreshed on resume; leaving it sets the
 * alarms again.
 */
public abstract class AlarmSettingActivity extends ActivityLocale {

    /**
     * Set by each subclass and inflated in onCreate.
     */
    private final int layout;

    AlarmSettingActivity(int layout) {
        this.layout = layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RootApplication.refreshLang();
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows show what is stored each time the screen comes back.
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Alarms are set again on every pause, whatever changed here.
        Alarm.updateAll(this);
    }

    public abstract void refresh();
}
