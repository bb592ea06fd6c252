/*
 * Checks the Prayers facade, which reads the stored place and settings itself instead of taking
 * coordinates. One test has it compute Casablanca's times and pins two of them to known values.
 * The other stores a place that has a timetable row in the database and expects each of the six
 * times to match that row.
 */
package ma.mazdev.adanmuslim.prayers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.RootApplication;
import ma.mazdev.adanmuslim.TestSupport;
import ma.mazdev.adanmuslim.utils.Prefs;

import static ma.mazdev.adanmuslim.prayers.PrayersCalcTest.minutes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrayersTest {

    @Test
    public void casablancaIsComputedWithMoroccosMethodInSummerTime() {
        TestSupport.storeCasablanca();
        Prayers p = new Prayers(new GregorianCalendar(2024, Calendar.JUNE, 21));
        // Order of the day, so the loop can check that each time is strictly later than the one
        // before it.
        Heure[] times = {p.Fajr(), p.Shurok(), p.Duhr(), p.Asr(), p.Maghrib(), p.Ichaa()};
        for (int i = 1; i < times.length; i++) {
            assertTrue(minutes(times[i - 1]) < minutes(times[i]));
        }
        // sun at its highest at 12:32 UTC, shown in UTC+1 with the method's 5 minutes
        assertEquals(13 * 60 + 37, minutes(p.Duhr()), 1);
        assertEquals(20 * 60 + 48, minutes(p.Maghrib()), 1);
    }

    @Test
    public void londonShowsItsStoredTimetableRow() {
        TestSupport.storePlace("58153", "London", "77", "United Kingdom", 20, 51.5074, -0.1278, 11, 0, "Europe/London");
        // Both daylight settings are turned off, so the stored December times are compared without
        // an hour added.
        Prefs.setPrefBooleanId(R.string.activate_key_daylight_auto, false);
        Prefs.setPrefBooleanId(R.string.activate_key_daylight, false);
        Prayers p = new Prayers(new GregorianCalendar(2024, Calendar.DECEMBER, 21));
        // Month 12 and day 21 match the date given to Prayers; the first matching row is used.
        Map<String, String> row = RootApplication.DB.getPrayerTimes("58153", 12, 21).get(0);
        // compar compares a time with the row's text for the same prayer.
        assertTrue(p.Fajr().compar(row.get("fajr")));
        assertTrue(p.Shurok().compar(row.get("sunrise")));
        assertTrue(p.Duhr().compar(row.get("dhuhr")));
        assertTrue(p.Asr().compar(row.get("asr")));
        assertTrue(p.Maghrib().compar(row.get("maghrib")));
        assertTrue(p.Ichaa().compar(row.get("isha")));
        // Pins the row itself to a known value, so the check cannot pass against an empty or wrong
        // row.
        assertEquals("15:55", row.get("maghrib"));
    }
}
