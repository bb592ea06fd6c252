/*
 * Each of the three buttons writes a state to rate_state_key and then dismisses the dialog. "Now"
 * also opens this package's store page through a market URI, and "later" also records the current
 * time in rate_later_time_key.
 */
package ma.mazdev.adanmuslim.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.utils.Prefs;

/**
 * Asks for a rating: now opens the store page of this app, later asks again (MainActivity.RateMe
 * waits five days from rate_later_time_key), never stops asking.
 */
public class RateDialog extends Dialog implements View.OnClickListener {
    /**
     * The stored string for the "later" state, public so other code can compare against it.
     */
    public static final String later_state = "later";
    private final Activity mContext;

    public RateDialog(Activity context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate);
        findViewById(R.id.rate_now).setOnClickListener(this);
        findViewById(R.id.rate_later).setOnClickListener(this);
        findViewById(R.id.rate_never).setOnClickListener(this);
        show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only these three views have this listener, so the final else is the "never" button.
        if (id == R.id.rate_now) {
            // The state is written before the store page opens.
            Prefs.setPrefStringId(R.string.rate_state_key, "rated");
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + mContext.getPackageName())));
        } else if (id == R.id.rate_later) {
            Prefs.setPrefStringId(R.string.rate_state_key, later_state);
            // Wall-clock milliseconds, the base for the next prompt.
            Prefs.setPrefLongId(R.string.rate_later_time_key, System.currentTimeMillis());
        } else {
            Prefs.setPrefStringId(R.string.rate_state_key, "never");
        }
        dismiss();
    }
}
