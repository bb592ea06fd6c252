/*
 * Base activity that swaps in LocaleManager.setLocale's context at attachment, so every subclass
 * inherits it.
 */
package ma.mazdev.adanmuslim.ui.settings.activities;

import android.app.Activity;
import android.content.Context;

import ma.mazdev.adanmuslim.utils.LocaleManager;

public class ActivityLocale extends Activity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }
}
