/*
 * Lets the user shift each of the six daily prayer times by -10 to +10 minutes, with one seek bar
 * per prayer and a preview of the shifted time beside it. The constructor builds the dialog, loads
 * the times from a Prayers instance, reads each stored offset from Prefs, wires each bar through
 * seekBar, and then shows the dialog. While a bar is dragged only its labels change. okClick
 * writes all six offsets back when OK is pressed, and Cancel or Back closes without saving. A
 * checkable row hides or shows the six prayer rows.
 */
package ma.mazdev.adanmuslim.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.RootApplication;
import ma.mazdev.adanmuslim.prayers.Heure;
import ma.mazdev.adanmuslim.prayers.Prayers;
import ma.mazdev.adanmuslim.ui.views.PrefCheckable;
import ma.mazdev.adanmuslim.utils.Prefs;

public class AdjustTimeDialog extends Dialog implements
		View.OnClickListener{
	View view = null;
	Prayers pry = null;
	private TextView mTitle;
	private LinearLayout layout_fajr, layout_shorok, layout_duhr, layout_asr, layout_maghrib, layout_ichaa;
	private Heure Fajr;
	Context mContext;
	private SeekBar seekbar_fajr, seekbar_shorok, seekbar_duhr, seekbar_asr, seekbar_maghrib,
	seekbar_ichaa;
	int  period_key, time_key;
	/**
	 * Half of each bar's range. A bar runs from 0 to 2*max_offset, and progress minus max_offset
	 * is the offset, so progress 0, 10 and 20 mean -10, 0 and +10 minutes.
	 */
	int max_offset = 10;
	public AdjustTimeDialog(Context context) {
		super(context);
		RootApplication.refreshLang();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_adjust_time);
		mContext = context;
		mTitle = findViewById(R.id.dialog_title);
		// This must run after mContext and mTitle are assigned, because the overridden
		// setTitle(int) uses both to fill the custom title view.
		setTitle(R.string.prayer_settings_adjust_time_title);
		initBtn();
		pry = new Prayers(false, 0);

		this.layout_fajr = findViewById(R.id.layout_fajr);
		seekbar_fajr = findViewById(R.id.seekBar_fajr);
		// Each call pairs one prayer's time with its bar, its two labels and the preference key
		// for its offset; okClick writes back to the same key.
		seekBar(pry.Fajr(), seekbar_fajr, R.id.tv_offset_fajr, R.id.tv_time_fajr, R.string.time_adjust_prayer_fajr);

		this.layout_shorok = findViewById(R.id.layout_shorok);
		seekbar_shorok = findViewById(R.id.seekBar_shorok);
		seekBar(pry.Shurok(), seekbar_shorok, R.id.tv_offset_shorok, R.id.tv_time_shorok, R.string.time_adjust_prayer_shorok);

		this.layout_duhr = findViewById(R.id.layout_duhr);
		seekbar_duhr = findViewById(R.id.seekBar_duhr);
		seekBar(pry.Duhr(), seekbar_duhr, R.id.tv_offset_duhr, R.id.tv_time_duhr, R.string.time_adjust_prayer_duhr);

		this.layout_asr = findViewById(R.id.layout_asr);
		seekbar_asr = findViewById(R.id.seekBar_asr);
		seekBar(pry.Asr(), seekbar_asr, R.id.tv_offset_asr, R.id.tv_time_asr, R.string.time_adjust_prayer_asr);

		this.layout_maghrib = findViewById(R.id.layout_maghrib);
		seekbar_maghrib = findViewById(R.id.seekBar_maghrib);
		seekBar(pry.Maghrib(), seekbar_maghrib, R.id.tv_offset_maghrib, R.id.tv_time_maghrib, R.string.time_adjust_prayer_maghrib);


		this.layout_ichaa = findViewById(R.id.layout_ichaa);
		seekbar_ichaa = findViewById(R.id.seekBar_ichaa);
		seekBar(pry.Ichaa(), seekbar_ichaa, R.id.tv_offset_ichaa, R.id.tv_time_ichaa, R.string.time_adjust_prayer_ichaa);

		PrefCheckable checkactivate = findViewById(R.id.checkactivate_adjust_time);
		// The rows first follow the checkable's current state, then every later toggle.
		showLayouts(checkactivate.isChecked());
		checkactivate.setOnCheckedListen(new PrefCheckable.OnCheckedListen() {

			@Override
			public void onCheck(boolean isChecked) {
				showLayouts(isChecked);
			}
		});
		// The dialog shows itself, so callers only need to construct it.
		show();
	}
	/**
	 * Sets one bar from its stored offset and keeps its two labels in step while it moves. A
	 * stored offset of -3 gives progress 7; moving to 13 shows "+3 min" and the prayer time three
	 * minutes later.
	 */
	public void seekBar(final Heure heure, final SeekBar seekbar, int id, int tv_id, int key) {
		int offset = Prefs.getPrefIntId(key);
		final TextView tv_offset = findViewById(id);
		final TextView tv_time = findViewById(tv_id);
		tv_offset.setText(Integer.toString(offset) + " min");
		tv_time.setText(getTimeOffset(heure, offset));
		seekbar.setMax(max_offset*2);
		seekbar.setProgress(offset + max_offset);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				int offset = progress - max_offset;				
				tv_time.setText(getTimeOffset(heure, offset));
				if(offset > 0){
					tv_offset.setText("+" + Integer.toString(offset) + " min");
				}else {
				tv_offset.setText(Integer.toString(offset) + " min");
				}
			}
		});	
	}

	/**
	 * Converts the time to minutes since midnight, adds the offset, then splits the total back
	 * into hours and minutes and formats them with the locale stored under local_number_key. For
	 * 05:03 and -5: 303 - 5 = 298 minutes, which is 4 and 58, so "04:58".
	 */
	public String getTimeOffset(Heure h, int offset){
		long total_mma = h.getHeure() * 60 + h.getMinute() + offset;

		int hh = (int) (total_mma / 60);
		int mm = (int) (total_mma - hh * 60);
		return String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%02d:%02d", hh, mm);
	}
	/**
	 * Turns each bar's progress back into a signed offset and stores it; nothing is saved before
	 * OK is pressed.
	 */
	public void okClick(){
		Prefs.setPrefIntId(R.string.time_adjust_prayer_fajr , seekbar_fajr.getProgress() - max_offset);
		Prefs.setPrefIntId(R.string.time_adjust_prayer_shorok , seekbar_shorok.getProgress() - max_offset);
		Prefs.setPrefIntId(R.string.time_adjust_prayer_duhr , seekbar_duhr.getProgress() - max_offset);
		Prefs.setPrefIntId(R.string.time_adjust_prayer_asr , seekbar_asr.getProgress() - max_offset);
		Prefs.setPrefIntId(R.string.time_adjust_prayer_maghrib , seekbar_maghrib.getProgress() - max_offset);
		Prefs.setPrefIntId(R.string.time_adjust_prayer_ichaa , seekbar_ichaa.getProgress() - max_offset);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.OkButton) {
			okClick();
			dismiss();
		}
		if (id == R.id.CancleButton) {
			dismiss();
		}
	}
	@Override
	public void onBackPressed() {
		// initBtn makes the dialog non-cancelable, so Dialog.onBackPressed does not cancel it and
		// dismiss has to be called here.
		super.onBackPressed();
		dismiss();
	}
	/**
	 * GONE rather than INVISIBLE, so hidden rows take up no space.
	 */
	public void showLayouts(boolean show) {
		if(show){
			layout_fajr.setVisibility(View.VISIBLE);
			layout_shorok.setVisibility(View.VISIBLE);
			layout_duhr.setVisibility(View.VISIBLE);
			layout_asr.setVisibility(View.VISIBLE);
			layout_maghrib.setVisibility(View.VISIBLE);
			layout_ichaa.setVisibility(View.VISIBLE);
		}else {
			layout_fajr.setVisibility(View.GONE);
			layout_shorok.setVisibility(View.GONE);
			layout_duhr.setVisibility(View.GONE);
			layout_asr.setVisibility(View.GONE);
			layout_maghrib.setVisibility(View.GONE);
			layout_ichaa.setVisibility(View.GONE);
		}
	}
	/**
	 * Turns off cancelling by Back or an outside touch, stretches the window to fill the screen
	 * over a transparent decor background, and routes both buttons to onClick.
	 */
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

	/**
	 * Closes without saving, the same as the Cancel button.
	 */
	public void onCancleButton(View v) {
		dismiss();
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
