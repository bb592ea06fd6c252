package ma.mazdev.adanmuslim.jislamic.hijri;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;

import java.util.Calendar;

/**
 * Umm al-Qura date of a day moved by adjustDays; MONTH is 0 for Muharram to 11 for Dhu al-Hijjah.
 */
public class HijriCalendar {
    private final UmmalquraCalendar hijri = new UmmalquraCalendar();

    public HijriCalendar(Calendar calendar, int adjustDays) {
        // Works on a copy so the caller's Calendar is not moved by adjustDays; a negative
        // adjustDays goes back.
        Calendar day = (Calendar) calendar.clone();
        day.add(Calendar.DAY_OF_MONTH, adjustDays);
        hijri.setTimeInMillis(day.getTimeInMillis());
    }

    public int get(int field) {
        return hijri.get(field);
    }
}
