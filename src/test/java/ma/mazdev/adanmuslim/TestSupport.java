package ma.mazdev.adanmuslim;

import ma.mazdev.adanmuslim.utils.Prefs;

/** What several tests set up: web services on the stand-in server, and a stored place. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void pointServicesAt(String base) {
        for (String name : new String[]{"geocoding", "elevation", "places", "directions", "quran", "athan"}) {
            Prefs.setPrefString("url_" + name, base + "/" + name);
        }
    }

    /** Stores a place under the keys AutomaticLocationDialog.onOkClick writes. */
    public static void storePlace(String cityId, String city, String countryId, String country, int p,
                                  double lat, double lon, double alt, double timezone, String zoneName) {
        Prefs.setPrefStringId(R.string.location_key_country_id, countryId);
        Prefs.setPrefStringId(R.string.location_key_country_name, country);
        Prefs.setPrefStringId(R.string.location_key_country_p, String.valueOf(p));
        Prefs.setPrefStringId(R.string.location_key_city_id, cityId);
        Prefs.setPrefStringId(R.string.location_key_city_name, city);
        Prefs.setPrefStringId(R.string.location_key_city_lat, Double.toString(lat));
        Prefs.setPrefStringId(R.string.location_key_city_lon, Double.toString(lon));
        Prefs.setPrefStringId(R.string.location_key_city_alt, Double.toString(alt));
        Prefs.setPrefStringId(R.string.location_key_city_timezone, Double.toString(timezone));
        Prefs.setPrefStringId(R.string.location_key_city_timezone_name, zoneName);
        Prefs.setPrefStringId(R.string.location_key_city_lat_gps, Double.toString(lat));
        Prefs.setPrefStringId(R.string.location_key_city_lon_gps, Double.toString(lon));
    }

    public static void storeCasablanca() {
        Prefs.setPrefString("perf_lang", "en");
        storePlace("1001", "Casablanca", "138", "Morocco", 14, 33.5731, -7.5898, 50, 0, "Africa/Casablanca");
    }
}
