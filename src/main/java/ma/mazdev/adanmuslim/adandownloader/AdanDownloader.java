/*
 * Lists the athans a server offers, streams one as a preview and saves the checked one to external
 * storage. At creation a background task fetches base + "/list.json", a JSON array of objects with
 * "name" and "file", and fills the parallel names and files lists that the list view shows. A tap
 * streams base plus the encoded file through the shared AudioHelper, and the download button
 * copies the checked entry into the download folder under its server file name. When the storage
 * permission is missing, the grant callback re-enters onDownload, so one tap and one grant finish
 * the download.
 */
package ma.mazdev.adanmuslim.adandownloader;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.ui.settings.activities.ActivityLocale;
import ma.mazdev.adanmuslim.utils.AudioHelper;
import ma.mazdev.adanmuslim.utils.Prefs;
import ma.mazdev.adanmuslim.utils.Settings;
import ma.mazdev.adanmuslim.utils.Utils;

/**
 * The athans offered by the server at preference "url_athan" (BASE/list.json), played as a preview
 * and downloaded into Settings.DIR_DOWNLOAD, where SoundAthanDialog finds them.
 */
public class AdanDownloader extends ActivityLocale implements AdapterView.OnItemClickListener {

    /**
     * Read once in onCreate from preference "url_athan", with a fixed default; the list, preview
     * and download URLs are all built from it, so a changed preference takes effect the next time
     * the screen opens.
     */
    private String base;
    /**
     * Filled together in onPostExecute, so names.get(i) and files.get(i) describe the same server
     * entry; names backs the adapter and files gives the path segment for that position.
     */
    private final ArrayList<String> names = new ArrayList<String>();
    private final ArrayList<String> files = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private ListView lv;
    private TextView tv_state;
    /**
     * The one player for previews; onStopAudio stops it and onDestroy cancels it.
     */
    private AudioHelper audio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adan_downloader);

        base = Prefs.getPrefString("url_athan", "https://www.islamcan.com/audio/adhan");
        tv_state = findViewById(R.id.tv_state);
        audio = new AudioHelper(this);
        // The adapter wraps the names list itself, so adding to names and then calling
        // notifyDataSetChanged shows the entries; the single-choice row layout is what gives
        // onDownload a checked position.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names);
        lv = findViewById(R.id.list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

        // When offline no task is started and the list stays empty.
        if (!Utils.isOnline(this)) {
            tv_state.setText(R.string.athan_offline);
            return;
        }
        tv_state.setText(R.string.athan_loading);
        new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected JSONArray doInBackground(Void... params) {
                try {
                    // Any failure, network or a body that is not a JSON array, is logged and
                    // turned into null, which onPostExecute shows as the offline message.
                    return new JSONArray(Utils.getUrl(base + "/list.json"));
                } catch (Exception e) {
                    Utils.logd("AdanDownloader: " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONArray list) {
                if (list == null) {
                    tv_state.setText(R.string.athan_offline);
                    return;
                }
                tv_state.setVisibility(View.GONE);
                for (int i = 0; i < list.length(); i++) {
                    JSONObject athan = list.optJSONObject(i);
                    // optString yields an empty string for a missing key rather than throwing.
                    names.add(athan.optString("name"));
                    files.add(athan.optString("file"));
                }
                // Notified once after the loop, so the list redraws a single time.
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /** A tap plays the athan from the server. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The player controls stay hidden until the first tap.
        findViewById(R.id.player).setVisibility(View.VISIBLE);
        // Uri.encode escapes the file name as one path segment, e.g. "adhan 1.mp3" becomes
        // "adhan%201.mp3".
        audio.setUri(Uri.parse(base + "/" + Uri.encode(files.get(position))));
        audio.play();
    }

    public void onStopAudio(View view) {
        audio.stop();
    }

    /**
     * Downloads the checked athan once; a file already in the folder is kept as it is. Asks first
     * for the storage permission, and goes on once it is granted.
     */
    public void onDownload(View view) {
        // Request code 1; onRequestPermissionsResult calls back into this method once the user
        // grants it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return;
        }
        final String name = files.get(lv.getCheckedItemPosition());
        // Saved under the server's own file name, so the exists() test below recognises an earlier
        // download of the same entry.
        final File file = new File(new File(Environment.getExternalStorageDirectory(), Settings.DIR_DOWNLOAD), name);
        // An existing file is never overwritten; the user only gets a toast.
        if (file.exists()) {
            Toast.makeText(this, R.string.athan_already_downloaded, Toast.LENGTH_SHORT).show();
            return;
        }
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Creates the download folder on the first download; its result is ignored
                    // when the folder already exists.
                    file.getParentFile().mkdirs();
                    InputStream in = new URL(base + "/" + Uri.encode(name)).openStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    // Copies in 4 KB chunks until read returns -1 at end of stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    return true;
                } catch (Exception e) {
                    Utils.logd("AdanDownloader: " + e);
                    // A partial file is removed on any failure, so a later attempt does not find
                    // it and report it as already downloaded.
                    file.delete();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean done) {
                // Runs on the main thread, so the toast can be shown here.
                Toast.makeText(AdanDownloader.this, done ? R.string.athan_downloaded : R.string.athan_download_failed, Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one permission was requested, so only the first result is checked; a denial does
        // nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The view argument is not used by onDownload, so null is passed.
            onDownload(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops playback so audio does not go on after the screen is gone.
        audio.cancel();
        super.onDestroy();
    }
}
