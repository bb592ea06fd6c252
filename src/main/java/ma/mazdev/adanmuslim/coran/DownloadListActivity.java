package ma.mazdev.adanmuslim.coran;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.ui.settings.activities.ActivityLocale;
import ma.mazdev.adanmuslim.utils.AudioHelper;
import ma.mazdev.adanmuslim.utils.Settings;

/**
 * The surahs downloaded into Settings.DIR_QURAN, played from the phone.
 */
public class DownloadListActivity extends ActivityLocale implements AdapterView.OnItemClickListener {

	private File[] files;
	private AudioHelper audio;
	private boolean paused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_list);

		audio = new AudioHelper(this);
		files = new File(Environment.getExternalStorageDirectory(), Settings.DIR_QURAN).listFiles();
		if (files == null) files = new File[0];
		Arrays.sort(files);
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			names[i] = files[i].getName().replace(".mp3", "");
		}

		ListView lv = (ListView) findViewById(R.id.list);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		lv.setEmptyView(findViewById(R.id.tv_empty));
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		findViewById(R.id.player).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_player)).setText(files[position].getName().replace(".mp3", ""));
		audio.setUriString(files[position].getAbsolutePath());
		audio.play();
		paused = false;
	}

	public void onPlayAudio(View view) {
		if (paused) audio.start();
		else audio.play();
		paused = false;
	}

	public void onPauseAudio(View view) {
		if (audio.isPlaying()) {
			audio.pause();
			paused = true;
		}
	}

	public void onStopAudio(View view) {
		audio.stop();
		paused = false;
	}

	@Override
	protected void onDestroy() {
		audio.cancel();
		super.onDestroy();
	}
}
