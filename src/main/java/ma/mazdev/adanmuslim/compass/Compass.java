/*
 * Qibla compass screen. Accelerometer and magnetometer listeners are added in onResume and removed
 * in onPause. They feed onSensorChanged, which derives a heading in degrees through northdegree
 * and the shared sensor buffers. The location stored in Prefs, re-read on each resume, gives the
 * qibla bearing through QiblaDirectionCalculator. onSensorChanged throttles three updates: the
 * degree text once a second, the dial layer rotation every 30 ms and the arrow rotation toward the
 * qibla every 200 ms. When the whole-degree heading equals the whole-degree bearing, the arrow
 * takes its aligned drawable and a beep or vibration plays according to sound_type, which the
 * sound button cycles and saves.
 */
package ma.mazdev.adanmuslim.compass;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.ui.settings.activities.ActivityLocale;
import ma.mazdev.adanmuslim.utils.MyLocation;
import ma.mazdev.adanmuslim.utils.Prefs;
import ma.mazdev.adanmuslim.utils.Utils;

public class Compass extends ActivityLocale implements SensorEventListener {

    TextView txt_degree;
    float lastDegree = 0;
    double newDegree = 0;
    DecimalFormat df = new DecimalFormat("0.0");
    /**
     * End angle of the last arrow animation; each new animation starts from it, so the rotations
     * chain without jumping.
     */
    private float currentDegree = 0f;
    /**
     * The same chaining angle for the dial layer animation.
     */
    private float currentDegree_layer = 0f;
    double latitude = 0.0;
    double longitude = 0.0;
    Address myAddresse = null;
    Geocoder geocoder;
    ImageView img_compass_arrow;
    private ImageView img_layer;
    private ImageView img_layer_vert;
    private TextView txtv_degree;

    TextView tv_qibla_deg_ville, tv_qibla_lat, tv_qibla_lon;
    private NumberFormat fnumbr1;
    private NumberFormat fnumbr9;
    boolean waiting_Geo = false;
    boolean is_GPS = false;
    private long lastUpdate_degree;
    private ImageButton btn_qibla_sound;
    private int sound_type;
    /**
     * True while the compass is aligned. It is set on an exact whole-degree match and cleared only
     * when the gap exceeds one degree, so the beep or vibration fires once per alignment rather
     * than on every event.
     */
    private boolean is_vert = false;

    protected int compass_arrow_vert = R.drawable.compass_arrow_vert;
    protected int compass_layer_vert = R.drawable.compass_layer_vert;
    protected int border_deg_vert = R.drawable.border_deg_vert;

    Typeface face;

    private long lastUpdate = 0;
    protected boolean is_animation_end = true;
    RelativeLayout layout_layer_jaun;
    private long lastUpdate_layer = 0;
    Context context;

    Location localLocation = new Location("");
    Location here = new Location("");

    private Vibrator vibr;
    private long[] pattern;

    MediaPlayer beep;


    private RotateAnimation ra_layer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass);

        this.context = this;
        // French number formats use a comma as the decimal separator; fnumbr9 keeps up to nine
        // decimals for coordinates and fnumbr1 keeps one for angles.
        fnumbr9 = NumberFormat.getInstance(Locale.FRENCH);
        fnumbr9.setMaximumFractionDigits(9);
        fnumbr1 = NumberFormat.getInstance(Locale.FRENCH);
        fnumbr1.setMaximumFractionDigits(1);
        tv_qibla_deg_ville = findViewById(R.id.tv_qibla_deg_ville);
        tv_qibla_lat = findViewById(R.id.tv_qibla_lat);
        tv_qibla_lon = findViewById(R.id.tv_qibla_long);
        beep = MediaPlayer.create(this, R.raw.beep_qibla);
        vibr = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // 0 duration to start immediately, then vibrate for 100ms
        pattern = new long[]{0, 100};
        face = Typeface.createFromAsset(getAssets(), "digital_7mi.ttf");

        layout_layer_jaun = findViewById(R.id.layout_layer_jaun);

        img_compass_arrow = findViewById(R.id.image_qibla);
        img_layer = findViewById(R.id.img_layer);
        img_layer_vert = findViewById(R.id.img_layer_vert);
        txtv_degree = findViewById(R.id.txtv_degree);
        txtv_degree.setTypeface(face);
        ImageButton btn_info_qibla_message = findViewById(R.id.btn_info_qibla_message);
        btn_info_qibla_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Compass.this, dialog_info.class);
                context.startActivity(intent);
            }
        });
        ImageButton imgbtn_showmap_qibla = Compass.this
                .findViewById(R.id.imgbtn_showmap_qibla);
        imgbtn_showmap_qibla.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(Compass.this, QiblaOnMap.class);
                intent.putExtra("user_latitude", latitude);
                intent.putExtra("user_longitude", longitude);
                context.startActivity(intent);
            }
        });
        btn_qibla_sound = findViewById(R.id.btn_qibla_sound);
        btn_qibla_sound.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cycles 0 (sound), 1 (vibrate), 2 (mute) and back to 0.
                sound_type++;
                sound_type %= 3;
                soundType(sound_type);
            }
        });
        // Restores the saved mode before the first sensor event arrives.
        sound_type = Prefs.getPrefIntId(R.string.sound_compass_mode);
        soundType(sound_type);

    }


    /**
     * The icon follows the field this.sound_type, while the parameter is what gets saved; every
     * caller passes the field, so the two match.
     */
    public void soundType(int sound_type) {
        if (this.sound_type == 0) {
            btn_qibla_sound.setImageResource(R.drawable.btn_sound);
        }
        if (this.sound_type == 1) {
            btn_qibla_sound.setImageResource(R.drawable.btn_vibrate);
        }
        if (this.sound_type == 2) {
            btn_qibla_sound.setImageResource(R.drawable.btn_mute);
        }
        Prefs.setPrefIntId(R.string.sound_compass_mode, sound_type);
    }

    public float getDistance(double LatA, double LongA, double LatB,
                             double LongB) {

        // distanceBetween writes the distance in metres to result[0] and the bearings after it, so
        // the array needs room for three values.
        float[] result = new float[3];
        Location.distanceBetween(LatA, LongA, LatB, LongB, result);
        return result[0];
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a location changed elsewhere takes effect when the user
        // returns.
        MyLocation loc = Prefs.getPrefLocation();
        latitude = loc.getLatitude();
        longitude = loc.getLongitude();
        registerListeners();
        showLatLon();
    }

    public void showLatLon() {
        // A coordinate of exactly 0 is read as no location, and the labels are left unset.
        if (latitude != 0 && longitude != 0) {
            double qibla_deg_ville = QiblaDirectionCalculator.getQiblaDirectionFromNorth(
                    latitude, longitude);
            tv_qibla_deg_ville.setText(Html.fromHtml("<b>Qibla:</b> " + fnumbr1.format(qibla_deg_ville)));
            tv_qibla_lat.setText(Html.fromHtml("<b>Lat:</b> " + fnumbr9.format(latitude) + "   (" + Utils.getLatitudeInDMS(latitude) + ")"));
            tv_qibla_lon.setText(Html.fromHtml("<b>Lon:</b> " + fnumbr9.format(longitude) + "   (" + Utils.getLongitudeInDMS(longitude) + ")"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterListeners();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void onSensorChanged(SensorEvent event) {
        long curTime = System.currentTimeMillis();
        // Called for both sensor types; each event refreshes one buffer and recomputes the heading
        // from the latest pair.
        final float tempDegree = (float) northdegree(event);

        lastDegree = tempDegree;

        if (Math.abs(tempDegree) > 360) {
            return;
        }
        // Without a location there is no qibla bearing to show, so the event is dropped.
        if (latitude == 0 && longitude == 0) {
            return;
        }
        // The degree label changes at most once a second to keep it readable.
        if ((curTime - lastUpdate_degree) > 1000) {
            lastUpdate_degree = curTime;

            txtv_degree.setText(fnumbr1.format(tempDegree) + "°");
        }

        float degree = 0;

        // The dial layer is redrawn at most every 30 ms. A 1 ms animation with fill-after acts as
        // an immediate jump to the new angle.
        if ((curTime - lastUpdate_layer) > 30) {
            lastUpdate_layer = curTime;

            here.setLatitude(latitude);
            here.setLongitude(longitude);
            double qibla_deg = QiblaDirectionCalculator.getQiblaDirectionFromNorth(
                    latitude, longitude);
            // Rotating by the negative heading turns the dial against the device, so its north
            // mark keeps pointing north.
            degree = (-tempDegree);
            ra_layer = new RotateAnimation(currentDegree_layer, degree,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            ra_layer.setDuration(1);
            ra_layer.setFillAfter(true);
            if (latitude == 0 && longitude == 0) {
            } else {
                img_layer.startAnimation(ra_layer);
                img_layer_vert.startAnimation(ra_layer);
                // Both angles are truncated before subtracting. Example: heading 93.7 and qibla
                // 93.2 give 93 - 93 = 0, which counts as aligned; heading 95.1 gives 2, which
                // clears alignment. A gap of exactly 1 keeps the current state.
                int beep_const = (int) tempDegree - (int) qibla_deg;

                if (Math.abs(beep_const) == 0) {
                    if (!is_vert) {
                        is_vert = true;
                        layout_layer_jaun.setVisibility(View.INVISIBLE);
                        if (sound_type == 0) {
                            beep.start();
                        }
                        if (sound_type == 1) {
                            vibr.vibrate(pattern, -1);
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                img_compass_arrow
                                        .setImageResource(compass_arrow_vert);
                            }
                        });
                        runOnUiThread(new Runnable() {
                            public void run() {
                                txtv_degree
                                        .setTextColor(getResources()
                                                .getColor(
                                                        R.color.color_rest_time_main));
                            }
                        });
                    }
                }
                // Leaving alignment restores the ordinary drawable, layer and text color, and
                // re-arms the beep.
                if ((Math.abs(beep_const) > 1) && (is_vert)) {
                    is_vert = false;
                    layout_layer_jaun.setVisibility(View.VISIBLE);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            img_compass_arrow
                                    .setImageResource(R.drawable.compass_arrow_jaun);
                        }
                    });
                    runOnUiThread(new Runnable() {
                        public void run() {
                            txtv_degree
                                    .setTextColor(getResources()
                                            .getColor(
                                                    R.color.color_rest_time_main_after));
                        }
                    });
                }
            }
            // Updated only inside the throttled block, so the next layer animation starts where
            // this one ended.
            currentDegree_layer = degree;
        }
        if ((curTime - lastUpdate) > 200) {
            lastUpdate = curTime;
            here.setLatitude(latitude);
            here.setLongitude(longitude);
            double qibla_deg = QiblaDirectionCalculator.getQiblaDirectionFromNorth(
                    latitude, longitude);

            // Heading minus bearing, negated, turns the arrow toward the qibla relative to the
            // device. Example: heading 100 and qibla 94 give toDegree 6, so the arrow rotates to
            // -6.
            float toDegree = (float) (tempDegree - qibla_deg);
            degree = (-toDegree);
            RotateAnimation ra = new RotateAnimation(currentDegree, degree,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            ra.setDuration(200);
            ra.setInterpolator(new LinearInterpolator());
            ra.setFillEnabled(true);
            ra.setFillAfter(true);

            if (latitude == 0 && longitude == 0) {
            } else {
                // currentDegree holds the previous -toDegree, so this sum is how far the target
                // moved. A move of 320 degrees or more, as when the heading wraps past 0/360,
                // skips the animation so the arrow does not spin the long way round; currentDegree
                // is still updated below.
                if (Math.abs(currentDegree + toDegree) < 320) {
                    img_compass_arrow.clearAnimation();
                    img_compass_arrow.startAnimation(ra);
                }
            }
            currentDegree = degree;
        }
    }

    private void registerListeners() {
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Both sensors report to this same listener at the game rate; the pair is unregistered in
        // onPause.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    private void unregisterListeners() {
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorManager.unregisterListener(this, accelerometer);
        sensorManager.unregisterListener(this, magnetometer);
    }

    public boolean isDeltaDegreeEnough(float degree1, float degree2) {
        // True when the two angles differ by more than half a degree modulo 360; e.g. 10 and 370.2
        // differ by 0.2 and give false.
        double d = Math.abs(degree1 - degree2) % 360.0F;
        return (d > 0.5D) && (d < 359.5D);
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Copies the event's values into the buffer for its sensor type; any other type returns 0
     * without touching the buffers. The rotation matrix then combines the latest gravity and
     * magnetic readings, the two remaps reorient its axes, and the azimuth is read from the
     * orientation.
     */
    public double northdegree(SensorEvent sensorEvent) {
        switch (sensorEvent.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                for (int i = 0; i < 3; i++) {
                    mGData[i] = sensorEvent.values[i];
                }
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                for (int i = 0; i < 3; i++) {
                    mMData[i] = sensorEvent.values[i];
                }
                break;
            default:
                return 0;
        }
        SensorManager.getRotationMatrix(mR, mI, mGData, mMData);
        SensorManager.remapCoordinateSystem(mR, SensorManager.AXIS_X,
                SensorManager.AXIS_Z, mR);
        SensorManager.remapCoordinateSystem(mR, SensorManager.AXIS_Y,
                SensorManager.AXIS_MINUS_X, mR);
        SensorManager.getOrientation(mR, mOrientation);

        float incl = SensorManager.getInclination(mI);
        // The azimuth from getOrientation lies in -π..π radians, so in degrees it lies in
        // -180..180. Adding 270 gives 90..450, and % 360 maps that to 0..360: e.g. -90 becomes 180
        // and 100 becomes 10.
        double az = mOrientation[0] * 57.2957795f; // looks like we dont need to deal
        // with negative degrees..
        az = 180 + az + 90;
        return az % 360;

    }

    /**
     * Buffers shared across events of both sensors, so each heading uses the newest reading of
     * each.
     */
    private final float[] mGData = new float[3];
    private final float[] mMData = new float[3];
    private final float[] mR = new float[16];
    private final float[] mI = new float[16];
    private final float[] mOrientation = new float[3];

    protected void onDestroy() {
        super.onDestroy();
        // Frees the beep player created in onCreate.
        if (beep != null) beep.release();
    }
}
