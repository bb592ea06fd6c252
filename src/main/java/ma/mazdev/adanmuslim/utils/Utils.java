/*
 * Shared static helpers with no state of their own beyond two constant tables. The two web lookups
 * build a query from a base address stored in preferences (with a default), fetch the body through
 * getUrl, and parse the JSON. Every exception, including an empty "results" array, becomes a
 * fallback value (null or -99999.0) instead of reaching the caller. getString depends on
 * RootApplication.instance() already returning the application.
 */
package ma.mazdev.adanmuslim.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import ma.mazdev.adanmuslim.RootApplication;

/**
 * Small helpers shared by the screens: logging, connectivity, vibration patterns, coordinates in
 * degrees-minutes-seconds, and the web services (their addresses are preferences).
 */
public class Utils {
    private static final String TAG = "MAZDEV";

    /** Vibration patterns, one row per entry of R.array.vibrate_type_alert_name. */
    private static final long[][] VIBRATE_TYPES = {
            {0, 400},
            {0, 1000},
            {0, 300, 200, 300},
            {0, 300, 200, 300, 200, 300},
    };

    public static void logd(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * The result is false when there is no active network at all (a null NetworkInfo), not only
     * when the active one is disconnected.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Both ends are inclusive, so isBetween(5, 5, 10) is true; if a is greater than b, no x
     * passes.
     */
    public static boolean isBetween(double x, double a, double b) {
        return x >= a && x <= b;
    }

    public static String getString(int resId) {
        return RootApplication.instance().getString(resId);
    }

    /**
     * Valid types are 0 to 3; any other value throws ArrayIndexOutOfBoundsException. Each row
     * follows Vibrator's pattern layout (a delay, then alternating on and off milliseconds), so
     * {0, 300, 200, 300} buzzes 300 ms, pauses 200 ms, and buzzes 300 ms.
     */
    public static long[] vibateType(int type) {
        return VIBRATE_TYPES[type];
    }

    /**
     * A repeat index of -1 plays the pattern once.
     */
    public static void vibrate(Context context, long[] pattern) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(pattern, -1);
    }

    /**
     * Zero counts as north; the sign only picks the letter, because toDMS formats the absolute
     * value.
     */
    public static String getLatitudeInDMS(double latitude) {
        return toDMS(latitude) + (latitude >= 0 ? " N" : " S");
    }

    public static String getLongitudeInDMS(double longitude) {
        return toDMS(longitude) + (longitude >= 0 ? " E" : " W");
    }

    /**
     * Rounding the whole value to seconds before splitting it means a minute or second field can
     * never show 60. For example, 33.5731 × 3600 = 120863.16 rounds to 120863 s, which gives
     * 33°34'23". Locale.ENGLISH keeps ASCII digits whatever the app language is.
     */
    private static String toDMS(double value) {
        long seconds = Math.round(Math.abs(value) * 3600);
        return String.format(Locale.ENGLISH, "%d°%02d'%02d\"", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Asks for at most one result in the requested language; a missing service, an I/O error or an
     * empty list all give null.
     */
    public static Address getAdressGeoCoder(Context context, double lat, double lon, String lang) {
        try {
            List<Address> list = new Geocoder(context, new Locale(lang)).getFromLocation(lat, lon, 1);
            return list == null || list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /** Reverse geocoding through the web service at preference "url_geocoding"; null on failure. */
    public static Address getAdressMap(double lat, double lon, String lang) {
        // Only the first result's components are read. Each "types" array is matched as JSON text
        // against the quoted type, so "sublocality" does not count as "locality". A later matching
        // component overwrites an earlier one, and the method returns null when no locality was
        // found, even if a country was.
        try {
            JSONObject json = new JSONObject(getUrl(Prefs.getPrefString("url_geocoding",
                    "https://maps.googleapis.com/maps/api/geocode/json")
                    + "?latlng=" + lat + "," + lon + "&language=" + lang));
            JSONArray components = json.getJSONArray("results").getJSONObject(0)
                    .getJSONArray("address_components");
            Address address = new Address(new Locale(lang));
            for (int i = 0; i < components.length(); i++) {
                JSONObject c = components.getJSONObject(i);
                String types = c.getJSONArray("types").toString();
                if (types.contains("\"locality\"")) {
                    address.setLocality(c.getString("long_name"));
                } else if (types.contains("\"country\"")) {
                    address.setCountryName(c.getString("long_name"));
                }
            }
            address.setLatitude(lat);
            address.setLongitude(lon);
            return address.getLocality() == null ? null : address;
        } catch (Exception e) {
            logd("getAdressMap: " + e);
            return null;
        }
    }

    /** Elevation in metres from the web service at preference "url_elevation"; -99999.0 on failure. */
    public static double getAltitudeMap(double lat, double lon) {
        // -99999.0 is the failure sentinel, so callers must test for it before using the value as
        // a height.
        try {
            JSONObject json = new JSONObject(getUrl(Prefs.getPrefString("url_elevation",
                    "https://maps.googleapis.com/maps/api/elevation/json")
                    + "?locations=" + lat + "," + lon));
            return json.getJSONArray("results").getJSONObject(0).getDouble("elevation");
        } catch (Exception e) {
            logd("getAltitudeMap: " + e);
            return -99999.0;
        }
    }

    /** Where the recitations of that reciter are, under preference "url_quran". */
    public static String getQuranLink(String reciterId) {
        // The trailing slash lets callers append a file name directly to base + "/" + reciterId +
        // "/".
        return Prefs.getPrefString("url_quran", "https://server.mp3quran.net") + "/" + reciterId + "/";
    }

    /**
     * Connecting and reading each time out after 10 s. An HTTP error status makes getInputStream
     * throw, which the callers above turn into their fallback. The body is decoded as UTF-8, and
     * the connection is released in finally on both paths.
     */
    public static String getUrl(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
