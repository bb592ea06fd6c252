package ma.mazdev.adanmuslim.utils.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ma.mazdev.adanmuslim.RootApplication;
import ma.mazdev.adanmuslim.utils.MyLocation;
import ma.mazdev.adanmuslim.utils.Prefs;
import ma.mazdev.adanmuslim.utils.Settings;

/**
 * Queries on the bundled database assets/databases/adanmuslim.db; open() must run first.
 */
public class DbHelper extends SQLiteAssetHelper {
    /**
     * The column order is fixed because locations() reads by index: each Arabic name sits right
     * after its English one (1/2 and 4/5). The trailing space lets a WHERE or ORDER BY be
     * appended.
     */
    private static final String CITIES = "SELECT c.id, c.name_en, c.name_ar, n.id, n.name_en, n.name_ar,"
            + " c.lat, c.lon, c.alt, c.timezone, c.timezone_name, n.p"
            + " FROM cities c JOIN countries n ON n.id = c.country_id ";
    private SQLiteDatabase db;

    public DbHelper(Context context) {
        super(context, "adanmuslim.db", 1);
    }

    public void open() {
        // Until this runs, db is null and every query throws.
        db = getWritableDatabase();
    }

    /**
     * Loads the method's 5 parameters then its 7 offsets (see PrayersCalc) into
     * RootApplication.method.
     */
    public double[] getMethod(int id) {
        // The array follows this column order: indexes 0 to 4 are the parameters, 5 to 11 the
        // offsets. For an unknown id, moveToFirst fails and getDouble throws.
        Cursor c = db.rawQuery("SELECT fajr_angle, maghrib_minutes, maghrib_value, isha_minutes, isha_value,"
                + " fajr_offset, sunrise_offset, dhuhr_offset, asr_offset, sunset_offset, maghrib_offset,"
                + " isha_offset FROM methods WHERE id = ?", new String[]{String.valueOf(id)});
        c.moveToFirst();
        double[] method = new double[c.getColumnCount()];
        for (int i = 0; i < method.length; i++) {
            method[i] = c.getDouble(i);
        }
        c.close();
        // As a side effect, this also replaces the shared RootApplication.method.
        RootApplication.method = method;
        return method;
    }

    /**
     * The stored timetable row of that city and day: fajr, sunrise, dhuhr, asr, maghrib, isha as
     * "HH:MM" in standard time.
     */
    public ArrayList<Map<String, String>> getPrayerTimes(String cityId, int month, int day) {
        // Returns an empty list when that city has no row for the day; month and day are not
        // range-checked.
        return maps("SELECT fajr, sunrise, dhuhr, asr, maghrib, isha FROM prayer_times"
                + " WHERE city_id = ? AND month = ? AND day = ?", cityId, String.valueOf(month), String.valueOf(day));
    }

    /**
     * The country's method id, "" for an unknown country.
     */
    public String getPaysP(String countryId) {
        Cursor c = db.rawQuery("SELECT p FROM countries WHERE id = ?", new String[]{countryId});
        String p = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        return p;
    }

    /**
     * Reciters as HashMaps with id, name_ar and name_eng.
     */
    public ArrayList<Map<String, String>> getCoran() {
        return maps("SELECT id, name_ar, name_eng FROM reciters ORDER BY id");
    }

    /**
     * Countries as MyLocations holding only the country id, name and p.
     */
    public ArrayList<MyLocation> getCountries() {
        // Constant columns keep the 12-column layout of CITIES so locations() can read them; city
        // fields come out empty and the numbers 0.
        return locations("SELECT '', '', '', id, name_en, name_ar, 0, 0, 0, 0, '', p FROM countries ORDER BY name_en");
    }

    public ArrayList<MyLocation> getCities(String countryId) {
        return locations(CITIES + "WHERE c.country_id = ? ORDER BY c.name_en", countryId);
    }

    /**
     * The stored city closest to the fix (flat distance, longitude scaled by the latitude).
     */
    public MyLocation getNearestCity(Location location) {
        String lat = String.valueOf(location.getLatitude());
        String lon = String.valueOf(location.getLongitude());
        // Longitude differences are scaled by cos(latitude). At 33.57° the factor is about 0.833,
        // so a degree of longitude weighs 0.83 of a degree of latitude. The squared distance is
        // enough for ordering.
        String scale = String.valueOf(Math.cos(Math.toRadians(location.getLatitude())));
        // get(0) throws IndexOutOfBoundsException when the cities table is empty.
        return locations(CITIES + "ORDER BY (c.lat - ?) * (c.lat - ?) + (c.lon - ?) * (c.lon - ?) * ? * ? LIMIT 1",
                lat, lat, lon, lon, scale, scale).get(0);
    }

    private ArrayList<Map<String, String>> maps(String sql, String... args) {
        ArrayList<Map<String, String>> rows = new ArrayList<>();
        Cursor c = db.rawQuery(sql, args);
        while (c.moveToNext()) {
            HashMap<String, String> row = new HashMap<>();
            for (int i = 0; i < c.getColumnCount(); i++) {
                // Keys are the column names as selected; values are read as strings whatever the
                // column type, and NULL becomes null.
                row.put(c.getColumnName(i), c.getString(i));
            }
            rows.add(row);
        }
        c.close();
        return rows;
    }

    /**
     * Names in Arabic when the app language is Arabic, else in English.
     */
    private ArrayList<MyLocation> locations(String sql, String... args) {
        // ar is 0 or 1 and shifts the name columns: 1 picks name_ar, 0 picks name_en.
        int ar = Prefs.getPrefString(Settings.PERF_LANG).contains("ar") ? 1 : 0;
        ArrayList<MyLocation> list = new ArrayList<>();
        Cursor c = db.rawQuery(sql, args);
        while (c.moveToNext()) {
            // Columns are read by position, so every query passed here must keep the column order
            // of CITIES.
            list.add(new MyLocation(c.getString(0), c.getString(1 + ar), c.getString(3), c.getString(4 + ar),
                    c.getDouble(6), c.getDouble(7), c.getDouble(8), c.getDouble(9), c.getString(10), 0, c.getInt(11)));
        }
        c.close();
        return list;
    }
}
