/*
 * Shows the user's position and one chosen mosque on a Google map, then requests a route between
 * them and draws it with its distance and travel time. onCreate reads the user's coordinates and a
 * serialized map of place fields from the launching Intent, then asks the map fragment for the map
 * asynchronously. onMapReady wires the map-type and travel-mode buttons, places both markers and
 * starts a driving route request with this activity as listener. OnDirectionListReceived handles
 * each result; the mode buttons share is_car_mode and isAnimateCamera with it, and clear the map
 * and re-add the markers before asking for a new route.
 */
package ma.mazdev.adanmuslim.nearbymosque;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.HashMap;
import java.util.List;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.ui.settings.activities.FragmentActivityLocale;
import ma.mazdev.adanmuslim.utils.Utils;

public class ShowMaps extends FragmentActivityLocale implements OnMapReadyCallback ,GMapV2Direction.DirecitonReceivedListener
{

    private double user_latitude;
    private double user_longitude;
    private double mosquee_latitude;
    private double mosquee_longitude;
    /**
     * Kept as fields so the mode buttons can re-add both markers after mMap.clear() has wiped the
     * map and the old polyline.
     */
    private MarkerOptions myMarker;
    private MarkerOptions mosqueeMarker;
    private GoogleMap mMap;
    /**
     * True while the normal map is shown; the button then displays the icon for the other mode.
     */
    private boolean is_carte_mode = true;
    //les btn carte
    private ImageButton btn_carte_mode;
    private ImageButton btn_car_mode;
    private ImageButton btn_walking_mode;
    // les textviews (info): temps-distance
    private TextView tv_distance;
    private TextView tv_time;
    /**
     * Stays false until a mode button is pressed; while false, OnDirectionListReceived runs the
     * camera fly-over, and afterwards it is skipped.
     */
    private boolean isAnimateCamera = false;
    /**
     * Starts true to match the driving request sent from onMapReady; the buttons use it so
     * pressing the mode already shown does nothing.
     */
    protected boolean is_car_mode = true;
    /**
     * Set in onMapReady and read by the mode buttons and the route callback, so both are null
     * until the map is ready.
     */
    private LatLng startPosition;
    private LatLng destinationPosition;

    public static String KEY_REFERENCE = "reference"; // id of the place
    public static String KEY_VICINITY = "vicinity"; // Place area name
    public static String KEY_NAME = "name"; // Nom du mosquee
    /**
     * Built in onMapReady to frame both markers with 50 px padding.
     */
    CameraUpdate cu;
    /**
     * Place fields from the caller; onMapReady reads "lieu", KEY_NAME, "mosq_lat" and "mosq_lon"
     * from it.
     */
    HashMap<String, String> hashmap=null;
    GoogleMap _map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_maps_mosquee);
        //Info des mosquee
        this.tv_distance = findViewById(R.id.tv_distance);
        this.tv_time = findViewById(R.id.tv_time);
        Intent i = getIntent();

        // Missing extras fall back to 0, which puts the user at latitude 0, longitude 0.
        user_latitude=i.getDoubleExtra("user_latitude",0);
        user_longitude=i.getDoubleExtra("user_longitude",0);

        hashmap = (HashMap<String, String>)i.getSerializableExtra("near_places");

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later, so the markers, buttons and route request all wait until the map
        // exists.
        mapFragment.getMapAsync(this);

    }



    @Override
    public void onMapReady(GoogleMap googleMap) {

        _map =googleMap;
        this.mMap=googleMap;
        btn_carte_mode = findViewById(R.id.imgbtn_showmap_carte_mode);
        btn_carte_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_carte_mode) {
                    btn_carte_mode.setImageResource(R.drawable.carte_mode);
                    is_carte_mode = false;
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else {
                    btn_carte_mode.setImageResource(R.drawable.satellite_mode);
                    is_carte_mode = true;
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        });

        this.btn_car_mode = findViewById(R.id.imgbtn_showmap_car_mode);
        this.btn_walking_mode = findViewById(R.id.imgbtn_showmap_walk_mode);
        this.btn_car_mode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Switching from walking: the map is cleared and the markers re-added before the
                // new route is drawn, and isAnimateCamera is set so the fly-over does not run
                // again.
                if(!is_car_mode) {
                    is_car_mode = true;
                    isAnimateCamera = true;
                    mMap.clear();

                    mMap.addMarker(myMarker);
                    mMap.addMarker(mosqueeMarker);

                    btn_car_mode.setBackgroundResource(R.color.color_bg_btn_mode_showmap);
                    btn_walking_mode.setBackgroundResource(R.color.color_transpart);

                    // 1 = driving route
                    new GetRotueListTask(ShowMaps.this, startPosition, destinationPosition, 1, ShowMaps.this).execute();
                }
            }
        });

        this.btn_walking_mode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(is_car_mode){
                    is_car_mode = false;
                    isAnimateCamera = true;
                    mMap.clear();

                    mMap.addMarker(myMarker);
                    mMap.addMarker(mosqueeMarker);

                    btn_car_mode.setBackgroundResource(R.color.color_transpart);
                    btn_walking_mode.setBackgroundResource(R.color.color_bg_btn_mode_showmap);

                    // 2 = walking route
                    new GetRotueListTask(ShowMaps.this, startPosition, destinationPosition, 2, ShowMaps.this).execute();
                }
            }
        });

        //Creation du marker
        LatLng latlng_position = new LatLng(user_latitude,user_longitude);
        // Zoom 13 on the user is only the first view; the fly-over in the route callback moves the
        // camera afterwards.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng_position, 13));
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);


        BitmapDescriptor image_vous = BitmapDescriptorFactory.fromResource(R.drawable.vous_pin);
        BitmapDescriptor image_mosquee = BitmapDescriptorFactory.fromResource(R.drawable.mosque_pin);

        // Anchor (0.5, 1) puts the bottom centre of the pin on the coordinate.
        myMarker = new MarkerOptions().icon(image_vous).title(Utils.getString(R.string.you_are_here)).anchor(0.5f, 1).position(latlng_position);
        mMap.addMarker(myMarker);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        builder = builder.include(myMarker.getPosition());

        String lieu = hashmap.get("lieu");
        String nom_mosquee = hashmap.get(KEY_NAME);
        // Double.valueOf throws if the value is missing or not a number, so the caller must supply
        // both coordinates as numeric text.
        mosquee_latitude =  Double.valueOf(hashmap.get("mosq_lat"));
        mosquee_longitude = Double.valueOf(hashmap.get("mosq_lon"));

        mosqueeMarker = new MarkerOptions().title(nom_mosquee).anchor(0.5f, 1).snippet(lieu).
                position(new LatLng(mosquee_latitude,mosquee_longitude)).icon(image_mosquee);

        mMap.addMarker(mosqueeMarker);
        builder = builder.include(mosqueeMarker.getPosition());

        LatLngBounds bounds = builder.build();
        int padding =50;

        cu = CameraUpdateFactory.newLatLngBounds(bounds,padding);


        /**les traces entres les 2 positions**/
        //I want to start my fly from current position to destination position
        startPosition = new LatLng(user_latitude,user_longitude);
        destinationPosition = new LatLng(mosquee_latitude,mosquee_longitude);

        //Now fetch the routes between these positions
        new GetRotueListTask(ShowMaps.this, startPosition, destinationPosition, 1, ShowMaps.this).execute();
    }


    /**
     * The flag selects the duration: true gives a 1 ms animation, which acts as a jump, and false
     * gives a 2000 ms flight.
     */
    private void changeCamera(CameraUpdate update, GoogleMap.CancelableCallback cancelableCallback, boolean isAnimate)
    {
        if (isAnimate)
            mMap.animateCamera(update , 1 ,cancelableCallback);
        else
            mMap.animateCamera(update , 2000 , cancelableCallback);
    }

    @Override
    public void OnDirectionListReceived(List<LatLng> latLngs, String[] strings) {
        // A null list means no route arrived, so the labels and the map are left as they are.
        if( latLngs != null)
        {
            // strings[1] holds the distance in metres. From 1000 upward the text in strings[0] is
            // shown as received; below that the metres are shown, so 750 becomes "750 m".
            int distance = Integer.parseInt(strings[1]);
            if (distance >= 1000){
                tv_distance.setText(strings[0]);
            }
            else{
                tv_distance.setText(distance + " m");
            }

            // strings[3] holds the time in seconds, and integer division truncates it: 45 shows
            // "45 s", 125 shows "2 min", and 3725 shows "1h 2min".
            int time = Integer.parseInt(strings[3]);
            if (time < 60){
                tv_time.setText( time + " s");
            }else if (time < 3600){
                tv_time.setText( (time/60) + " min");
            }else {

                // Hours do not wrap at 24, so 90000 s shows "25h 0min".
                int hours = (time / 60) / 60, minutes = (time / 60) % 60;
                tv_time.setText(hours + "h " + minutes + "min");
            }

            //Build the option of Polyline
            PolylineOptions polylineOptions = new PolylineOptions().width(6).color(Color.RED);

            for (int i = 0; i <latLngs.size(); i++) {
                polylineOptions.add(latLngs.get(i));
            }
            //draw the route
            mMap.addPolyline(polylineOptions);
            //Now create the animation
            //See how I fly
            final CameraPosition mCameraPositionFrom = new CameraPosition.Builder()
                    .target(startPosition).zoom(15.5f).bearing(0).tilt(25).build();

            final CameraPosition mCPTo = new CameraPosition.Builder()
                    .target(destinationPosition).zoom(15.5f).bearing(0).tilt(50).build();

            // Runs only for the first route. It chains three camera moves through onFinish: a jump
            // to the start at tilt 25, a 2000 ms flight to the destination at tilt 50, then a 2000
            // ms move to frame both points. The empty onCancel stops the chain if the user
            // interrupts it.
            if (!isAnimateCamera)
            {
                changeCamera( CameraUpdateFactory.newCameraPosition(mCameraPositionFrom), new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        changeCamera(CameraUpdateFactory.newCameraPosition(mCPTo), new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {

                                LatLngBounds bounds = new LatLngBounds.Builder()
                                        .include(startPosition)
                                        .include(destinationPosition).build();

                                // isAnimateCamera is read when this step runs, not when the chain
                                // started.
                                changeCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50), null, isAnimateCamera);
                            }

                            @Override
                            public void onCancel() {

                            }
                        }, isAnimateCamera);
                    }

                    @Override
                    public void onCancel() {

                    }
                },true);

            }
        }
    }
}
