package ma.mazdev.adanmuslim;

import android.media.MediaPlayer;
import android.os.Looper;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.Callable;

import ma.mazdev.adanmuslim.ui.settings.activities.LocationActivity;
import ma.mazdev.adanmuslim.utils.MyLocation;
import ma.mazdev.adanmuslim.utils.Prefs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What several tests set up: web services on the stand-in server, a stored place, players; and waiting. */
public final class TestSupport {

    /** The player made last since emulateMediaPlayer(). */
    public static MediaPlayer player;

    private TestSupport() {
    }

    public static void pointServicesAt(String base) {
        // Each web service preference points at base/<name>, for example url_geocoding at
        // base/geocoding. Utils reads these keys on every request.
        for (String name : new String[]{"geocoding", "elevation", "places", "directions", "quran", "athan"}) {
            Prefs.setPrefString("url_" + name, base + "/" + name);
        }
    }

    /** Stores a place under the keys AutomaticLocationDialog.onOkClick writes. */
    public static void storePlace(String cityId, String city, String countryId, String country, int p,
                                  double lat, double lon, double alt, double timezone, String zoneName) {
        // dst is 0, as in the places DbHelper builds.
        LocationActivity.save(new MyLocation(cityId, city, countryId, country, lat, lon, alt, timezone, zoneName, 0, p), lat, lon);
    }

    public static void storeCasablanca() {
        // Storing a language as well lets MainActivity open without the first-start language
        // dialog, with texts in English.
        Prefs.setPrefString("perf_lang", "en");
        storePlace("1001", "Casablanca", "138", "Morocco", 14, 33.5731, -7.5898, 50, 0, "Africa/Casablanca");
    }

    /** Players of a minute's sound; start() before a source is ignored as on a device (Robolectric's throws unless told). */
    public static void emulateMediaPlayer() {
        // Every source reports a duration of 60000 ms and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((created, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            // Overwritten by each new player, so tests see the most recent one.
            player = created;
        });
    }

    /** Runs the main looper until done (work of other threads lands there), for at most 30 seconds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // The condition is checked before any sleep, so one that is already true returns at once.
        // On timeout, the assertion below fails.
        for (long end = System.currentTimeMillis() + 30000; !done.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            // Each turn runs what other threads have posted to the main looper in the meantime.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }
}
