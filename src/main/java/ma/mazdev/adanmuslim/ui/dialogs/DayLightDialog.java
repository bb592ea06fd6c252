/*
 * Shows a daylight-saving dialog with an auto option and a manual daylight checkbox. Turning auto
 * on greys out and locks the manual box and calls Prefs.autoDaylight. In both states the manual
 * box is then re-synced from the stored daylight flag. Every close, whether by Cancel, back or
 * dismiss, notifies the host activity through RefreshInterface when the host implements it.
 */
package ma.mazdev.adanmuslim.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.RootApplication;
import ma.mazdev.adanmuslim.ui.interfaces.RefreshInterface;
import ma.mazdev.adanmuslim.ui.views.PrefCheckable;
import ma.mazdev.adanmuslim.utils.Prefs;

public class DayLightDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener,
		PrefCheckable.OnCheckedListen {
	View view = null;
	Activity mContext;
	private PrefCheckable manuel_daylight;

	/**
	 * Constructor of class Initialize class by required settings
	 * 
	 * @param context
	 *            this dialog context
	 * 
	 */
	public DayLightDialog(Activity context) {
		super(context);
		RootApplication.refreshLang();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_daylight);
		this.mContext = context;
		initBtn();
		manuel_daylight = findViewById(R.id.prefcheck_daylight);
		PrefCheckable autoPrefC = findViewById(R.id.prefcheck_auto);
		autoPrefC.setOnCheckedListen(this);
		// Applies the saved auto state once at start, so the manual box matches it before the user
		// touches anything.
		setAutoDaylight(autoPrefC.isChecked());
		show();
	}

	@Override
	public void onBackPressed() {
		// Because setCancelable(false) is set, super.onBackPressed does not close the dialog, so
		// dismiss is called explicitly.
		super.onBackPressed();
		dismiss();
	}

	public void initBtn() {
		setCancelable(false);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(params);
		view = getWindow().getDecorView();
		view.setBackgroundResource(android.R.color.transparent);
		TextView menuBtn = findViewById(R.id.CancleButton);
		menuBtn.setOnClickListener(this);
	}

	public void okBtn() {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.CancleButton) {
			dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void dismiss() {

		super.dismiss();
		// Activities that do not implement RefreshInterface are closed without any callback.
		if (mContext instanceof RefreshInterface) ((RefreshInterface) mContext).onRefresh();
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);

	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);

	}

	@Override
	public void onCheck(boolean isChecked) {
		setAutoDaylight(isChecked);
	}
	
	/**
	 * The daylight flag is read after autoDaylight runs. With auto on, the locked box shows
	 * whatever value autoDaylight stored; with auto off, it shows the saved manual choice.
	 */
	public void setAutoDaylight(boolean is_auto) {
		if (is_auto) {
			manuel_daylight.setClickable(false);
			manuel_daylight.setBackgroundColor(Color.GRAY);
			Prefs.autoDaylight();
		} else {
			manuel_daylight.setClickable(true);
			manuel_daylight.setBackgroundColor(Color.WHITE);
		}
		manuel_daylight.setChecked(Prefs
				.getPrefBooleanId(R.string.activate_key_daylight));
	}

}
