package ma.mazdev.adanmuslim.nearbymosque;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ma.mazdev.adanmuslim.utils.Prefs;
import ma.mazdev.adanmuslim.utils.Utils;

/**
 * Asks the directions web service (its address in the preference "url_directions") for the route
 * between two points, and reads the route's points, distance and duration from the answer.
 */
public class GMapV2Direction {
    public final static String MODE_DRIVING = "driving";
    public final static String MODE_WALKING = "walking";

    public interface DirecitonReceivedListener {
        void OnDirectionListReceived(List<LatLng> mPointList, String[] strings);
    }

    /** The first leg of the first route, or null when the service can't be reached or finds none. */
    public JSONObject getLeg(LatLng start, LatLng end, String mode) {
        try {
            // "?origin=" is appended, so the stored address must carry no query of its own; mode
            // is one of the MODE_ values.
            JSONObject json = new JSONObject(Utils.getUrl(Prefs.getPrefString("url_directions",
                    "https://maps.googleapis.com/maps/api/directions/json")
                    + "?origin=" + start.latitude + "," + start.longitude
                    + "&destination=" + end.latitude + "," + end.longitude + "&mode=" + mode));
            // An answer with no routes or no legs throws here and so also gives null.
            return json.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0);
        } catch (Exception e) {
            Utils.logd("GMapV2Direction: " + e);
            return null;
        }
    }

    /** The start of the first step, then the end of every step. */
    public List<LatLng> getDirection(JSONObject leg) throws JSONException {
        JSONArray steps = leg.getJSONArray("steps");
        List<LatLng> points = new ArrayList<>();
        // A leg with no steps throws here. Otherwise n steps give n + 1 points, e.g. 3 steps give
        // 4.
        points.add(latLng(steps.getJSONObject(0).getJSONObject("start_location")));
        for (int i = 0; i < steps.length(); i++) {
            points.add(latLng(steps.getJSONObject(i).getJSONObject("end_location")));
        }
        return points;
    }

    /** {distance text, distance in metres, duration text, duration in seconds}. */
    public String[] getDistanceDuration(JSONObject leg) throws JSONException {
        JSONObject distance = leg.getJSONObject("distance");
        JSONObject duration = leg.getJSONObject("duration");
        // Distances and durations come as strings of the integer values, e.g. 1530 metres as
        // "1530".
        return new String[]{distance.getString("text"), String.valueOf(distance.getInt("value")),
                duration.getString("text"), String.valueOf(duration.getInt("value"))};
    }

    private LatLng latLng(JSONObject location) throws JSONException {
        return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
    }
}
