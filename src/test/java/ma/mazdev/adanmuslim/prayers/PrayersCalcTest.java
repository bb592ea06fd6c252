/*
 * Checks PrayersCalc directly: each test builds a calculator from a parameter array and a
 * seven-entry offset array, computes one date's times for fixed coordinates, and compares the
 * minutes of day between runs. The returned list is read by index: 0 Fajr, 1 sunrise, 3 Asr, 4
 * sunset, 5 Maghrib and 6 Isha. The high-latitude test also writes the shared preference that
 * PrayersCalc reads, so it sets that key back before its last check.
 */
package ma.mazdev.adanmuslim.prayers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.utils.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrayersCalcTest {
    /**
     * A fourth entry of 0 makes the fifth entry, 17, an Isha angle below the horizon; the Isha
     * test shows that a fourth entry of 1 makes the fifth entry a count of minutes instead.
     */
    private static final double[] MWL = {18, 1, 0, 0, 17};
    /**
     * All seven entries are zero, so no computed time is shifted.
     */
    private static final double[] NO_OFFSETS = new double[7];
    private final Calendar june21 = new GregorianCalendar(2024, Calendar.JUNE, 21);

    /**
     * Minutes since midnight, so two times can be compared or subtracted; 13:37 gives 817.
     */
    static int minutes(Heure h) {
        return h.getHeure() * 60 + h.getMinute();
    }

    /**
     * Casablanca's coordinates on the fixed June date, shared by most tests so that only the
     * calculator settings change between runs.
     */
    private ArrayList<Heure> casablanca(PrayersCalc calc) {
        return calc.getPrayerTimes(june21, 33.5731, -7.5898, 50, 1);
    }

    @Test
    public void hanafiAsrIsLaterAndOnlyAsrMoves() {
        PrayersCalc calc = new PrayersCalc(MWL, NO_OFFSETS);
        ArrayList<Heure> shafii = casablanca(calc);
        // The same calculator is reused, so this setter changes only the Asr rule for the next
        // call.
        calc.setAsrJuristic(1);
        ArrayList<Heure> hanafi = casablanca(calc);
        // Hanafi Asr waits for a shadow of twice the object's length instead of once, which in
        // June at this latitude lands between 45 and 90 minutes later.
        int later = minutes(hanafi.get(3)) - minutes(shafii.get(3));
        assertTrue(later > 45 && later < 90);
        // Isha is the control: the Asr rule must not touch it.
        assertEquals(minutes(shafii.get(6)), minutes(hanafi.get(6)));
    }

    @Test
    public void ishaByMinutesFollowsMaghribAndByAngleFollowsTheSun() {
        ArrayList<Heure> minutes = casablanca(new PrayersCalc(new double[]{18.5, 1, 0, 1, 90}, NO_OFFSETS));
        // With minutes chosen, Isha is exactly 90 minutes after Maghrib, with no rounding slack.
        assertEquals(90, minutes(minutes.get(6)) - minutes(minutes.get(5)));
        ArrayList<Heure> angle = casablanca(new PrayersCalc(MWL, NO_OFFSETS));
        int afterSunset = minutes(angle.get(6)) - minutes(angle.get(4));
        // 17 degrees below the horizon at 33.6 N in June: about an hour and a half after sunset
        assertTrue(afterSunset > 80 && afterSunset < 110 && afterSunset != 90);
    }

    @Test
    public void offsetsMoveEachTimeByTheirMinutes() {
        // One offset per returned time, in the same order, including zero entries that must leave
        // their time unchanged.
        double[] offsets = {-1, -2, 5, 0, 3, 0, 1};
        ArrayList<Heure> plain = casablanca(new PrayersCalc(new double[]{19, 1, 0, 0, 17}, NO_OFFSETS));
        ArrayList<Heure> moved = casablanca(new PrayersCalc(new double[]{19, 1, 0, 0, 17}, offsets));
        for (int i = 0; i < 7; i++) {
            // Both runs use angle 19 and differ only in offsets, so each time must move by exactly
            // its offset, with a delta of 0.
            assertEquals(offsets[i], minutes(moved.get(i)) - minutes(plain.get(i)), 0);
        }
    }

    @Test
    public void highLatitudeRuleSharesOutTheNightWhenTwilightLastsAllNight() {
        PrayersCalc calc = new PrayersCalc(MWL, NO_OFFSETS);
        String[] rules = {"1", "2", "3"};
        // Shares of the night for rules 1, 2 and 3: half, a seventh, and 18/60, the Fajr angle
        // over 60.
        double[] share = {1 / 2d, 1 / 7d, 18 / 60d};
        for (int i = 0; i < rules.length; i++) {
            Prefs.setPrefStringId(R.string.angle_ajust_prayer_key, rules[i]);
            ArrayList<Heure> london = calc.getPrayerTimes(june21, 51.5074, -0.1278, 11, 1);
            // Night length runs from sunset to the next sunrise across midnight; for example
            // sunset 21:21 (1281) and sunrise 04:43 (283) give 283 + 1440 - 1281 = 442 minutes.
            int night = minutes(london.get(1)) + 1440 - minutes(london.get(4));
            // Fajr is expected at sunrise minus that share of the night, within a minute; with 442
            // minutes and rule 1 that is 283 - 221 = 62, or 01:02.
            assertEquals(minutes(london.get(1)) - night * share[i], minutes(london.get(0)), 1);
        }
        // where the sun gets 18 degrees low the rule changes nothing
        Prefs.setPrefStringId(R.string.angle_ajust_prayer_key, "0");
        // Rule 0 first, then rule 1, at Casablanca: the sun gets low enough there, so both runs
        // must give the same Fajr.
        int fajr = minutes(casablanca(calc).get(0));
        Prefs.setPrefStringId(R.string.angle_ajust_prayer_key, "1");
        assertEquals(fajr, minutes(casablanca(calc).get(0)));
    }
}
