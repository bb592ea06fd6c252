package ma.mazdev.adanmuslim.nearbymosque;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.utils.Utils;

/**
 * Fetches the route between two points off the main thread (mode 1 driving, 2 walking) and hands
 * its points and {distance text, metres, duration text, seconds} to the listener; null points
 * when there is no route, which is also told to the user.
 */
public class GetRotueListTask extends AsyncTask<Void, Void, List<LatLng>> {
    private final Context context;
    private final LatLng start;
    private final LatLng end;
    private final int mode;
    private final GMapV2Direction.DirecitonReceivedListener listener;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it.
     */
    private String[] info;

    public GetRotueListTask(Context context, LatLng start, LatLng end, int mode,
                            GMapV2Direction.DirecitonReceivedListener listener) {
        this.context = context;
        this.start = start;
        this.end = end;
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    protected List<LatLng> doInBackground(Void... params) {
        GMapV2Direction md = new GMapV2Direction();
        // Any mode other than 2, not only 1, asks for driving.
        JSONObject leg = md.getLeg(start, end, mode == 2 ? GMapV2Direction.MODE_WALKING : GMapV2Direction.MODE_DRIVING);
        try {
            if (leg != null) {
                // Distance and duration are read before the points, so info can be set while the
                // points fail and null is returned.
                info = md.getDistanceDuration(leg);
                return md.getDirection(leg);
            }
        } catch (JSONException e) {
            Utils.logd("GetRotueListTask: " + e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<LatLng> points) {
        // Runs on the main thread. The listener is always called, also with null points and then
        // possibly null info.
        if (points == null) {
            Toast.makeText(context, R.string.route_not_found, Toast.LENGTH_SHORT).show();
        }
        listener.OnDirectionListReceived(points, info);
    }
}
