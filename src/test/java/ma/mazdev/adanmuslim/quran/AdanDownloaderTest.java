/*
 * Drives the athan download screen end to end against a local HTTP server. The server is started
 * on a free port before each test, the app's service addresses are pointed at it, and media
 * playback is emulated so that the chosen data source can be read back. One test follows a single
 * athan from the server listing, through download and into the external storage folder, then into
 * the sound chooser and the Fajr alarm screen. The other test covers the screen with no network.
 */
package ma.mazdev.adanmuslim.quran;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.TestSupport;
import ma.mazdev.adanmuslim.adandownloader.AdanDownloader;
import ma.mazdev.adanmuslim.alarm.Alarm;
import ma.mazdev.adanmuslim.ui.dialogs.SoundAthanDialog;
import ma.mazdev.adanmuslim.ui.settings.activities.ActivateAdhanActivity;
import ma.mazdev.adanmuslim.ui.settings.activities.ShowAdanActivity;
import standin.StandInServer;

import static ma.mazdev.adanmuslim.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdanDownloaderTest {

    /**
     * A new server is started for each test and stopped after it, so no server is left between
     * tests.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick any free port; the real one is read back from port().
        server = StandInServer.start(0);
        TestSupport.pointServicesAt("http://127.0.0.1:" + server.port());
        TestSupport.emulateMediaPlayer();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so a failed test does not leave a server behind.
        server.stop();
    }

    @Test
    public void downloadsTheChosenAthanOnceIntoTheAthanFolder() throws Exception {
        // Writing to external storage is granted first, so onDownload reaches the network instead
        // of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final AdanDownloader screen = Robolectric.buildActivity(AdanDownloader.class).setup().get();
        final ListView list = screen.findViewById(R.id.list);
        // The list is filled in the background, so the test polls until the adapter has entries.
        waitFor(() -> list.getAdapter().getCount() > 0);
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(list.getAdapter().getItem(i));
        }
        // The server's three athans, in this order; position 1 is Madinah.
        assertEquals(Arrays.asList("Al-Aqsa", "Madinah", "Makkah"), shown);

        // Only the position matters to the screen; the view is null.
        list.performItemClick(null, 1, 1);
        screen.onDownload(null);
        // The download finishes in the background, and the success toast marks the moment the file
        // is complete.
        waitFor(() -> screen.getString(R.string.athan_downloaded).equals(ShadowToast.getTextOfLatestToast()));
        File dir = new File(Environment.getExternalStorageDirectory(), "AdhanMuslim");
        // The saved file must be byte for byte the same as the file the server serves.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/athan/Madinah.mp3").toPath()),
                Files.readAllBytes(new File(dir, "Madinah.mp3").toPath()));

        // A second request for the same athan stops at the check for an existing file: it shows a
        // different toast, and the folder still holds just the one file.
        screen.onDownload(null);
        assertEquals(screen.getString(R.string.athan_already_downloaded), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Madinah.mp3"), Arrays.asList(dir.list()));
        ListView sounds = new SoundAthanDialog(screen).findViewById(R.id.list);
        // The downloaded athan appears in the sound chooser as its last entry, by name without the
        // extension.
        assertEquals("Madinah", sounds.getAdapter().getItem(sounds.getCount() - 1));

        Robolectric.buildActivity(ActivateAdhanActivity.class).setup().get().findViewById(R.id.athan_fajr).performClick();
        Dialog fajr = ShadowDialog.getLatestDialog();
        sounds = fajr.findViewById(R.id.list_sound);
        // The last sound in the Fajr dialog is the downloaded one; OK saves it as Fajr's athan.
        sounds.performItemClick(null, sounds.getCount() - 1, 0);
        fajr.findViewById(R.id.OkButton).performClick();
        // A place is stored before the alarm screen opens.
        TestSupport.storeCasablanca();
        Intent athan = new Intent().putExtra("prayer_code", Alarm.code_adhan_fajr);
        Robolectric.buildActivity(ShowAdanActivity.class, athan).setup();
        // The Fajr alarm screen plays the downloaded file from its absolute path.
        assertEquals(DataSource.toDataSource(new File(dir, "Madinah.mp3").getAbsolutePath()),
                shadowOf(TestSupport.player).getDataSource());
    }

    @Test
    public void offlineTheScreenSaysSo() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen reports that it is offline instead of loading the
        // list.
        shadowOf(cm).setActiveNetworkInfo(null);
        AdanDownloader screen = Robolectric.buildActivity(AdanDownloader.class).setup().get();
        assertEquals(screen.getString(R.string.athan_offline), ((TextView) screen.findViewById(R.id.tv_state)).getText().toString());
    }
}
