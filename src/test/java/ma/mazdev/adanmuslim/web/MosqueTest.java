package ma.mazdev.adanmuslim.web;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.TestSupport;
import ma.mazdev.adanmuslim.nearbymosque.NearbyMosque;
import ma.mazdev.adanmuslim.nearbymosque.ShowMaps;
import standin.StandInServer;

import static ma.mazdev.adanmuslim.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MosqueTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        TestSupport.pointServicesAt("http://127.0.0.1:" + server.port());
        TestSupport.storeCasablanca();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private NearbyMosque mosques() throws Exception {
        NearbyMosque screen = Robolectric.buildActivity(NearbyMosque.class).setup().get();
        ListView list = screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        return screen;
    }

    private static String row(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list).findViewById(id));
    }

    /** Taps the nearest mosque and waits for the driving route. */
    private ShowMaps route() throws Exception {
        NearbyMosque screen = mosques();
        ListView list = screen.findViewById(R.id.list);
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        ShowMaps maps = Robolectric.buildActivity(ShowMaps.class, intent).setup().get();
        waitFor(() -> text(maps.findViewById(R.id.tv_time)).length() > 0);
        return maps;
    }

    private static GoogleMap map(ShowMaps maps) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    @Test
    public void listsTheMosquesNearTheStoredPlaceNearestFirst() throws Exception {
        ListView list = mosques().findViewById(R.id.list);
        assertEquals(4, list.getCount());
        assertEquals("Mohammadi Mosque", row(list, 0, R.id.tv_mosque_name));
        assertEquals("Habous, Casablanca", row(list, 0, R.id.tv_mosque_vicinity));
        String[] distances = new String[4];
        for (int i = 0; i < 4; i++) {
            distances[i] = row(list, i, R.id.tv_mosque_distance);
        }
        assertEquals("1.4 km, 4.0 km, 4.1 km, 5.6 km", String.join(", ", distances));
    }

    @Test
    public void tapShowsBothMarkersTheRouteAndItsDistanceAndTime() throws Exception {
        ShowMaps maps = route();
        HashMap<?, ?> mosque = (HashMap<?, ?>) maps.getIntent().getSerializableExtra("near_places");
        assertEquals("casablanca-3", mosque.get(ShowMaps.KEY_REFERENCE));
        assertEquals(33.5731, maps.getIntent().getDoubleExtra("user_latitude", 0), 1e-9);
        GoogleMap map = map(maps);
        assertEquals(2, map.getMarkers().size());
        assertEquals("Mohammadi Mosque", map.getMarkers().get(1).getTitle());
        assertEquals(5, map.getPolylines().get(0).getPoints().size());
        assertEquals("1.4 km", text(maps.findViewById(R.id.tv_distance)));
        assertEquals("2 min", text(maps.findViewById(R.id.tv_time)));
    }

    @Test
    public void walkingTakesLongerThanDriving() throws Exception {
        ShowMaps maps = route();
        maps.findViewById(R.id.imgbtn_showmap_walk_mode).performClick();
        waitFor(() -> text(maps.findViewById(R.id.tv_time)).equals("17 min"));
        maps.findViewById(R.id.imgbtn_showmap_car_mode).performClick();
        waitFor(() -> text(maps.findViewById(R.id.tv_time)).equals("2 min"));
        assertEquals(1, map(maps).getPolylines().size());
    }

    @Test
    public void satelliteButtonSwitchesTheMapTypeAndItsIcon() throws Exception {
        HashMap<String, String> mosque = new HashMap<>();
        mosque.put(ShowMaps.KEY_NAME, "Badr Mosque");
        mosque.put("lieu", "Maarif, Casablanca");
        mosque.put("mosq_lat", "33.572");
        mosque.put("mosq_lon", "-7.633");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowMaps.class)
                .putExtra("user_latitude", 33.5731).putExtra("user_longitude", -7.5898).putExtra("near_places", mosque);
        ShowMaps maps = Robolectric.buildActivity(ShowMaps.class, intent).setup().get();
        ImageView button = maps.findViewById(R.id.imgbtn_showmap_carte_mode);
        button.performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(maps).getMapType());
        assertEquals(R.drawable.carte_mode, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map(maps).getMapType());
        assertEquals(R.drawable.satellite_mode, shadowOf(button.getDrawable()).getCreatedFromResId());
        // the route asked for on opening lands here, not in the next test
        TestSupport.waitFor(() -> text(maps.findViewById(R.id.tv_time)).length() > 0);
    }

    @Test
    public void offlineSaysSoInsteadOfSearching() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        NearbyMosque screen = Robolectric.buildActivity(NearbyMosque.class).setup().get();
        assertEquals(screen.getString(R.string.mosque_offline), text(screen.findViewById(R.id.tv_mosque_state)));
        assertNull(((ListView) screen.findViewById(R.id.list)).getAdapter());
    }
}
