/*
 * Checks the Gregorian-to-Hijri conversion of HijriCalendar across one month boundary. March 11
 * 2024 maps to day 1 of month 8 of 1445, and March 10 maps to day 29 of month 7. The second
 * constructor argument moves the result by days: with 1, March 10 also lands on day 1 of month 8.
 */
package ma.mazdev.adanmuslim.jislamic.hijri;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;

public class HijriCalendarTest {

    @Test
    public void ramadan1445BeganOnMarch11th2024AndTheAdjustmentMovesTheDay() {
        HijriCalendar first = new HijriCalendar(new GregorianCalendar(2024, Calendar.MARCH, 11), 0);
        assertEquals(1445, first.get(Calendar.YEAR));
        assertEquals(8, first.get(Calendar.MONTH));
        assertEquals(1, first.get(Calendar.DAY_OF_MONTH));
        HijriCalendar before = new HijriCalendar(new GregorianCalendar(2024, Calendar.MARCH, 10), 0);
        assertEquals(7, before.get(Calendar.MONTH));
        // In java.util.Calendar, DATE and DAY_OF_MONTH name the same field.
        assertEquals(29, before.get(Calendar.DATE));
        HijriCalendar moved = new HijriCalendar(new GregorianCalendar(2024, Calendar.MARCH, 10), 1);
        assertEquals(8, moved.get(Calendar.MONTH));
        assertEquals(1, moved.get(Calendar.DAY_OF_MONTH));
    }
}
