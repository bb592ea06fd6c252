package ma.mazdev.adanmuslim.compass;

import android.os.Bundle;
import android.view.View;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.ui.settings.activities.ActivityLocale;

/**
 * What the Qibla screen shows and how to hold the phone.
 */
public class dialog_info extends ActivityLocale {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qibla_info);
    }

    /**
     * Takes a View so it can serve as a click handler; closing returns to the previous screen.
     */
    public void onOk(View view) {
        finish();
    }
}
