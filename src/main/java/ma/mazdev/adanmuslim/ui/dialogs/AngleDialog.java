/*
 * Lets the user pick an angle setting for prayer times from a single-choice list. The stored angle
 * id preselects its row. A tap stores the id at that position, restarts the host activity by
 * finishing it and starting its own intent, and starts the notification and widget services when a
 * location is stored. The dialog closes on a tap, Back or Cancel only once a "perf_lang"
 * preference exists. The constructor does not call show, so the caller must.
 */
package ma.mazdev.adanmuslim.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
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
import ma.mazdev.adanmuslim.utils.Prefs;
import ma.mazdev.adanmuslim.utils.Utils;
import ma.mazdev.adanmuslim.widget.AthanWidgetService;

public class AngleDialog extends Dialog implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	View view = null;
	private TextView mTitle;
	/**
	 * Static, so other code can check for an open instance. It is set in the constructor, not in
	 * show, and cleared in onStop.
	 */
	public static boolean isShowing = false;

	Activity mContext;
	Activity activity;
	private List<String> data = new ArrayList<String>();
	SingleChoiceAdapter adapter;
	public AngleDialog(Activity context) {
		super(context);
		RootApplication.refreshLang();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_angle);
		mContext = context;
		initBtn();
		String[] angles = mContext.getResources().getStringArray(R.array.angle_title);
		ListView lv = findViewById(R.id.list);
		adapter = new SingleChoiceAdapter(context, angles);
		lv.setAdapter(adapter);
		// angle_title and angle_id are matched by position, so both arrays must list the angles in
		// the same order.
		int position = Prefs.getArrayId(R.array.angle_id, R.string.angle_ajust_prayer_key);
		lv.setItemChecked(position, true);
		lv.setOnItemClickListener(this);
		Utils.logd("==> show dialog");
		isShowing = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		String angle_id = mContext.getResources().getStringArray(R.array.angle_id)[position];
		Prefs.setPrefStringId(R.string.angle_ajust_prayer_key, angle_id);
		// Reuses the activity's own intent, so the restarted screen opens with the same extras and
		// action.
		Intent intent = mContext.getIntent();
		mContext.finish();
		mContext.startActivity(intent);
		if (Prefs.getPrefLocation() != null) {
			mContext.startService(new Intent(mContext, NotificationServices.class));
			mContext.startService(new Intent(mContext, AthanWidgetService.class));
		}
		// Until a perf_lang preference exists, the dialog stays open here.
		if (Prefs.isExist("perf_lang")) {
			dismiss();
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The dialog is non-cancelable, so super does not close it; closing depends on perf_lang,
		// as in onItemClick.
		if (Prefs.isExist("perf_lang")) {
			dismiss();
		}
	}
	public void initBtn() {
		setCancelable(false);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Only the width is stretched; the height is left as the window sets it.
		getWindow().setAttributes(params);
		view = getWindow().getDecorView();
		view.setBackgroundResource(android.R.color.transparent);
		mTitle = findViewById(R.id.dialog_title);
		TextView tv = findViewById(R.id.CancleButton);
		tv.setOnClickListener(this);
	}

	public void okBtn(){}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.CancleButton) {
			if (Prefs.isExist("perf_lang")) {
				dismiss();
			}
		}
	}
	@Override
	protected void onStop() {
		// Dialog calls onStop when the dialog is dismissed, so isShowing goes back to false
		// whenever it leaves the screen.
		isShowing = false;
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
		mTitle.setText(mContext.getResources().getString(titleId));
	}

}
