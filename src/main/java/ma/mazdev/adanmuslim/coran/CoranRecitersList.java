/*
 * Shows the reciter list loaded from the app database and, when a row is tapped, opens
 * ListPlayerActivity for that reciter if the device is online; otherwise it shows a dialog asking
 * for internet. The list that feeds the adapter is the same one indexed by the click position, so
 * the tapped row and the extras sent always match. A separate handler opens DownloadListActivity.
 */
package ma.mazdev.adanmuslim.coran;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Map;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.RootApplication;
import ma.mazdev.adanmuslim.ui.settings.activities.ActivityLocale;
import ma.mazdev.adanmuslim.utils.Utils;
import ma.mazdev.adanmuslim.utils.arabic.ArabicUtilities;

public class CoranRecitersList extends ActivityLocale implements AdapterView.OnItemClickListener {
	
	private ArrayList<Map<String, String>> listitem;
	private ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coran);

		lv = findViewById(R.id.list_reciter);

		// Kept in a field because onItemClick looks up the tapped row in this same list by its
		// position.
		listitem = RootApplication.DB.getCoran();
		CoranAdapter adapter = new CoranAdapter(this, listitem);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Connectivity is checked at each tap, not once on start, so a tap made after the
		// connection returns opens the player.
		if (!Utils.isOnline(this)) {
			dialogInternet();
		} else {
			Map<String, String> listmap = listitem.get(position);
			Intent coran_tilawat = new Intent(CoranRecitersList.this, ListPlayerActivity.class);
			coran_tilawat.putExtra("id", listmap.get("id"));
			coran_tilawat.putExtra("name_ar", listmap.get("name_ar"));
			coran_tilawat.putExtra("name_eng", listmap.get("name_eng"));
			// Besides the raw id and both names, the player receives a stream link that
			// Utils.getQuranLink builds from the reciter id.
			coran_tilawat.putExtra("link", Utils.getQuranLink(listmap.get("id")));
			startActivity(coran_tilawat);
		}
	}

	/** Called when the user presses the download button **/
	public void onDownload(View view) {
		Intent download_page = new Intent(CoranRecitersList.this, DownloadListActivity.class);
		startActivity(download_page);
	}

	public void dialogInternet() {
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// The text is reshaped first and then parsed as HTML; the only button does nothing itself,
		// so pressing it just closes the dialog and leaves the list open.
		alertDialogBuilder.setMessage(Html.fromHtml(ArabicUtilities.reshape(getResources().getString(R.string.enable_internet))));
		alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialogBuilder.create().show();

	}

}
