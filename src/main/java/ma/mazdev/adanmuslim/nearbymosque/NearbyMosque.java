/*
 * Reads the stored place once, then, if the device is online, runs SearchTask in the background to
 * ask the places service for mosques within RADIUS metres. SearchTask turns each result into a
 * string map holding the name, vicinity, coordinates, a distance label and raw metres, and sorts
 * the maps by metres. On the main thread it then keeps the list in places and either shows it in
 * the list view or puts a state message in tv_state. A tap looks up the row's map in places by
 * position and sends it, with the user's coordinates, to ShowMaps.
 */
package ma.mazdev.adanmuslim.nearbymosque;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.ui.settings.activities.ActivityLocale;
import ma.mazdev.adanmuslim.utils.MyLocation;
import ma.mazdev.adanmuslim.utils.Prefs;
import ma.mazdev.adanmuslim.utils.Utils;

/**
 * Mosques around the stored place, from the places web service (its address in the preference
 * "url_places"), nearest first; a tap shows the way to one on ShowMaps.
 */
public class NearbyMosque extends ActivityLocale implements AdapterView.OnItemClickListener {

    /**
     * Search radius in metres, sent as the radius query parameter (10 km).
     */
    private static final int RADIUS = 10000;

    /**
     * Filled from the stored location in onCreate. Used for the query and for each distance, and
     * passed on to ShowMaps.
     */
    private double latitude;
    private double longitude;
    private TextView tv_state;
    /**
     * Set in onPostExecute to the same list the adapter shows, so a row position indexes the
     * matching map.
     */
    private ArrayList<HashMap<String, String>> places;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_mosque);
        tv_state = findViewById(R.id.tv_mosque_state);
        ((ListView) findViewById(R.id.list)).setOnItemClickListener(this);

        // The stored preference location is used here, not a live GPS fix.
        MyLocation loc = Prefs.getPrefLocation();
        latitude = loc.getLatitude();
        longitude = loc.getLongitude();
        // When offline no search starts, so the list stays empty and places stays unset.
        if (!Utils.isOnline(this)) {
            tv_state.setText(R.string.mosque_offline);
        } else {
            tv_state.setText(R.string.mosque_searching);
            // Runs after latitude and longitude are assigned, because doInBackground reads them.
            new SearchTask().execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ShowMaps.class);
        intent.putExtra("user_latitude", latitude);
        intent.putExtra("user_longitude", longitude);
        // The HashMap goes into the intent as a Serializable extra.
        intent.putExtra("near_places", places.get(position));
        startActivity(intent);
    }

    /**
     * Below 1000 m the rounded metres are shown; from 1000 m on, kilometres as a float. For
     * example, 850.4 gives 850 in the metre string and 2345 gives 2.345 in the kilometre string.
     */
    private String distanceText(float metres) {
        return metres < 1000 ? getString(R.string.mosque_distance_m, Math.round(metres))
                : getString(R.string.mosque_distance_km, metres / 1000);
    }

    /** The places found, nearest first; null when the service can't be reached or answers wrongly. */
    private class SearchTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
            try {
                // Any failure here, such as no answer, bad JSON or a missing required key, reaches
                // the catch and makes the whole search null.
                JSONObject json = new JSONObject(Utils.getUrl(Prefs.getPrefString("url_places",
                        "https://maps.googleapis.com/maps/api/place/nearbysearch/json")
                        + "?location=" + latitude + "," + longitude + "&radius=" + RADIUS + "&type=mosque"));
                JSONArray results = json.getJSONArray("results");
                ArrayList<HashMap<String, String>> found = new ArrayList<>();
                for (int i = 0; i < results.length(); i++) {
                    JSONObject place = results.getJSONObject(i);
                    JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
                    HashMap<String, String> map = new HashMap<>();
                    map.put(ShowMaps.KEY_NAME, place.getString("name"));
                    // Vicinity and reference are optional and become "" when absent, while name
                    // and geometry are required: getString or getJSONObject throws on them.
                    map.put(ShowMaps.KEY_VICINITY, place.optString("vicinity"));
                    map.put(ShowMaps.KEY_REFERENCE, place.optString("reference"));
                    // The vicinity is stored again under a second key, "lieu".
                    map.put("lieu", place.optString("vicinity"));
                    map.put("mosq_lat", String.valueOf(location.getDouble("lat")));
                    map.put("mosq_lon", String.valueOf(location.getDouble("lng")));
                    // distanceBetween writes the distance in metres to result[0]; one slot is
                    // enough because only the distance is read.
                    float[] result = new float[1];
                    Location.distanceBetween(latitude, longitude, location.getDouble("lat"), location.getDouble("lng"), result);
                    map.put("distance", distanceText(result[0]));
                    // The raw metres are kept as text because the map holds only strings. The sort
                    // parses them back, since the display label mixes units and can't be compared.
                    map.put("metres", String.valueOf(result[0]));
                    found.add(map);
                }
                // Ascending by metres, so the nearest mosque comes first. Collections.sort is
                // stable, so equal distances keep the service's order.
                Collections.sort(found, new Comparator<HashMap<String, String>>() {
                    public int compare(HashMap<String, String> a, HashMap<String, String> b) {
                        return Float.compare(Float.parseFloat(a.get("metres")), Float.parseFloat(b.get("metres")));
                    }
                });
                return found;
            } catch (Exception e) {
                Utils.logd("NearbyMosque: " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> found) {
            // Assigned even when null or empty, so places always mirrors the last search result.
            places = found;
            if (found == null) {
                tv_state.setText(R.string.mosque_error);
            } else if (found.isEmpty()) {
                tv_state.setText(R.string.mosque_none);
            } else {
                tv_state.setVisibility(View.GONE);
                ((ListView) findViewById(R.id.list)).setAdapter(new SimpleAdapter(NearbyMosque.this, found,
                        R.layout.item_nearby_mosque, new String[]{ShowMaps.KEY_NAME, ShowMaps.KEY_VICINITY, "distance"},
                        new int[]{R.id.tv_mosque_name, R.id.tv_mosque_vicinity, R.id.tv_mosque_distance}));
            }
        }
    }
}
