/*
 * A seek bar from 0 to 2*MAX_OFFSET stands for an offset from -MAX_OFFSET to +MAX_OFFSET days,
 * found by subtracting MAX_OFFSET. Each move rebuilds today's HijriCalendar with that offset and
 * writes the offset and the date into two labels, with numbers formatted in the locale from
 * local_number_key. OK stores the offset and calls the refresh interface; Cancel only dismisses.
 */
package ma.mazdev.adanmuslim.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.jislamic.hijri.HijriCalendar;
import ma.mazdev.adanmuslim.ui.interfaces.RefreshInterface;
import ma.mazdev.adanmuslim.utils.Prefs;

/**
 * Moves the Hijri date by up to MAX_OFFSET days; shows today's date with the chosen offset, OK
 * saves it in time_hijri_offset and refreshes the caller.
 */
public class AdjustHijriDialog extends Dialog implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Offsets run from -3 to +3 days.
     */
    private static final int MAX_OFFSET = 3;
    private final Activity mContext;
    private final SeekBar seekBar;
    private final TextView tv_offset, tv_date;
    private RefreshInterface refreshInterface;

    public AdjustHijriDialog(Activity context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_adjust_hijri);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_offset = findViewById(R.id.tv_offset_hijri);
        tv_date = findViewById(R.id.tv_date_hijri);
        seekBar = findViewById(R.id.seekBar_hijri);
        // Max 6 gives 7 positions, one for each offset from -3 to +3.
        seekBar.setMax(2 * MAX_OFFSET);
        // The stored offset is shifted into bar range, so -1 gives progress 2. setProgress keeps
        // the value within 0 to max.
        seekBar.setProgress(Prefs.getPrefIntId(R.string.time_hijri_offset) + MAX_OFFSET);
        // Called directly because the listener is not attached yet; this fills both labels for the
        // starting position.
        onProgressChanged(seekBar, seekBar.getProgress(), false);
        seekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.OkButton).setOnClickListener(this);
        findViewById(R.id.CancleButton).setOnClickListener(this);
        show();
    }

    public void setRefreshInterface(RefreshInterface refreshInterface) {
        this.refreshInterface = refreshInterface;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 5 gives offset +2, and progress 0 gives -3.
        int offset = progress - MAX_OFFSET;
        Locale locale = new Locale(Prefs.getPrefStringId(R.string.local_number_key));
        HijriCalendar hijri = new HijriCalendar(Calendar.getInstance(), offset);
        // MONTH runs from 0 to 11 and indexes hijri_months, which must list 12 names starting with
        // Muharram.
        String month = mContext.getResources().getStringArray(R.array.hijri_months)[hijri.get(Calendar.MONTH)];
        tv_offset.setText(String.format(locale, mContext.getString(R.string.hijri_offset_days), offset));
        // %02d pads the day, so 7 shows as "07" in the chosen locale's digits.
        tv_date.setText(String.format(locale, "%02d %s %d", hijri.get(Calendar.DAY_OF_MONTH), month,
                hijri.get(Calendar.YEAR)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.OkButton) {
            // Reverses the mapping from the constructor. setRefreshInterface must have been called
            // before OK, because the interface is used without a check.
            Prefs.setPrefIntId(R.string.time_hijri_offset, seekBar.getProgress() - MAX_OFFSET);
            refreshInterface.onRefresh();
        }
        dismiss();
    }
}
