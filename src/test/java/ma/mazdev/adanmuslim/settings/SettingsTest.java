/*
 * Drives the settings screens and checks that each choice reaches the stored preferences and the
 * times or dates shown on the main screen. Casablanca is stored before each test, so the main
 * screen and Prayers have a place to work from. Most checks compare minutes of day before and
 * after a change. Some tests build a new MainActivity or Prayers after each change to read the
 * updated result.
 */
package ma.mazdev.adanmuslim.settings;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import ma.mazdev.adanmuslim.MainActivity;
import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.TestSupport;
import ma.mazdev.adanmuslim.jislamic.hijri.HijriCalendar;
import ma.mazdev.adanmuslim.prayers.Heure;
import ma.mazdev.adanmuslim.prayers.Prayers;
import ma.mazdev.adanmuslim.ui.settings.activities.MainSettingActivity;
import ma.mazdev.adanmuslim.ui.settings.activities.TimePrayerActivity;
import ma.mazdev.adanmuslim.ui.views.PrefCheckable;
import ma.mazdev.adanmuslim.utils.Prefs;
import ma.mazdev.adanmuslim.utils.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screens and the times and dates they change. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        // Each test starts from a stored Casablanca location.
        TestSupport.storeCasablanca();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int minutes(Heure h) {
        return h.getHeure() * 60 + h.getMinute();
    }

    @Test
    public void choosingArabicRestartsTheScreenInArabic() {
        MainSettingActivity activity = Robolectric.setupActivity(MainSettingActivity.class);
        activity.onLanguage(null);
        // Item 1 of the language list is Arabic.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(1);
        assertTrue(activity.isFinishing());
        // Choosing a language finishes the screen and starts it again; building the restart intent
        // shows the Arabic title.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        MainSettingActivity arabic = Robolectric.buildActivity(MainSettingActivity.class, restart).setup().get();
        assertEquals("اللغة", text(arabic.getWindow().getDecorView(), R.id.row_title));
    }

    @Test
    public void hijriOffsetMovesTheDateOnBothScreens() {
        MainSettingActivity activity = Robolectric.setupActivity(MainSettingActivity.class);
        activity.onAdjustHijri(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar_hijri)).setProgress(4);
        dialog.findViewById(R.id.OkButton).performClick();
        assertEquals(1, Prefs.getPrefIntId(R.string.time_hijri_offset));

        // The expected day comes from HijriCalendar with offset 1, padded to two digits.
        String day = String.format("%02d", new HijriCalendar(Calendar.getInstance(), 1).get(Calendar.DAY_OF_MONTH));
        // The summary starts with the day, followed by a space.
        assertTrue(text(activity.findViewById(R.id.expan_hijri), R.id.row_summary).startsWith(day + " "));
        assertEquals(day, text(Robolectric.setupActivity(MainActivity.class).getWindow().getDecorView(), R.id.tv_date_hijri_1));
    }

    private static int fajrOnMainScreen() {
        // Splits the shown "H:MM" text into hours and minutes and returns minutes since midnight.
        String[] time = text(Robolectric.setupActivity(MainActivity.class).getWindow().getDecorView(), R.id.tv_time_fajr).split(":");
        return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
    }

    @Test
    public void manualSummerTimeMovesFajrByAnHour() {
        Robolectric.setupActivity(MainSettingActivity.class).findViewById(R.id.expan_daylight).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        PrefCheckable summer = (PrefCheckable) dialog.findViewById(R.id.prefcheck_daylight);
        // While automatic summer time is on, the manual box cannot be clicked.
        assertFalse(summer.isClickable());
        // Turning automatic mode off leaves the box checked.
        dialog.findViewById(R.id.prefcheck_auto).performClick();
        assertTrue(summer.isChecked());
        int fajr = fajrOnMainScreen();
        summer.performClick();
        // Unchecking summer time moves Fajr an hour earlier on the main screen; checking it again
        // restores the first value.
        assertEquals(fajr - 60, fajrOnMainScreen());
        summer.performClick();
        assertEquals(fajr, fajrOnMainScreen());
    }

    @Test
    public void turning24HourOffShowsPmTimes() {
        MainSettingActivity activity = Robolectric.setupActivity(MainSettingActivity.class);
        PrefCheckable check = (PrefCheckable) activity.findViewById(R.id.prefcheck_24h);
        // The summary shows a sample time, 13:00 in 24-hour form and 1:00 PM in 12-hour form.
        assertEquals("13:00", check.getSummaryView().getText().toString());
        check.performClick();
        assertFalse(Prefs.getPrefBooleanId(R.string.prayer_time_24_key));
        assertEquals("1:00 PM", check.getSummaryView().getText().toString());
        assertTrue(text(Robolectric.setupActivity(MainActivity.class).getWindow().getDecorView(),
                R.id.tv_time_maghrib).matches("[1-9]:\\d\\d"));
    }

    @Test
    public void digitsSwitchChangesTheSummaryDigits() {
        MainSettingActivity activity = Robolectric.setupActivity(MainSettingActivity.class);
        PrefCheckable check = (PrefCheckable) activity.findViewById(R.id.prefcheck_arabic_number);
        assertEquals("0,1,2,3,...", check.getSummaryView().getText().toString());
        check.performClick();
        assertEquals("ar", Prefs.getPrefStringId(R.string.local_number_key));
        // With the "ar" setting, the summary uses Arabic-Indic digits.
        assertEquals("٠,١,٢,٣,...", check.getSummaryView().getText().toString());
    }

    @Test
    public void methodMadhabAndHighLatitudeRuleMoveTheTimes() {
        // latitude 62 of the hemisphere in summer, where the high-latitude rule counts
        int month = Calendar.getInstance().get(Calendar.MONTH);
        // Chooses the hemisphere having summer in the current month: north from April to
        // September, south otherwise, so the high-latitude rule matters for Fajr.
        double lat = month >= Calendar.APRIL && month <= Calendar.SEPTEMBER ? 62 : -62;
        TestSupport.storePlace("9", "Test", "150", "Norway", 4, lat, 0, 0, 0, "UTC");
        TimePrayerActivity activity = Robolectric.setupActivity(TimePrayerActivity.class);
        // Turns off automatic method choice, so the method picked below is used.
        activity.findViewById(R.id.prefcheck_method_auto).performClick();
        Prayers before = new Prayers();

        activity.onMethod(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Item 1 of the method list is stored as "2".
        assertEquals("2", Prefs.getPrefString(Settings.PREF_PARAYER_SETTING_METHOD));
        Prayers method = new Prayers();
        assertNotEquals(minutes(before.Fajr()), minutes(method.Fajr()));

        activity.onMadhab(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Item 1 of the madhab list gives a later Asr than the one computed before.
        assertTrue(minutes(new Prayers().Asr()) > minutes(method.Asr()));

        activity.onAngle(null);
        // Item 2 of the rule list is stored as "2".
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(2);
        assertEquals("2", Prefs.getPrefStringId(R.string.angle_ajust_prayer_key));
        // Compared with the method run, because the madhab change does not move Fajr.
        assertNotEquals(minutes(method.Fajr()), minutes(new Prayers().Fajr()));
    }

    @Test
    public void fajrAdjustmentMovesFajrAndCancelKeepsTheOld() {
        TimePrayerActivity activity = Robolectric.setupActivity(TimePrayerActivity.class);
        int fajr = minutes(new Prayers().Fajr());
        activity.onAdjustTime(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Adjustment is switched on before the slider is moved.
        dialog.findViewById(R.id.checkactivate_adjust_time).performClick();
        ((SeekBar) dialog.findViewById(R.id.seekBar_fajr)).setProgress(15);
        // Cancel keeps the old Fajr even though the slider was moved.
        dialog.findViewById(R.id.CancleButton).performClick();
        assertEquals(fajr, minutes(new Prayers().Fajr()));

        activity.onAdjustTime(null);
        // The box is not ticked again on this opening, so this step relies on the earlier tick
        // still holding.
        dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar_fajr)).setProgress(15);
        dialog.findViewById(R.id.OkButton).performClick();
        // Progress 15 confirmed with OK moves Fajr 5 minutes later.
        assertEquals(fajr + 5, minutes(new Prayers().Fajr()));
    }
}
