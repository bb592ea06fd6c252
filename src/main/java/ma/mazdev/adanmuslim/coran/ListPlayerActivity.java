/*
 * Shows one reciter's surahs, parsed by ParceJson from the intent's "link", streams the tapped one
 * and downloads it through the system DownloadManager. A tap records its position, reveals the
 * download button and starts playback; onDownload then uses that position. One download id is kept
 * in preference "Download_ID": while that download is pending, running or paused, the button opens
 * CancelDownloader instead of enqueueing another.
 */
package ma.mazdev.adanmuslim.coran;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.utils.AudioHelper;
import ma.mazdev.adanmuslim.utils.ParceJson;
import ma.mazdev.adanmuslim.utils.Prefs;
import ma.mazdev.adanmuslim.utils.Settings;
import ma.mazdev.adanmuslim.utils.arabic.ArabicUtilities;

/**
 * The 114 surahs of one reciter, streamed from link+file, each downloadable into
 * Settings.DIR_QURAN.
 */
public class ListPlayerActivity extends SurahPlayerActivity {

	/**
	 * Holds the parsed list; position i of the list view is entry i here.
	 */
	private ParceJson sourats;
	private String name_eng;
	private DownloadManager down_m;
	/**
	 * Stays -1 until the first tap; the download button is hidden until then.
	 */
	private int position = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_player);

		name_eng = getIntent().getStringExtra("name_eng");
		// The Arabic name goes through ArabicUtilities; the English one is set plainly.
		ArabicUtilities.setTextArabicAdikr(this, (TextView) findViewById(R.id.tv_name_reciter_ar), getIntent().getStringExtra("name_ar"));
		((TextView) findViewById(R.id.tv_name_reciter_eng)).setText(name_eng);

		down_m = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		audio = new AudioHelper(this);
		sourats = new ParceJson(this, getIntent().getStringExtra("link"));

		ListView lv = findViewById(R.id.list);
		// Each row shows the entry's "titre_en" and "titre_ar" values.
		lv.setAdapter(new SimpleAdapter(this, sourats.getArrayList(), R.layout.item_sourat,
				new String[]{"titre_en", "titre_ar"}, new int[]{R.id.tv_sourat_en, R.id.tv_sourat_ar}));
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.position = position;
		findViewById(R.id.btn_download).setVisibility(View.VISIBLE);
		// The same URL later serves as the download source.
		audio.setUri(Uri.parse(sourats.getStringid(position)));
		play(sourats.getStringEn(position) + " - " + sourats.getStringAr(position));
	}

	/**
	 * Downloads the chosen surah, or offers to cancel the download still running; asks first for
	 * the storage permission, and goes on once it is granted.
	 */
	public void onDownload(View view) {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			return;
		}
		// An id the manager no longer knows gives an empty cursor, so moveToFirst fails and
		// nothing counts as running.
		Cursor c = down_m.query(new DownloadManager.Query().setFilterById(Prefs.getPrefLong("Download_ID")));
		// The status values are bit flags (pending 1, running 2, paused 4), so one mask tests all
		// three states.
		boolean running = c.moveToFirst() && (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
				& (DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED)) != 0;
		// Closed before branching, so neither path leaks the cursor.
		c.close();
		if (running) {
			startActivity(new Intent(this, CancelDownloader.class));
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), Settings.DIR_QURAN);
		dir.mkdirs();
		// Example: file "001.mp3", English title "Al-Fatiha", reciter "X" gives "001 Al-Fatiha -
		// X.mp3".
		String name = sourats.getArrayList().get(position).get("file").replace(".mp3", "")
				+ " " + sourats.getStringEn(position) + " - " + name_eng + ".mp3";
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(sourats.getStringid(position)));
		request.setTitle(name);
		request.setDestinationUri(Uri.fromFile(new File(dir, name)));
		// The notification shows during the download and stays after it completes.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// The new id overwrites the old one, so only the latest download is tracked.
		Prefs.setPrefLong("Download_ID", down_m.enqueue(request));
		Toast.makeText(this, R.string.quran_download_started, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only one permission was requested, so only the first result is checked; a denial does
		// nothing.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			onDownload(null);
		}
	}
}
