/*
 * Holds a time of day as hour, minute and second, built from numbers, an "H:M" string or a
 * Calendar. It can shift itself by minutes, match a fixed-width "HH:MM" string, turn itself into
 * today's Calendar and format itself as 12 or 24 hour text using stored preferences.
 */
package ma.mazdev.adanmuslim.prayers;

import java.util.Calendar;
import java.util.Locale;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.utils.Prefs;

public class Heure {
    private int heure = 0;
    private int minute = 0;
    private int second = 0;

    public Heure(int heure, int minute, int second) {
        this.heure = heure;
        this.minute = minute;
        this.second = second;
    }

    /**
     * Splits on the colon and reads only the first two parts, so seconds stay 0; a value such as
     * "05:07" gives heure 5 and minute 7.
     */
    public Heure(String hour) {
        String[] time = hour.split(":");
        this.heure = Integer.valueOf(time[0]);
        this.minute = Integer.valueOf(time[1]);
    }

    public Heure(Calendar calendar) {
        this.heure = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);
        this.second = calendar.get(Calendar.SECOND);
    }

    public Heure(int heure, int minute) {
        this(heure, minute, 0);
    }

    /**
     * Builds a Calendar on the current date at this hour and minute, with seconds fixed at 2 and
     * milliseconds at 0, whatever the stored second is.
     */
    public Calendar getCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, this.heure);
        cal.set(Calendar.MINUTE, this.minute);
        cal.set(Calendar.SECOND, 2);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Works in total minutes since midnight and splits the sum back into hours and minutes with no
     * wrap at 24 hours: 23:30 plus 45 gives 1455 minutes, so heure 24 and minute 15. For a
     * negative total, integer division truncates toward zero: 0:10 minus 20 gives heure 0 and
     * minute -10.
     */
    public void addMinutes(int minutes) {
        long heure_minutes = (this.heure * 60 + this.minute + minutes);
        this.heure = (int) (heure_minutes / 60L);
        this.minute = (int) (heure_minutes - (this.heure * 60));
    }

    /**
     * Expects exactly "HH:MM", reading characters 0-1 as the hour and 3-4 as the minute; seconds
     * are not compared.
     */
    public boolean compar(String timeCompar) {
        int hourCompar = Integer.valueOf(timeCompar.substring(0, 2));
        int minuteCompar = Integer.valueOf(timeCompar.substring(3, 5));
        return hourCompar == this.heure && minuteCompar == this.minute;
    }

    /**
     * Switches to 12 hour text only when the hour is above 12 and the 24 hour preference is off:
     * 13:05 prints "1:05", while 12:30 and 0:15 keep their hour.
     */
    @Override
    public String toString() {
        // get the time in 12h or 24h
        if (12 < this.getHeure() && !Prefs.getPrefBooleanId(R.string.prayer_time_24_key)) {
            // The Locale comes from a stored preference string and decides how the digits are
            // written.
            return String.format(new Locale(Prefs
                            .getPrefStringId(R.string.local_number_key)),
                    "%d:%02d", this.getHeure() - 12, this.getMinute());
        } else {
            return String.format(new Locale(Prefs
                            .getPrefStringId(R.string.local_number_key)),
                    "%d:%02d", this.getHeure(), this.getMinute());
        }
    }

	public int getHeure() {
		return heure;
	}

	public void setHeure(int heure) {
		this.heure = heure;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}
