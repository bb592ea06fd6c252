/*
 * Lists the files in the Quran download folder, sorted, with ".mp3" removed from their names, and
 * plays the tapped one from local storage through the player inherited from SurahPlayerActivity.
 */
package ma.mazdev.adanmuslim.coran;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.utils.AudioHelper;
import ma.mazdev.adanmuslim.utils.Settings;

/**
 * The surahs downloaded into Settings.DIR_QURAN, played from the phone.
 */
public class DownloadListActivity extends SurahPlayerActivity {

	/**
	 * Kept sorted so list position i matches files[i] in onItemClick.
	 */
	private File[] files;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_list);

		// The player field comes from SurahPlayerActivity.
		audio = new AudioHelper(this);
		files = new File(Environment.getExternalStorageDirectory(), Settings.DIR_QURAN).listFiles();
		// listFiles returns null when the folder is missing or unreadable; an empty array shows
		// tv_empty instead.
		if (files == null) files = new File[0];
		// File sorts by path name, which fixes the order the positions refer to.
		Arrays.sort(files);
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			// replace removes every ".mp3" in the name, not only the suffix.
			names[i] = files[i].getName().replace(".mp3", "");
		}

		ListView lv = findViewById(R.id.list);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		lv.setEmptyView(findViewById(R.id.tv_empty));
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Plays the local path, titled with the name shown in the list.
		audio.setUriString(files[position].getAbsolutePath());
		play(files[position].getName().replace(".mp3", ""));
	}
}
