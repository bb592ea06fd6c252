package ma.mazdev.adanmuslim.web;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.TestSupport;
import ma.mazdev.adanmuslim.compass.Compass;
import ma.mazdev.adanmuslim.compass.QiblaDirectionCalculator;
import ma.mazdev.adanmuslim.compass.QiblaOnMap;
import ma.mazdev.adanmuslim.compass.dialog_info;
import ma.mazdev.adanmuslim.utils.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QiblaTest {

    private static final double CASABLANCA_QIBLA = 93.6758;
    private final Context app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    private MediaPlayer beep;

    @Before
    public void setUp() {
        TestSupport.storeCasablanca();
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beep = player);
    }

    private Compass compass(int soundMode) {
        Prefs.setPrefIntId(R.string.sound_compass_mode, soundMode);
        return Robolectric.buildActivity(Compass.class).setup().get();
    }

    /** Phone flat, screen up, its top towards heading (degrees from north). */
    private void face(double heading) throws InterruptedException {
        double r = Math.toRadians(heading);
        send(accelerometer, 0, 0, 9.81f);
        send(magnetometer, (float) (-20 * Math.sin(r)), (float) (20 * Math.cos(r)), -40);
    }

    /** Compass redraws at most every 30 ms of wall-clock time. */
    private void send(Sensor sensor, float... values) throws InterruptedException {
        Thread.sleep(40);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    private static int image(Compass compass, int id) {
        return shadowOf(((ImageView) compass.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private long[] vibration() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
    }

    @Test
    public void bearingIsTheGreatCircleCourseToTheKaaba() {
        assertEquals(118.99, QiblaDirectionCalculator.getQiblaDirectionFromNorth(51.5074, -0.1278), 0.05);
        assertEquals(295.15, QiblaDirectionCalculator.getQiblaDirectionFromNorth(-6.2088, 106.8456), 0.05);
    }

    @Test
    public void showsTheStoredPlacesQiblaAndCoordinatesAndOpensInfoAndMap() {
        Compass compass = compass(0);
        assertEquals("Qibla: 93,7", ((TextView) compass.findViewById(R.id.tv_qibla_deg_ville)).getText().toString());
        assertEquals("Lat: 33,5731 (33°34'23\" N)", ((TextView) compass.findViewById(R.id.tv_qibla_lat)).getText().toString());
        assertTrue(((TextView) compass.findViewById(R.id.tv_qibla_long)).getText().toString().endsWith("7,5898 (7°35'23\" W)"));

        compass.findViewById(R.id.btn_info_qibla_message).performClick();
        assertEquals(dialog_info.class.getName(), shadowOf(compass).getNextStartedActivity().getComponent().getClassName());
        compass.findViewById(R.id.imgbtn_showmap_qibla).performClick();
        Intent map = shadowOf(compass).getNextStartedActivity();
        assertEquals(QiblaOnMap.class.getName(), map.getComponent().getClassName());
        assertEquals(33.5731, map.getDoubleExtra("user_latitude", 0), 1e-9);
    }

    @Test
    public void facingTheQiblaGreensTheArrowAndBeepsOnce() throws Exception {
        Compass compass = compass(0);
        face(200);
        assertEquals(R.drawable.compass_arrow_jaun, image(compass, R.id.image_qibla));
        face(Math.floor(CASABLANCA_QIBLA) + 0.5);
        assertEquals(R.drawable.compass_arrow_vert, image(compass, R.id.image_qibla));
        assertTrue(beep.isPlaying());
        beep.pause();
        face(Math.floor(CASABLANCA_QIBLA) + 0.5);
        assertFalse(beep.isPlaying());
        assertNull(vibration());
    }

    @Test
    public void closingTheCompassReleasesItsBeep() {
        Prefs.setPrefIntId(R.string.sound_compass_mode, 0);
        Robolectric.buildActivity(Compass.class).setup().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(beep).getState());
    }

    @Test
    public void vibrateModeVibrates() throws Exception {
        compass(1);
        face(CASABLANCA_QIBLA);
        assertEquals(100, vibration()[1]);
        assertFalse(beep.isPlaying());
    }

    @Test
    public void muteModeStaysSilent() throws Exception {
        Compass compass = compass(2);
        face(CASABLANCA_QIBLA);
        assertEquals(R.drawable.compass_arrow_vert, image(compass, R.id.image_qibla));
        assertFalse(beep.isPlaying());
        assertNull(vibration());
    }

    @Test
    public void soundButtonCyclesAndRemembersTheMode() {
        Compass compass = compass(0);
        compass.findViewById(R.id.btn_qibla_sound).performClick();
        assertEquals(1, Prefs.getPrefIntId(R.string.sound_compass_mode));
        compass = Robolectric.buildActivity(Compass.class).setup().get();
        assertEquals(R.drawable.btn_vibrate, image(compass, R.id.btn_qibla_sound));
        compass.findViewById(R.id.btn_qibla_sound).performClick();
        assertEquals(R.drawable.btn_mute, image(compass, R.id.btn_qibla_sound));
        compass.findViewById(R.id.btn_qibla_sound).performClick();
        assertEquals(R.drawable.btn_sound, image(compass, R.id.btn_qibla_sound));
        assertEquals(0, Prefs.getPrefIntId(R.string.sound_compass_mode));
    }

    @Test
    public void mapHoldsTheUserTheKaabaAndTheLineBetween() {
        Intent intent = new Intent(app, QiblaOnMap.class).putExtra("user_latitude", 33.5731).putExtra("user_longitude", -7.5898);
        QiblaOnMap screen = Robolectric.buildActivity(QiblaOnMap.class, intent).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, map[0].getMarkers().size());
        assertEquals(-7.5898, map[0].getMarkers().get(0).getPosition().longitude, 1e-9);
        assertEquals(39.8262, map[0].getMarkers().get(1).getPosition().longitude, 1e-9);
        assertEquals(2, map[0].getPolylines().get(0).getPoints().size());
    }
}
