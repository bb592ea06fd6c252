/*
 * A plain holder for one place: the constructor takes all eleven values, and only the two names,
 * the coordinates and the altitude have setters, so the ids, the timezone values and p stay as
 * constructed. DbHelper fills it from cursor rows, choosing Arabic or English names, and
 * TestSupport builds one for the stored test place.
 */
package ma.mazdev.adanmuslim.utils;

/**
 * A place the prayer times are computed for: a city of the database or a GPS fix moved onto one.
 */
public class MyLocation {
    /**
     * Empty for the country-only entries DbHelper.getCountries builds, whose coordinates, altitude
     * and timezone are all zero.
     */
    private String cityID;
    private String cityName;
    private String countryID;
    private String countryName;
    private double latitude;
    private double longitude;
    private double altitude;
    /**
     * Read from the timezone column and kept as a double, so a fractional value is not truncated;
     * timezone_name holds the zone's name, such as "Africa/Casablanca" in the tests.
     */
    private double timezone;
    private String timezone_name;
    /**
     * Set only through the constructor and never returned; DbHelper.locations and
     * TestSupport.storePlace both pass 0.
     */
    private int dst;
    private int p;

    public MyLocation(String cityID, String cityName, String countryID, String countryName,
                      double latitude, double longitude, double altitude, double timezone,
                      String timezone_name, int dst, int p) {
        this.cityID = cityID;
        this.cityName = cityName;
        this.countryID = countryID;
        this.countryName = countryName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.timezone = timezone;
        this.timezone_name = timezone_name;
        this.dst = dst;
        this.p = p;
    }

    public String getCityID() {
        return cityID;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountryID() {
        return countryID;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Coordinates and altitude can be replaced after construction without changing cityID, so the
     * city id and the coordinates are not kept in step.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getTimezone() {
        return timezone;
    }

    public String getTimezone_name() {
        return timezone_name;
    }

    public int getP() {
        return p;
    }
}
