/*
 * Shows the user's position, the Kaaba and a straight green line between them on a map. onCreate
 * reads the position from the launching intent and requests the map asynchronously; onMapReady
 * then adds both markers and the line and fits the camera around the two points.
 */
package ma.mazdev.adanmuslim.compass;

import android.graphics.Color;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.ui.settings.activities.FragmentActivityLocale;

/**
 * The user (extras user_latitude, user_longitude), the Kaaba and the line between them on a map.
 */
public class QiblaOnMap extends FragmentActivityLocale implements OnMapReadyCallback {

    /**
     * The same coordinates QiblaDirectionCalculator uses for the bearing.
     */
    private static final LatLng KAABA = new LatLng(21.4225, 39.8262);
    /**
     * Set in onCreate before the map request, so it is ready when onMapReady runs.
     */
    private LatLng user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qibla_on_map);
        // A missing extra defaults to 0, placing the user marker at latitude 0, longitude 0.
        user = new LatLng(getIntent().getDoubleExtra("user_latitude", 0), getIntent().getDoubleExtra("user_longitude", 0));
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        map.addMarker(new MarkerOptions().position(user).title(getString(R.string.you_are_here))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.vous_pin)));
        map.addMarker(new MarkerOptions().position(KAABA).title(getString(R.string.qibla_kaaba))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.mosque_pin)));
        // A plain segment in map projection, as geodesic is not set on the options.
        map.addPolyline(new PolylineOptions().add(user).add(KAABA).width(6).color(Color.GREEN));
        // The bounds hold both points with 50 px padding, so the whole line is in view.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(user).include(KAABA).build(), 50));
    }
}
