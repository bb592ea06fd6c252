package ma.mazdev.adanmuslim.quran;

import android.content.Context;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.TestSupport;
import ma.mazdev.adanmuslim.adandownloader.AdanDownloader;
import ma.mazdev.adanmuslim.ui.dialogs.SoundAthanDialog;
import standin.StandInServer;

import static ma.mazdev.adanmuslim.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdanDownloaderTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        TestSupport.pointServicesAt("http://127.0.0.1:" + server.port());
        TestSupport.emulateMediaPlayer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadsTheChosenAthanOnceIntoTheAthanFolder() throws Exception {
        final AdanDownloader screen = Robolectric.buildActivity(AdanDownloader.class).setup().get();
        final ListView list = screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(list.getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList("Al-Aqsa", "Madinah", "Makkah"), shown);

        list.performItemClick(null, 1, 1);
        screen.onDownload(null);
        waitFor(() -> screen.getString(R.string.athan_downloaded).equals(ShadowToast.getTextOfLatestToast()));
        File dir = new File(Environment.getExternalStorageDirectory(), "AdhanMuslim");
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/athan/Madinah.mp3").toPath()),
                Files.readAllBytes(new File(dir, "Madinah.mp3").toPath()));

        screen.onDownload(null);
        assertEquals(screen.getString(R.string.athan_already_downloaded), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Madinah.mp3"), Arrays.asList(dir.list()));
        ListView sounds = new SoundAthanDialog(screen).findViewById(R.id.list);
        assertEquals("Madinah", sounds.getAdapter().getItem(sounds.getCount() - 1));
    }

    @Test
    public void offlineTheScreenSaysSo() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AdanDownloader screen = Robolectric.buildActivity(AdanDownloader.class).setup().get();
        assertEquals(screen.getString(R.string.athan_offline), ((TextView) screen.findViewById(R.id.tv_state)).getText().toString());
    }
}
