/*
 * Shows a language picker that lists the lang_name entries, with the entry for the saved perf_lang
 * preference checked. Picking one stores the matching lang_name_key value and restarts the host
 * activity with its own intent. When a location is saved, it also restarts the notification and
 * widget services. It then opens the location screen if no city is saved, or closes the dialog.
 * Cancel and back close it only once a language preference exists, so a first-time user must pick
 * one. The static isShowing flag is set in the constructor and cleared in onStop.
 */
package ma.mazdev.adanmuslim.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.RootApplication;
import ma.mazdev.adanmuslim.notification.NotificationServices;
import ma.mazdev.adanmuslim.ui.adapters.SingleChoiceAdapter;
import ma.mazdev.adanmuslim.ui.settings.activities.LocationActivity;
import ma.mazdev.adanmuslim.utils.Prefs;
import ma.mazdev.adanmuslim.utils.Utils;
import ma.mazdev.adanmuslim.widget.AthanWidgetService;

public class LanguageDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	View view = null;
	public static boolean isShowing;
	Activity mContext;
	Activity activity;
	private TextView mTitle;
	private List<String> data = new ArrayList<String>();
	SingleChoiceAdapter adapter;

	/**
	 * Constructor of class Initialize class by required settings
	 * 
	 * @param context
	 *            this dialog context
	 * 
	 */
	public LanguageDialog(Activity context) {
		super(context);
		RootApplication.refreshLang();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_language);
		this.mContext = context;
		initBtn();

		String[] lang_name = mContext.getResources().getStringArray(
				R.array.lang_name);
		ListView listView = findViewById(R.id.list);

		adapter = new SingleChoiceAdapter(context, lang_name);
		listView.setAdapter(adapter);
		// The saved key's index in lang_name_key is used as the list position, so both arrays must
		// be in the same order.
		listView.setItemChecked(Prefs.getArrayId(R.array.lang_name_key, "perf_lang"), true);
		listView.setOnItemClickListener(this);
		Utils.logd("==> show dialog");
		isShowing = true;
	}

	@Override
	/**
	 * On dialog item(language) clicked
	 *
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position indexes the parallel key array; for example, position 2 stores the
		// third key.
		Prefs.setPrefString("perf_lang", mContext.getResources().getStringArray(
				R.array.lang_name_key)[position]);
		Intent intent = mContext.getIntent();
		// Finishing the activity and starting its own intent recreates it, so it reloads in the
		// new language.
		mContext.finish();
		mContext.startActivity(intent);
		System.out.println("==> Dialog laungauge");
		// The services are restarted only when a location exists.
		if(Prefs.getPrefLocation()!=null){
			// start service notification and update widget
			mContext.startService(new Intent(mContext,
					NotificationServices.class));
			mContext.startService(new Intent(mContext,
					AthanWidgetService.class));
		}
		
		// With no saved city, this opens the location screen and the dialog closes with its
		// finished activity.
		if(!Prefs.isExistId(R.string.location_key_city_id)){
			// With no saved city, this opens the location screen, and the dialog closes along with
			// its finished activity.
			Intent locationIntent = new Intent(mContext, LocationActivity.class);
			mContext.startActivity(locationIntent);
			dismiss();
		}else{
			if(Prefs.isExist("perf_lang"))
			dismiss();

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// setCancelable(false) keeps super from closing the dialog, so it closes only when a
		// language is already stored.
		if (Prefs.isExist("perf_lang"))
			dismiss();
	}

	public void initBtn() {
		setCancelable(false);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(params);

		view = getWindow().getDecorView();
		view.setBackgroundResource(android.R.color.transparent);
		mTitle = findViewById(R.id.dialog_title);

		TextView menuBtn = findViewById(R.id.CancleButton);
		menuBtn.setOnClickListener(this);
	}

	public void okBtn() {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.CancleButton) {
			// Cancel follows the same rule: it does nothing until a language preference exists.
			if (Prefs.isExist("perf_lang"))
				dismiss();
		}
	}

	@Override
	protected void onStop() {
		// Clears the static flag that the constructor set.
		LanguageDialog.isShowing = false;
		super.onStop();
	}

	@Override
	public void dismiss() {

		super.dismiss();
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);

		mTitle.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);

		// The window title is hidden, so the text is copied into the dialog_title view.
		mTitle.setText(mContext.getResources().getString(titleId));
	}

}
