package ma.mazdev.adanmuslim.prayers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.RootApplication;
import ma.mazdev.adanmuslim.utils.Prefs;

/**
 * Prayer times from the sun's position. params: {fajr angle, maghrib by minutes 1 / angle 0,
 * maghrib value, isha by minutes 1 / angle 0, isha value}; offsets in minutes for Fajr, Sunrise,
 * Dhuhr, Asr, Sunset, Maghrib, Isha. Minutes count from sunset for Maghrib, from Maghrib for Isha.
 */
public class PrayersCalc {
    private final double[] params;
    private final double[] offsets;
    /**
     * 1 or 2 shadow lengths; see setAsrJuristic.
     */
    private double asrFactor = 1;
    private double jDate;
    private double lat;

    /**
     * Uses RootApplication.method as DbHelper.getMethod leaves it: 5 params then 7 offsets.
     */
    public PrayersCalc() {
        this(Arrays.copyOfRange(RootApplication.method, 0, 5),
                Arrays.copyOfRange(RootApplication.method, 5, 12));
    }

    public PrayersCalc(double[] params, double[] offsets) {
        this.params = params;
        this.offsets = offsets;
    }

    /**
     * 0: Asr when a shadow is its object's length plus the noon shadow, 1: twice the length.
     */
    public void setAsrJuristic(int juristic) {
        asrFactor = juristic + 1;
    }

    /**
     * Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha of that date, local time of tzHours.
     */
    public ArrayList<Heure> getPrayerTimes(Calendar date, double lat, double lon, double alt, double tzHours) {
        this.lat = lat;
        // Julian day of the date at 0h, moved by lon/360 days toward local time, e.g. lon 15 moves
        // it 1/24 day.
        jDate = julian(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,
                date.get(Calendar.DAY_OF_MONTH)) - lon / (15 * 24);
        // 0.833° for refraction and the sun's radius, plus horizon dip for height in metres; a
        // negative height counts as 0. Example: alt 100 gives 1.18°.
        double riseSet = 0.833 + 0.0347 * Math.sqrt(Math.max(alt, 0));
        double asrDecl = sun(13)[0];
        // Negative, so sunAngleTime reads it as the sun above the horizon. Example: lat 34, decl
        // 14, factor 1: atan(1 / (1 + tan 20°)) is 36.2°.
        double asrAngle = -Math.toDegrees(Math.atan(1 / (asrFactor + Math.tan(Math.toRadians(Math.abs(lat - asrDecl))))));
        // The hours 5, 6, 12, 13, 18 only pick when the sun's position is taken. Maghrib and Isha
        // are computed by angle here even when set in minutes; that is replaced below.
        double[] t = {sunAngleTime(params[0], 5, true), sunAngleTime(riseSet, 6, true), midDay(12),
                sunAngleTime(asrAngle, 13, false), sunAngleTime(riseSet, 18, false),
                sunAngleTime(params[2], 18, false), sunAngleTime(params[4], 18, false)};
        for (int i = 0; i < t.length; i++) {
            // Turns local solar time into zone time, e.g. tz 1 at lon 15 changes nothing.
            t[i] += tzHours - lon / 15;
        }
        // angle_id: "0" none, "1" middle of the night, "2" one seventh, else angle-based
        String rule = Prefs.getPrefStringId(R.string.angle_ajust_prayer_key);
        if (!rule.equals("0")) {
            // Sunset to sunrise, wrapped past midnight: sunset 18.0 and sunrise 6.0 give 12 hours.
            double night = fix(t[1] - t[4], 24);
            t[0] = highLat(t[0], t[1], params[0], night, rule, true);
            if (params[1] == 0) t[5] = highLat(t[5], t[4], params[2], night, rule, false);
            if (params[3] == 0) t[6] = highLat(t[6], t[4], params[4], night, rule, false);
        }
        // Comes after the high-latitude step, so minute-based Maghrib and Isha are never moved by
        // it, and Isha minutes count from the final Maghrib.
        if (params[1] == 1) t[5] = t[4] + params[2] / 60;
        if (params[3] == 1) t[6] = t[5] + params[4] / 60;
        ArrayList<Heure> times = new ArrayList<>();
        for (int i = 0; i < t.length; i++) {
            // Adding half a minute before truncating rounds to the nearest minute: 12.99 h becomes
            // 12:59. A NaN time, reachable when the rule is "0" and the sun never gets that low,
            // casts to 0 and shows 00:00.
            double h = fix(t[i] + (offsets[i] + 0.5) / 60, 24);
            times.add(new Heure((int) h, (int) ((h - (int) h) * 60)));
        }
        return times;
    }

    /**
     * Keeps a twilight time within its share of the night from sunrise or sunset, or puts it
     * there when the sun never gets that low.
     */
    private double highLat(double time, double base, double angle, double night, String rule, boolean before) {
        // Example: a 10-hour night gives 5 h for "1", 1.43 h for "2" and 3 h for an 18° angle.
        double portion = night * (rule.equals("1") ? 1 / 2d : rule.equals("2") ? 1 / 7d : angle / 60);
        double diff = before ? fix(base - time, 24) : fix(time - base, 24);
        // NaN means the sun never reaches the angle that day.
        return Double.isNaN(time) || diff > portion ? base + (before ? -portion : portion) : time;
    }

    /**
     * Hour at which the sun is angle degrees below the horizon, before or after noon.
     */
    private double sunAngleTime(double angle, double hour, boolean beforeNoon) {
        double decl = Math.toRadians(sun(hour)[0]);
        double phi = Math.toRadians(lat);
        // The acos argument leaves [-1, 1] when the sun never reaches the angle, which gives NaN.
        double t = Math.toDegrees(Math.acos((-Math.sin(Math.toRadians(angle)) - Math.sin(decl) * Math.sin(phi))
                / (Math.cos(decl) * Math.cos(phi)))) / 15;
        return midDay(hour) + (beforeNoon ? -t : t);
    }

    private double midDay(double hour) {
        // Solar noon is 12 minus the equation of time, wrapped into 0–24.
        return fix(12 - sun(hour)[1], 24);
    }

    /**
     * Declination (degrees) and equation of time (hours) at that hour of the day.
     */
    private double[] sun(double hour) {
        // Days from the J2000.0 epoch, Julian day 2451545.0.
        double d = jDate + hour / 24 - 2451545.0;
        double g = Math.toRadians(357.529 + 0.98560028 * d);
        double q = fix(280.459 + 0.98564736 * d, 360);
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * d);
        double ra = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15;
        // Declination in degrees, and equation of time in hours as mean longitude minus right
        // ascension.
        return new double[]{Math.toDegrees(Math.asin(Math.sin(e) * Math.sin(l))), q / 15 - fix(ra, 24)};
    }

    private static double julian(int year, int month, int day) {
        // January and February count as months 13 and 14 of the year before; the -1524.5 puts the
        // result at 0h.
        if (month <= 2) {
            year--;
            month += 12;
        }
        double a = Math.floor(year / 100d);
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + 2 - a
                + Math.floor(a / 4) - 1524.5;
    }

    private static double fix(double a, double b) {
        // Always in [0, b), also for negative a: fix(-1, 24) is 23.
        return a - b * Math.floor(a / b);
    }
}
