/*
 * Asks the user whether to stop the Quran download whose id is stored under the "Download_ID"
 * preference, and removes that download from the system DownloadManager if they confirm. The
 * activity sets no layout: onCreate reads the id and shows the dialog right away, and each of the
 * dialog's three outcomes (cancel button, OK button, back or outside tap) finishes the activity.
 */
package ma.mazdev.adanmuslim.coran;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.RootApplication;
import ma.mazdev.adanmuslim.ui.settings.activities.ActivityLocale;
import ma.mazdev.adanmuslim.utils.Prefs;
import ma.mazdev.adanmuslim.utils.arabic.ArabicUtilities;

public class CancelDownloader extends ActivityLocale {

	Context ctx;
	private DownloadManager down_m;
	long id;
	String id_noti;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RootApplication.refreshLang();
		ctx = this;

		down_m = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		// The stored id is passed to the dialog as read, including -1 after an earlier
		// confirmation has reset it.
		id = Prefs.getPrefLong("Download_ID");
		removedownload(id);
	}

	public void removedownload(final long id) {
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(ArabicUtilities.reshape(getResources().getString(R.string.coran_stop_downloading)));
		alertDialogBuilder.setNegativeButton(ArabicUtilities.reshape(getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alertDialogBuilder.setPositiveButton(ArabicUtilities.reshape(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The download is removed first, then the preference is set to -1 so a later
				// launch does not read the removed id.
				down_m.remove(id);
				Prefs.setPrefLong("Download_ID", -1L);
				finish();
			}
		});
		alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		alertDialogBuilder.create().show();

	}

}
