/*
 * Settings screen that keeps live previews of display options in sync with stored preferences. The
 * 24-hour and Arabic-numeral toggles each redraw their own summary text. The Arabic-numeral toggle
 * also writes the shared number-locale preference, which every preview formats with. onRefresh
 * rebuilds the previews that depend on that locale: today's hijri date (with its stored offset),
 * the time preview and the daylight summary. It runs on resume, after the numeral toggle, and is
 * handed to the hijri adjustment dialog as its refresh callback. The remaining click handlers open
 * dialogs or child settings screens.
 */
package ma.mazdev.adanmuslim.ui.settings.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import java.util.Calendar;
import java.util.Locale;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.RootApplication;
import ma.mazdev.adanmuslim.jislamic.hijri.HijriCalendar;
import ma.mazdev.adanmuslim.ui.dialogs.AdjustHijriDialog;
import ma.mazdev.adanmuslim.ui.dialogs.DayLightDialog;
import ma.mazdev.adanmuslim.ui.dialogs.LanguageDialog;
import ma.mazdev.adanmuslim.ui.interfaces.RefreshInterface;
import ma.mazdev.adanmuslim.ui.views.FontTextView;
import ma.mazdev.adanmuslim.ui.views.PrefCheckable;
import ma.mazdev.adanmuslim.ui.views.SettingExpandable;
import ma.mazdev.adanmuslim.utils.Prefs;

public class MainSettingActivity extends ActivityLocale implements  RefreshInterface,PrefCheckable.OnCheckedListen {

    private SettingExpandable expan_hijri;
    private SettingExpandable expan_daylight;
    private PrefCheckable prefcheck_24h;
    private PrefCheckable prefcheck_arabic_number;
    private FontTextView text_summary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RootApplication.refreshLang();
        setContentView(R.layout.activity_main_setting);


        expan_hijri     =findViewById(R.id.expan_hijri);
        expan_daylight  =findViewById(R.id.expan_daylight);
        prefcheck_24h   =findViewById(R.id.prefcheck_24h);

        // Must be assigned before setSummaryChecked runs on the next lines, because that method
        // writes straight into this view.
        text_summary    =prefcheck_24h.getSummaryView();

        prefcheck_24h.setOnCheckedListen(this);
        setSummaryChecked(prefcheck_24h.isChecked());

        prefcheck_arabic_number=findViewById(R.id.prefcheck_arabic_number);
        // Runs at startup as well as on toggle, so the stored number locale is rewritten from the
        // checkbox state. Its onRefresh call touches expan_hijri, expan_daylight and
        // prefcheck_24h, which is why all of them are looked up first.
        arabicNumberChecked(prefcheck_arabic_number.isChecked());

        prefcheck_arabic_number.setOnCheckedListen(new PrefCheckable.OnCheckedListen() {
            @Override
            public void onCheck(boolean isChecked) {
                arabicNumberChecked(isChecked);
            }
        });

    }

    public void setSummaryChecked(boolean isChecked) {
        if(isChecked) {
            // Shows 1 PM in 24-hour form: 13 and 0 through "%d:%02d" give "13:00". The digits come
            // from the stored number locale, "ar" or "fr".
            text_summary.setText(String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)),"%d:%02d", 13 , 0));

        } else {
            // Same hour in 12-hour form: 1 and 0 give "1:00 PM".
            text_summary.setText(String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)),"%d:%02d PM", 1 , 0));

        }
        // Right-aligns the preview when the language preference contains "ar", and left-aligns it
        // otherwise.
        if(Prefs.getPrefString("perf_lang").contains("ar"))
            text_summary.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else
            text_summary.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    public void arabicNumberChecked(boolean isChecked){

        // The stored "ar" or "fr" value becomes the Locale for every preview format on this
        // screen.
        if (isChecked)
            Prefs.setPrefStringId(R.string.local_number_key, "ar");
        else
            Prefs.setPrefStringId(R.string.local_number_key, "fr");

        // Builds the sample "0,1,2,3,..." in the chosen locale so the user sees which digits will
        // be used.
        String string=String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)),"%d,%d,%d,%d,...", 0 , 1, 2 ,3);
        prefcheck_arabic_number.getSummaryView().setText(string);
        if(Prefs.getPrefString("perf_lang").contains("ar"))
            prefcheck_arabic_number.getSummaryView().setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else
            prefcheck_arabic_number.getSummaryView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // Redraws the hijri date and time previews so they pick up the new digits.
        onRefresh();
    }

    @Override
    public void onCheck(boolean isChecked) {
        setSummaryChecked(isChecked);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Recomputes the previews each time the screen returns, so changes made in child screens
        // or dialogs are shown.
        onRefresh();
    }

    public void onLanguage(View view) {
        LanguageDialog languageDialog =new LanguageDialog(this);
        languageDialog.show();
    }

    public void onAdjustHijri(View view) {
        AdjustHijriDialog adjustHijriDialog=new AdjustHijriDialog(this);
        adjustHijriDialog.setRefreshInterface(this);
    }

    public void onDaylight(View view) {
        new DayLightDialog(this);
    }

    public void onLocation(View view) {
        startActivity(new Intent(this, LocationActivity.class));
    }

    public void onPrayerTimeSetting(View view) {
        startActivity(new Intent(this, TimePrayerActivity.class));
    }

    public void onActivateAdhan(View view) {
            startActivity(new Intent(this, ActivateAdhanActivity.class));
    }
    public void onAdkarsSettings(View view) {
        startActivity(new Intent(this, AdkarsSettingActivity.class));
    }

    public void onActivateAlert(View view) {
        startActivity(new Intent(this, ActivateAlertAdhanActivity.class));
    }

    public void onSilentMode(View view) {
        startActivity(new Intent(this, SilentModeActivity.class));
    }


    @Override
    public void onRefresh() {
        // This stored offset is passed to HijriCalendar to shift the computed date.
        int adjustHijri= Prefs.getPrefIntId(R.string.time_hijri_offset);

        Calendar myCal=Calendar.getInstance();
        HijriCalendar mHijriCalendar=new HijriCalendar(myCal, adjustHijri);
        String[] hijri_months =getResources().getStringArray(R.array.hijri_months);
        String year=String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)),"%d", mHijriCalendar.get(Calendar.YEAR));

        // The MONTH value is used directly as an index, so the hijri_months array needs an entry,
        // in order, for every month value the calendar returns.
        String month=hijri_months[mHijriCalendar.get(Calendar.MONTH)];

        // The day is zero-padded: day 5 gives "05", then the month name and year, for example "05
        // <month> <year>".
        String date = String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)),"%02d", mHijriCalendar.get(Calendar.DAY_OF_MONTH)) + " "+month+" "+year;

        expan_hijri.setSummary(date);
        // Also redraws the 24-hour preview, since the number locale may have changed.
        setSummaryChecked(prefcheck_24h.isChecked());

        boolean is_daylight=Prefs.getPrefBooleanId(R.string.activate_key_daylight_auto);
        expan_daylight.setActivateSummary(is_daylight);

    }
}
