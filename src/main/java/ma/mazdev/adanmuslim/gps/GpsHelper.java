package ma.mazdev.adanmuslim.gps;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import ma.mazdev.adanmuslim.utils.Utils;

/**
 * Keeps the best fix the GPS and network providers give while started.
 */
public class GpsHelper implements LocationListener {
    private static final long TWO_MINUTES = 2 * 60 * 1000;
    private final Activity activity;
    private final LocationManager manager;
    /**
     * volatile, so a fix stored by onLocationChanged is seen by a caller of getCurrentBestLocation
     * on another thread.
     */
    private volatile Location best;

    public GpsHelper(Activity activity) {
        this.activity = activity;
        manager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Asks only the providers enabled now, every 5000 ms with no minimum distance; stop ends the
     * updates for both.
     */
    public void start() {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.isProviderEnabled(provider)) {
                manager.requestLocationUpdates(provider, 5000, 0, this);
            }
        }
    }

    public void stop() {
        manager.removeUpdates(this);
    }

    public boolean isEnable() {
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The best of the fixes received and the providers' last known ones; null without any.
     */
    public Location getCurrentBestLocation() {
        // Cached fixes go through the same rule as live ones, so an old last-known fix doesn't
        // replace a newer one; null ones are skipped there.
        for (String provider : manager.getProviders(true)) {
            onLocationChanged(manager.getLastKnownLocation(provider));
        }
        return best;
    }

    public Address getAdressGeoCoder(Location location, String lang) {
        return Utils.getAdressGeoCoder(activity, location.getLatitude(), location.getLongitude(), lang);
    }

    /**
     * A fix replaces the kept one when it is two minutes newer, or not two minutes older and at
     * least as accurate.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }
        // Positive age means the new fix is newer. Example: 3 minutes newer replaces even a more
        // accurate one; 1 minute older replaces only with an equal or smaller accuracy radius; 3
        // minutes older never does.
        long age = location.getTime() - (best == null ? 0 : best.getTime());
        if (best == null || age > TWO_MINUTES
                || (age > -TWO_MINUTES && location.getAccuracy() <= best.getAccuracy())) {
            best = location;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
