/*
 * Inflates the shared row layout into itself and fills the title and summary from the XML
 * attributes. The summary view is kept for the setters and for subclasses such as PrefCheckable,
 * and it is hidden whenever its text is empty at measure time.
 */
package ma.mazdev.adanmuslim.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import ma.mazdev.adanmuslim.R;

/**
 * Settings row with a title and a summary (android:title, android:summary); the layout's
 * android:onClick opens what it sets.
 */
public class SettingExpandable extends LinearLayout {
    /**
     * Protected so that subclasses can restyle it; assigned once in the constructor.
     */
    protected final FontTextView summary;

    public SettingExpandable(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.view_setting_row, this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingRow);
        ((TextView) findViewById(R.id.row_title)).setText(a.getText(R.styleable.SettingRow_android_title));
        summary = findViewById(R.id.row_summary);
        summary.setText(a.getText(R.styleable.SettingRow_android_summary));
        a.recycle();
    }

    /** A row without a summary shows its title alone. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Checked on every measure, so a summary set to empty after inflation also disappears.
        summary.setVisibility(summary.length() == 0 ? GONE : VISIBLE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setSummary(String text) {
        summary.setText(text);
    }

    public void setActivateSummary(boolean activated) {
        // Replaces the summary with the activated or deactivated label.
        summary.setText(activated ? R.string.setting_activated : R.string.setting_deactivated);
    }
}
