/*
 * Produces one day's prayer times for the location and settings stored in Prefs. The constructor
 * first calculates the times with PrayersCalc. It then checks whether the stored city ID, or the
 * coordinates together with the method id, match one of several cities with stored tables. For a
 * match, it reads that day's row from the database instead and adds 60 minutes when daylight
 * saving is on. AdjustTimes then optionally adds per-prayer user offsets, and getNextPrayer
 * compares the resulting times with the current clock.
 */
package ma.mazdev.adanmuslim.prayers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.RootApplication;
import ma.mazdev.adanmuslim.utils.MyLocation;
import ma.mazdev.adanmuslim.utils.Prefs;
import ma.mazdev.adanmuslim.utils.Utils;

public class Prayers {

    /**
     * Full result of PrayersCalc.getPrayerTimes, kept even when the table path supplies the times
     * actually used.
     */
    private ArrayList<Heure> prayerTimes = null;

    private Heure Fajr;
    private Heure Shorok;
    private Heure Duhr;
    private Heure Asr;
    private Heure Maghrib;
    private Heure Ichaa;
    private Heure Jumoua;
    /**
     * Read from Prefs when the field is initialised, before any constructor body runs, so every
     * constructor uses the location saved at that moment.
     */
    private MyLocation mLocation = Prefs.getPrefLocation();
    // calculation method id from the preferences
    int calcMethod;

    public Prayers() {
        this(true, 0, null);
    }

    public Prayers(Calendar cal) {
        this(true, 0, cal);
    }

    /**
     * Constructor that calculates the prayer times for today shifted by the
     * given number of days.
     *
     * @see #AdjustTimes()
     * @see #Fajr()
     * @see #Ichaa()
     * @see #Maghrib()
     * @see #Asr()
     * @see #Duhr()
     * @see #Shurok()
     */
    public Prayers(boolean fullCalculation, int day) {
        this(fullCalculation, day, null);
    }

    /**
     * Constructor that calculates the prayer times for the given date shifted
     * by the given number of days.
     *
     * @param fullCalculation whether the user time adjustments are applied
     * @param day             number of days added to the date
     * @param cal             the date, or null for now
     * @see #AdjustTimes()
     * @see #Fajr()
     * @see #Ichaa()
     * @see #Maghrib()
     * @see #Asr()
     * @see #Duhr()
     * @see #Shurok()
     */
    public Prayers(boolean fullCalculation, int day, Calendar cal) {

        double latitude = mLocation.getLatitude();
        double longitude = mLocation.getLongitude();
        // get the Altitude
        double altitude = mLocation.getAltitude();
        double timeZone = mLocation.getTimezone();
        mLocation.getCityName();
        //Auto calcMethod
        Prefs.setAutoMethod();
        // Read only after Prefs.setAutoMethod has run, so any value that call stores is the one
        // used; a non-numeric value makes parseInt throw NumberFormatException.
        String sCalcMethod = Prefs.getPrefString("pref_prayer_setting_method");
        calcMethod = Integer.parseInt(sCalcMethod);

        RootApplication.DB.getMethod(calcMethod);
        PrayersCalc calc = new PrayersCalc();
        String madhab = Prefs.getPrefString("pref_prayer_setting_madhab");
        // The madhab preference must also be an integer string; it sets the Asr rule before any
        // times are calculated.
        calc.setAsrJuristic(Integer.parseInt(madhab));
        //Auto daylight saving
        if (Prefs.getPrefBooleanId(R.string.activate_key_daylight_auto)) {
            // Runs before the daylight flag is read below, so the flag seen there includes
            // whatever autoDaylight saved.
            Prefs.autoDaylight();
        }
        // The flag becomes 0 or 1 and is added to the time zone as a whole hour for the calculated
        // path only.
        int daylightSaving = Prefs.getPrefBooleanId(
                R.string.activate_key_daylight) ? 1 : 0;
        Calendar date;
        if (cal == null) {
            date = Calendar.getInstance();
        } else {
            date = cal;
        }

        // When a Calendar is passed in, this add changes the caller's object, since date is the
        // same reference; a negative day moves backwards.
        date.add(Calendar.DAY_OF_YEAR, day);
        prayerTimes = calc
                .getPrayerTimes(date, latitude, longitude,
                        altitude, timeZone + daylightSaving);
        //city IDs with stored prayer time tables
        String[] list = {"16", "13", "60475", "50276", "121328", "121268", "165224",
                "121162", "121221", "121143", "58153", "166270",
                "77386", "77428", "77440", "77432", "77451","33735", "31370",
                "30015", "10052", "90210", "90192", "90202", "90238",
                "90209", "90200", "90193", "90208"};
        // The table path is taken either when the city ID is in the list or when the coordinates
        // fall inside one of the boxes below with the matching method id. A later matching box
        // overwrites cityNN set by the list loop.
        boolean found = false;
        String cityNN = "";
        for (String aList : list) {
            if (mLocation.getCityID().equals(aList)) {
                found = true;
                cityNN = mLocation.getCityID();
                break;
            }
        }
        //Munich
        if (Utils.isBetween(latitude, 48.030000, 48.260000) && Utils.isBetween(longitude, 11.300000, 11.800000) && calcMethod == 4) {
            found = true;
            cityNN = "166270";
        }

        //Aachen
        if (Utils.isBetween(latitude, 50.700000, 50.840000) && Utils.isBetween(longitude, 6.000000, 6.200000) && calcMethod == 4) {
            found = true;
            cityNN = "33735";
        }
        //Berlin
        if (Utils.isBetween(latitude, 52.350000, 52.650000) && Utils.isBetween(longitude, 13.100000, 13.700000) && calcMethod == 4) {
            found = true;
            cityNN = "31370";
        }
        // Hamburg
        if (Utils.isBetween(latitude, 53.400000, 53.700000) && Utils.isBetween(longitude, 9.750000, 10.300000) && calcMethod == 4) {
            found = true;
            cityNN = "30015";
        }

        //montreal
        if (Utils.isBetween(latitude, 45.300000, 45.800000) && Utils.isBetween(longitude, -74.000000, -73.400000) && calcMethod == 7) {
            found = true;
            cityNN = "10052";
        }
        //Abu Dhabi
        if (Utils.isBetween(latitude, 24.281018, 24.628543) && Utils.isBetween(longitude, 54.254608, 54.652863) && calcMethod == 19) {
            found = true;
            cityNN = "16";
        }
        //Dubai
        if (Utils.isBetween(latitude, 24.907115, 25.271523) && Utils.isBetween(longitude, 55.141068, 55.429459) && calcMethod == 19) {
            found = true;
            cityNN = "13";
        }
        //London
        if (Utils.isBetween(latitude, 51.250000, 51.700000) && Utils.isBetween(longitude, -0.530000, 0.300000) && calcMethod == 20) {
            found = true;
            cityNN = "58153";
        }

        if (found) {
            // Calendar.MONTH counts from 0, so January becomes month 1 for the database query.
            int m = date.get(Calendar.MONTH) + 1;
            int d = date.get(Calendar.DAY_OF_MONTH);
            // Only the first returned row is used, and each column must be an "H:M" string for the
            // Heure constructor; an empty result throws IndexOutOfBoundsException.
            ArrayList<Map<String, String>> prayTimes = RootApplication.DB.getPrayerTimes(cityNN, m, d);
            this.Fajr = new Heure(prayTimes.get(0).get("fajr"));
            this.Shorok = new Heure(prayTimes.get(0).get("sunrise"));
            this.Duhr = new Heure(prayTimes.get(0).get("dhuhr"));
            this.Asr = new Heure(prayTimes.get(0).get("asr"));
            this.Maghrib = new Heure(prayTimes.get(0).get("maghrib"));
            this.Ichaa = new Heure(prayTimes.get(0).get("isha"));
            this.Jumoua = new Heure(prayTimes.get(0).get("dhuhr"));

            // Table times get a flat 60 minutes when daylight saving is on, because they do not
            // pass through the timeZone offset used by the calculated path.
            if (Prefs.getPrefBooleanId(R.string.activate_key_daylight)) {
                this.Fajr.addMinutes(60);
                this.Shorok.addMinutes(60);
                this.Duhr.addMinutes(60);
                this.Asr.addMinutes(60);
                this.Maghrib.addMinutes(60);
                this.Ichaa.addMinutes(60);
                this.Jumoua.addMinutes(60);
            }
        } else {
            // Index 5 of the calculated list is skipped; Ichaa comes from index 6. Jumoua shares
            // the Duhr object, so adjusting one Heure changes both.
            this.Fajr = this.prayerTimes.get(0);
            this.Shorok = this.prayerTimes.get(1);
            this.Duhr = this.prayerTimes.get(2);
            this.Asr = this.prayerTimes.get(3);
            this.Maghrib = this.prayerTimes.get(4);
            this.Ichaa = this.prayerTimes.get(6);
            this.Jumoua = this.prayerTimes.get(2);
        }
        // With fullCalculation false, the times are left without the user offsets.
        if (fullCalculation) {
            this.AdjustTimes();
        }
    }

    /**
     * Adjust the prayer times after calculating.
     */
    public void AdjustTimes() {
        // Each call adds the offsets again, so calling it twice on the same object doubles them;
        // Jumoua gets no offset of its own.
        if (Prefs.getPrefBooleanId(R.string.time_adjust_prayer_activate)) {
            this.Fajr.addMinutes(Prefs.getPrefIntId(R.string.time_adjust_prayer_fajr));
            this.Shorok.addMinutes(Prefs.getPrefIntId(R.string.time_adjust_prayer_shorok));
            this.Duhr.addMinutes(Prefs.getPrefIntId(R.string.time_adjust_prayer_duhr));
            this.Asr.addMinutes(Prefs.getPrefIntId(R.string.time_adjust_prayer_asr));
            this.Maghrib.addMinutes(Prefs.getPrefIntId(R.string.time_adjust_prayer_maghrib));
            this.Ichaa.addMinutes(Prefs.getPrefIntId(R.string.time_adjust_prayer_ichaa));
        }
    }

    public int getNextPrayer() {
        Calendar cal = Calendar.getInstance();
        // All times are turned into seconds since midnight, so only the time of day is compared,
        // never the date.
        double time_H = cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
        double time_F = this.Fajr().getHeure() * 3600 + this.Fajr().getMinute() * 60 + this.Fajr().getSecond();
        double time_D = this.Duhr().getHeure() * 3600 + this.Duhr().getMinute() * 60 + this.Duhr().getSecond();
        double time_A = this.Asr().getHeure() * 3600 + this.Asr().getMinute() * 60 + this.Asr().getSecond();
        double time_M = this.Maghrib().getHeure() * 3600 + this.Maghrib().getMinute() * 60 + this.Maghrib().getSecond();
        double time_I = this.Ichaa().getHeure() * 3600 + this.Ichaa().getMinute() * 60 + this.Ichaa().getSecond();

        // Returns 0 for Fajr, 1 for Duhr, 2 for Asr, 3 for Maghrib and 4 for Ichaa; Shurok is
        // never returned. Fajr is next before Fajr, or after Ichaa when Ichaa is later than Fajr.
        // For example, at 23:00 with Fajr 05:00 and Ichaa 20:30, 82800 > 73800 and 18000 < 73800,
        // so the result is 0.
        if ((time_F > time_H) || ((time_I < time_H) && (time_F < time_I))) {
            return 0;
        } else if (time_D > time_H) {
            return 1;
        } else if (time_A > time_H) {
            return 2;
        } else if (time_M > time_H) {
            return 3;
        } else {
            // Reached between Maghrib and Ichaa, and also late at night when Ichaa falls after
            // midnight: with Ichaa 00:30 at 23:00, neither Fajr test holds and no later prayer is
            // ahead, so the result is 4.
            return 4;
        }
    }

    /**
     * Fajr Prayer Time
     *
     * @return Heure
     */
    public Heure Fajr() {
        return this.Fajr;
    }

    /**
     * Shurok (sunrise) Time
     *
     * @return Heure
     */
    public Heure Shurok() {
        return this.Shorok;
    }

    /**
     * Duhr Prayer Time
     *
     * @return Heure
     */
    public Heure Duhr() {
        return this.Duhr;
    }

    /**
     * Asr Prayer Time
     *
     * @return Heure
     */
    public Heure Asr() {
        return this.Asr;
    }

    /**
     * Maghrib Prayer Time
     *
     * @return Heure
     */
    public Heure Maghrib() {
        return this.Maghrib;
    }

    /**
     * Ichaa Prayer Time
     *
     * @return Heure
     */
    public Heure Ichaa() {
        return this.Ichaa;
    }

    public MyLocation getLocation() {
        return mLocation;
    }

}
