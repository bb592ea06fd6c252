package ma.mazdev.adanmuslim.compass;

/**
 * Initial great-circle bearing from a place to the Kaaba.
 */
public class QiblaDirectionCalculator {
    private static final double KAABA_LAT = Math.toRadians(21.4225);
    /**
     * Kept in degrees; only the longitude difference is converted.
     */
    private static final double KAABA_LON = 39.8262;

    /**
     * Degrees clockwise from true north, 0 to 360.
     */
    public static double getQiblaDirectionFromNorth(double lat, double lon) {
        double phi = Math.toRadians(lat);
        double dLon = Math.toRadians(KAABA_LON - lon);
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dLon),
                Math.cos(phi) * Math.tan(KAABA_LAT) - Math.sin(phi) * Math.cos(dLon)));
        // atan2 gives -180 to 180; this maps it to 0 up to 360, so -45 becomes 315.
        return (bearing + 360) % 360;
    }
}
