package ma.mazdev.adanmuslim.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Gives a context the language stored under "perf_lang". The preference is read through the given
 * context, since RootApplication calls this before its instance is set.
 */
public class LocaleManager {

    /**
     * Returns the given context unchanged when no language is stored, otherwise a new context
     * carrying the stored language.
     */
    public static Context setLocale(Context context) {
        String lang = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(Settings.PERF_LANG, "");
        // An empty value means no language was chosen yet, so the system language stays.
        if (lang.isEmpty()) {
            return context;
        }
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        // The configuration is copied so the given context's own is not changed.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        // The layout direction follows the language, right to left for Arabic.
        config.setLayoutDirection(locale);
        return context.createConfigurationContext(config);
    }
}
