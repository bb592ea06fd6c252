// Stand-in for Google Play services maps (not served by any registry here), for running under Robolectric.
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** Keeps what it is given and draws it plainly: markers as their icons, polylines as lines, no tiles. */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final View view;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private CameraUpdate camera;
    private double centerLat, centerLng, pxPerDegree;

    GoogleMap(View view) {
        this.view = view;
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        view.invalidate();
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        view.invalidate();
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        view.invalidate();
    }

    /** Moves at once, then reports the move finished. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** What the map holds, for checks. */
    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public List<PolylineOptions> getPolylines() {
        return polylines;
    }

    void draw(Canvas canvas, int w, int h) {
        canvas.drawColor(mapType == MAP_TYPE_SATELLITE ? 0xff33402f : 0xfff0ede4);
        if (camera == null) {
            return;
        }
        if (camera.bounds != null) {
            LatLng sw = camera.bounds.southwest, ne = camera.bounds.northeast;
            centerLat = (sw.latitude + ne.latitude) / 2;
            centerLng = (sw.longitude + ne.longitude) / 2;
            pxPerDegree = Math.min((w - 2 * camera.padding) / Math.max(ne.longitude - sw.longitude, 1e-6),
                    (h - 2 * camera.padding) / Math.max(ne.latitude - sw.latitude, 1e-6));
        } else {
            centerLat = camera.target.latitude;
            centerLng = camera.target.longitude;
            pxPerDegree = 256 * Math.pow(2, camera.zoom) / 360;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (PolylineOptions line : polylines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            List<LatLng> points = line.getPoints();
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(x(points.get(i - 1), w), y(points.get(i - 1), h), x(points.get(i), w), y(points.get(i), h), paint);
            }
        }
        paint.setTextSize(24);
        paint.setTextAlign(Paint.Align.CENTER);
        for (MarkerOptions marker : markers) {
            float x = x(marker.getPosition(), w), y = y(marker.getPosition(), h);
            Drawable icon = view.getContext().getDrawable(marker.getIcon().resourceId);
            int top = (int) y - icon.getIntrinsicHeight();
            icon.setBounds((int) x - icon.getIntrinsicWidth() / 2, top, (int) x + icon.getIntrinsicWidth() / 2, (int) y);
            icon.draw(canvas);
            if (marker.getTitle() != null) {
                paint.setColor(mapType == MAP_TYPE_SATELLITE ? 0xffffffff : 0xff000000);
                float half = paint.measureText(marker.getTitle()) / 2;
                canvas.drawText(marker.getTitle(), Math.max(half, Math.min(w - half, x)), top - 8, paint);
            }
        }
    }

    private float x(LatLng p, int w) {
        return (float) (w / 2 + (p.longitude - centerLng) * pxPerDegree);
    }

    private float y(LatLng p, int h) {
        return (float) (h / 2 - (p.latitude - centerLat) * pxPerDegree);
    }
}
