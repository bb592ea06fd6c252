/*
 * Edits one alert's settings for ActivateAlertAdhanActivity: an alert type picked from a
 * single-choice list, a volume from 0 to 15, and a lead time from 1 to 30 minutes. The caller
 * passes the preference keys, and the constructor reads the current values from Prefs, wires the
 * controls and shows the dialog. Releasing the volume bar plays a preview beep at that level, and
 * okClick stores the three values only when OK is pressed. OK and Cancel both refresh the parent
 * activity and close through closeDialog, which also stops any preview that is still playing.
 */
package ma.mazdev.adanmuslim.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.RootApplication;
import ma.mazdev.adanmuslim.ui.adapters.SingleChoiceAdapter;
import ma.mazdev.adanmuslim.ui.settings.activities.ActivateAlertAdhanActivity;
import ma.mazdev.adanmuslim.ui.views.PrefCheckable;
import ma.mazdev.adanmuslim.utils.AudioHelper;
import ma.mazdev.adanmuslim.utils.Prefs;

public class AlertAdhanDialog extends Dialog implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	AudioHelper audio;
	View view = null;
	private TextView mTitle, tv_time;
	TextView tv_volume;
	private LinearLayout layout_type, layout_volume, layout_time;
	private SeekBar seekbar_volume, seekbar_time;
	/**
	 * Lowest lead time that can be chosen. The time bar's progress is offset by it, so progress 0
	 * means 1 minute.
	 */
	int Min_Time = 1;
 ActivateAlertAdhanActivity parent_activity;
	Activity activity;
	/**
	 * Preference keys from the caller, used both to read the initial values and to write them in
	 * okClick.
	 */
	int type_key, volume_key, time_key;
	ListView lv;
	public AlertAdhanDialog(ActivateAlertAdhanActivity parent, int title, int key, int type, int volume, int time) {
		super(parent);
		RootApplication.refreshLang();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_alert_adhan);
		// This is set before setTitle, because the overridden setTitle(int) reads this activity's
		// resources.
		parent_activity = parent;


		mTitle = findViewById(R.id.dialog_title);
		setTitle(Prefs.getKeyId(title));
		initBtn();
		this.type_key = type;
		this.time_key = time;
		this.volume_key = volume;

		this.layout_type = findViewById(R.id.layout_type_alert);
		this.layout_volume = findViewById(R.id.layout_volume);
		this.layout_time = findViewById(R.id.layout_time);
 PrefCheckable checkactivate = findViewById(R.id.checkactivate);
		// The switch is bound to its own preference key, and toggling it shows or hides the three
		// setting rows.
		checkactivate.setKey(Prefs.getKeyId(key));
		showLayouts(checkactivate.isChecked());
		checkactivate.setOnCheckedListen(new PrefCheckable.OnCheckedListen() {

			@Override
			public void onCheck(boolean isChecked) {
				showLayouts(isChecked);
			}
		});
		String[] alert_type = parent_activity.getResources().getStringArray(R.array.alert_type);
		lv = findViewById(R.id.list);
		SingleChoiceAdapter adapter = new SingleChoiceAdapter(parent, alert_type);
		lv.setAdapter(adapter);
		// Finds where the stored type id sits in alert_type_short. That array and alert_type are
		// matched by position, so both must list the types in the same order.
		int item_alert_position = Prefs.getArrayId(R.array.alert_type_short, Prefs.getKeyId(type_key));
		lv.setItemChecked(item_alert_position, true);
		lv.setOnItemClickListener(this);
		setListViewHeightBasedOnItems(lv);
		this.seekbar_volume = findViewById(R.id.seekBar_volume);
		tv_volume = findViewById(R.id.tv_volume);
		// Volume levels run from 0 to 15 and are stored as the raw progress.
		this.seekbar_volume.setMax(15);
		int volume_level = Prefs.getPrefIntId(volume_key);
		this.seekbar_volume.setProgress(volume_level);
		this.tv_volume.setText(Integer.toString(volume_level));
		this.seekbar_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Each release builds a new player on the alarm stream for the sound chosen under
				// alert_sound_key (index 0 plays "beep1") at the bar's level. audio keeps only the
				// latest player, which closeDialog cancels.
				int sound_index = Prefs.getPrefIntId(R.string.alert_sound_key);
				audio = new AudioHelper(parent_activity, AudioManager.STREAM_ALARM,
						"beep" + (sound_index + 1), seekbar_volume.getProgress());
				audio.play();
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				tv_volume.setText(Integer.toString(progress));
			}
		});
		this.seekbar_time = findViewById(R.id.seekBar_time);
		tv_time = findViewById(R.id.tv_time);
		// Progress 0 to 29 maps to 1 to 30 minutes. A stored 5 gives progress 4, and okClick adds
		// Min_Time back.
		this.seekbar_time.setMax(30 - Min_Time);
	 int alert_time = Prefs.getPrefIntId(time_key);
		this.seekbar_time.setProgress(alert_time - Min_Time);
		this.tv_time.setText(Integer.toString(alert_time) + " min");
		this.seekbar_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				int time = progress + Min_Time;
				tv_time.setText(Integer.toString(time) + " min");
			}
		});

		show();
	}

	/**
	 * Sets the list's height to its rows' measured heights plus the dividers between them, so
	 * every row shows at once. Each row comes from the adapter and is measured with measure(0, 0),
	 * which means unspecified specs. Three rows of 48 px with 1 px dividers give 146 px. Returns
	 * false and leaves the list alone when it has no adapter.
	 */
	public static boolean setListViewHeightBasedOnItems(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int numberOfItems = listAdapter.getCount();
			int totalItemsHeight = 0;

			for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
				View item = listAdapter.getView(itemPos, null, listView);
				item.measure(0, 0);
				totalItemsHeight += item.getMeasuredHeight();
			}

			int totalDividersHeight = listView.getDividerHeight()
					* (numberOfItems - 1);

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalItemsHeight + totalDividersHeight;
			listView.setLayoutParams(params);
			listView.requestLayout();

			return true;

		} else {
			return false;
		}

	}
	public void okClick(){
		// The checked row's position indexes the parallel alert_type_short array to get the id
		// that is stored.
		String alert_type_id = Prefs.getArrayItem(R.array.alert_type_short, lv.getCheckedItemPosition());
		Prefs.setPrefStringId(type_key, alert_type_id);
		Prefs.setPrefIntId(volume_key, seekbar_volume.getProgress());
		Prefs.setPrefIntId(time_key, seekbar_time.getProgress() + Min_Time);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.OkButton) {
			okClick();
			parent_activity.refresh();
			closeDialog();
		}
		if (id == R.id.CancleButton) {
			// The on/off switch is stored as soon as it is tapped, so the parent shows it too.
			parent_activity.refresh();
			closeDialog();
		}
	}

	@Override
	public void onBackPressed() {
		// setCancelable(false) keeps Dialog.onBackPressed from cancelling, so closeDialog is
		// called here.
		super.onBackPressed();
		closeDialog();
	}

	/**
	 * Also stops the preview beep, so it does not keep playing after the dialog is gone.
	 */
	public void closeDialog() {
		dismiss();
		if (audio != null) {
			audio.cancel();
		}
	}

	public void showLayouts(boolean show) {
		if(show){
			layout_type.setVisibility(View.VISIBLE);
			layout_volume.setVisibility(View.VISIBLE);
			layout_time.setVisibility(View.VISIBLE);
		}else {
			layout_type.setVisibility(View.GONE);
			layout_volume.setVisibility(View.GONE);
			layout_time.setVisibility(View.GONE);
		}
	}
	public void initBtn() {
		setCancelable(false);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		view = getWindow().getDecorView();
		view.setBackgroundResource(android.R.color.transparent);
		TextView tv = findViewById(R.id.CancleButton);
		tv.setOnClickListener(this);
		findViewById(R.id.OkButton).setOnClickListener(this);
	}

	public void onCancleButton(View v) {
		closeDialog();
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		mTitle.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
		mTitle.setText(parent_activity.getResources().getString(titleId));
	}
	/**
	 * okClick reads the list's checked position directly, so taps need no handling here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

	}

}
