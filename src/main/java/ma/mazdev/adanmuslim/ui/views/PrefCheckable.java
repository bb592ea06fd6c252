package ma.mazdev.adanmuslim.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckBox;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.utils.Prefs;

/**
 * Settings row with a check box bound to the boolean preference android:key (or setKey); a tap
 * toggles and stores it, then tells the OnCheckedListen and the layout's android:onClick.
 */
public class PrefCheckable extends SettingExpandable {

    public interface OnCheckedListen {
        void onCheck(boolean isChecked);
    }

    private final CheckBox check;
    private String key;
    private OnCheckedListen listen;

    public PrefCheckable(Context context, AttributeSet attrs) {
        super(context, attrs);
        check = findViewById(R.id.row_check);
        // The check box is part of the shared row layout and stays hidden outside this class.
        check.setVisibility(VISIBLE);
        // Clickable so taps reach performClick.
        setClickable(true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingRow);
        setKey(a.getString(R.styleable.SettingRow_android_key));
        a.recycle();
    }

    /**
     * Reloads the check box from the new key without writing to it.
     */
    public void setKey(String key) {
        this.key = key;
        check.setChecked(Prefs.getPrefBoolean(key));
    }

    public boolean isChecked() {
        return check.isChecked();
    }

    public void setChecked(boolean checked) {
        check.setChecked(checked);
        // Stores at once; there is no confirm step.
        Prefs.setPrefBoolean(key, checked);
    }

    public FontTextView getSummaryView() {
        return summary;
    }

    public void setOnCheckedListen(OnCheckedListen listen) {
        this.listen = listen;
    }

    /** A row made unclickable is greyed out by its owner: its summary turns dark to stay readable. */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        if (summary != null) { // null when android:onClick sets it from the View constructor
            summary.setTextColor(getResources().getColor(clickable ? R.color.setting_summary : R.color.setting_text));
        }
    }

    @Override
    public boolean performClick() {
        // Toggles and stores first, so the listener and android:onClick see the new value.
        setChecked(!isChecked());
        if (listen != null) {
            listen.onCheck(isChecked());
        }
        // Runs the layout's android:onClick.
        return super.performClick();
    }
}
