/*
 * Reuses VibrateAthanDialog's vibration list for alerts. After the parent constructor builds the
 * list, the title and the checked row are replaced from alert_vibrate_type_key, and okClick writes
 * the list's checked position back under that key.
 */
package ma.mazdev.adanmuslim.ui.dialogs;

import android.app.Activity;
import android.widget.ListView;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.utils.Prefs;

/**
 * VibrateAthanDialog for the alerts' pattern, stored in alert_vibrate_type_key.
 */
public class VibrateAlertDialog extends VibrateAthanDialog {

    public VibrateAlertDialog(Activity context) {
        super(context);
        setTitle(R.string.vibrate_type_alert);
        ((ListView) findViewById(R.id.list)).setItemChecked(Prefs.getPrefIntId(R.string.alert_vibrate_type_key), true);
    }

    @Override
    public void okClick() {
        Prefs.setPrefIntId(R.string.alert_vibrate_type_key, ((ListView) findViewById(R.id.list)).getCheckedItemPosition());
    }
}
