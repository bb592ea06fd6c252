/*
 * Covers the Quran screens: the reciter list, one reciter's surah list and player, downloads
 * through the platform download manager, cancelling a running download, and the list of files
 * already saved. Writing to storage is granted and media playback is emulated before each test,
 * and service addresses point at a fixed local address. Tests move between screens by taking the
 * intent the last screen started and building the next activity from it. A running download is
 * found through the id stored under the Download_ID preference.
 */
package ma.mazdev.adanmuslim.quran;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.TestSupport;
import ma.mazdev.adanmuslim.coran.CancelDownloader;
import ma.mazdev.adanmuslim.coran.CoranRecitersList;
import ma.mazdev.adanmuslim.coran.DownloadListActivity;
import ma.mazdev.adanmuslim.coran.ListPlayerActivity;
import ma.mazdev.adanmuslim.utils.Prefs;
import ma.mazdev.adanmuslim.utils.arabic.ArabicUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuranTest {

    /**
     * Base of every expected stream and download address, so the checks can build exact URLs.
     */
    private static final String BASE = "http://127.0.0.1:8080";
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Before
    public void setUp() {
        TestSupport.pointServicesAt(BASE);
        TestSupport.emulateMediaPlayer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter, with no view to recycle, so its text can be
        // read without laying out the list.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Opens the reciter list, taps the given position and returns the intent it started, which is
     * null when no screen was started.
     */
    private Intent tapReciter(int position) {
        CoranRecitersList screen = Robolectric.buildActivity(CoranRecitersList.class).setup().get();
        ListView list = screen.findViewById(R.id.list_reciter);
        list.performItemClick(null, position, position);
        return shadowOf(screen).getNextStartedActivity();
    }

    private ListPlayerActivity player() {
        // Player screen for the reciter at position 0.
        return Robolectric.buildActivity(ListPlayerActivity.class, tapReciter(0)).setup().get();
    }

    private static DownloadManager downloads() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Test
    public void recitersListShowsStoredRecitersInBothScripts() {
        CoranRecitersList screen = Robolectric.buildActivity(CoranRecitersList.class).setup().get();
        ListView list = screen.findViewById(R.id.list_reciter);
        // Five reciters come from the app's stored data.
        assertEquals(5, list.getAdapter().getCount());
        View first = row(list, 0);
        // Arabic names are shown reshaped, so the expected text goes through the same reshaping.
        assertEquals(ArabicUtilities.reshape("مشاري راشد العفاسي"), text(first, R.id.tv_name_reciter_ar));
        assertEquals("Mishary Rashid Alafasy", text(first, R.id.tv_name_reciter_eng));
    }

    @Test
    public void tappingReciterOfflineAsksForInternet() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, tapping a reciter starts nothing and shows an alert instead.
        assertNull(tapReciter(0));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tappingReciterListsSurahsInEnglishAndArabic() {
        Intent intent = tapReciter(1);
        assertEquals(ListPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // Position 1 carries id "2", and the link is the reciter's folder under BASE.
        assertEquals("2", intent.getStringExtra("id"));
        assertEquals(BASE + "/quran/2/", intent.getStringExtra("link"));
        ListView list = Robolectric.buildActivity(ListPlayerActivity.class, intent).setup().get().findViewById(R.id.list);
        // One row per surah, 114 in all, from Al-Fatiha at 0 to An-Nas at 113.
        assertEquals(114, list.getAdapter().getCount());
        assertEquals("Al-Fatiha", text(row(list, 0), R.id.tv_sourat_en));
        assertEquals("الفاتحة", text(row(list, 0), R.id.tv_sourat_ar));
        assertEquals("An-Nas", text(row(list, 113), R.id.tv_sourat_en));
    }

    @Test
    public void alFatihaPlaysTheReciters001FileAndDownloadsItIntoTheQuranFolder() {
        ListPlayerActivity screen = player();
        ((ListView) screen.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // The stream address is the reciter's folder plus the surah number padded to three digits.
        assertEquals(DataSource.toDataSource(BASE + "/quran/1/001.mp3"), shadowOf(TestSupport.player).getDataSource());
        assertTrue(TestSupport.player.isPlaying());
        screen.findViewById(R.id.btn_download).performClick();
        // The download button stores the id of the enqueued request, which is how the request is
        // found.
        long id = Prefs.getPrefLong("Download_ID");
        DownloadManager.Request request = shadowOf(downloads()).getRequest(id);
        assertEquals(Uri.parse(BASE + "/quran/1/001.mp3"), shadowOf(request).getUri());
        File saved = new File(shadowOf(request).getDestination().getPath());
        // Only the folder is checked: the file goes into the QuranAdhanMuslim folder of external
        // storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "QuranAdhanMuslim"), saved.getParentFile());
    }

    @Test
    public void callAfterTheSurahHasEndedDoesNotReplayIt() {
        ListPlayerActivity screen = player();
        ((ListView) screen.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // The main looper is advanced by 61 seconds, enough for the emulated playback to end.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertFalse(TestSupport.player.isPlaying());
        ShadowTelephonyManager phone = shadowOf(screen.getSystemService(TelephonyManager.class));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        // A call that rings and then ends would normally let playback go on; after the surah has
        // ended it must not start again.
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(TestSupport.player.isPlaying());
    }

    @Test
    public void downloadAsksForTheStoragePermissionAndGoesOnOnlyOnceGranted() {
        ListPlayerActivity screen = player();
        ((ListView) screen.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // The grant from setUp is withdrawn, so the click has to ask for permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE);
        screen.findViewById(R.id.btn_download).performClick();
        assertEquals(WRITE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        screen.onRequestPermissionsResult(1, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied result enqueues nothing.
        assertEquals(0, shadowOf(downloads()).getRequestCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        screen.onRequestPermissionsResult(1, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant delivered later enqueues exactly the one download the click asked for.
        assertEquals(1, shadowOf(downloads()).getRequestCount());
    }

    @Test
    public void secondDownloadWhileOneRunsOffersToCancel() {
        ListPlayerActivity screen = player();
        ((ListView) screen.findViewById(R.id.list)).performItemClick(null, 1, 1);
        screen.findViewById(R.id.btn_download).performClick();
        ShadowDownloadManager manager = shadowOf(downloads());
        // The first request is marked as still running, so the next click finds a download in
        // progress.
        shadowOf(manager.getRequest(Prefs.getPrefLong("Download_ID"))).setStatus(DownloadManager.STATUS_RUNNING);
        // Clears the activities started so far, so the next read returns only what the second
        // click starts.
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(R.id.btn_download).performClick();
        assertEquals(CancelDownloader.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The second click opens the cancel screen instead of enqueueing a second request.
        assertEquals(1, manager.getRequestCount());
    }

    @Test
    public void cancelOkRemovesTheDownloadAndResetsTheId() {
        // A download is enqueued and its id stored directly, without the player screen.
        long id = downloads().enqueue(new DownloadManager.Request(Uri.parse(BASE + "/quran/1/001.mp3")));
        Prefs.setPrefLong("Download_ID", id);
        Activity screen = Robolectric.buildActivity(CancelDownloader.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the OK button run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(downloads()).getRequestCount());
        // After a cancel the stored id is reset to -1.
        assertEquals(-1L, Prefs.getPrefLong("Download_ID"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fileInTheQuranFolderShowsInTheDownloadList() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "QuranAdhanMuslim");
        dir.mkdirs();
        // An empty file is enough: the list is built from the file names in the folder.
        new File(dir, "001 Al-Fatiha - Mishary Rashid Alafasy.mp3").createNewFile();
        DownloadListActivity screen = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // Shown without the .mp3 extension.
        assertEquals("001 Al-Fatiha - Mishary Rashid Alafasy", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        // Tapping a saved file plays it from its absolute path.
        assertEquals(DataSource.toDataSource(new File(dir, "001 Al-Fatiha - Mishary Rashid Alafasy.mp3").getAbsolutePath()),
                shadowOf(TestSupport.player).getDataSource());
    }
}
