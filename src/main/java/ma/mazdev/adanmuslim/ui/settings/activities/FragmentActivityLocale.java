/*
 * Wraps the base context through LocaleManager before the activity attaches it, so these fragment
 * screens resolve resources in the chosen language.
 */
package ma.mazdev.adanmuslim.ui.settings.activities;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import ma.mazdev.adanmuslim.utils.LocaleManager;

/**
 * ActivityLocale's counterpart for screens that hold support fragments.
 */
public class FragmentActivityLocale extends FragmentActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }
}
