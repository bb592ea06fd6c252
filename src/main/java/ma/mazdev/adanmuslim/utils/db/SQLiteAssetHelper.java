package ma.mazdev.adanmuslim.utils.db;

import android.content.Context;

/**
 * Opens a database shipped as assets/databases/NAME, copied to the app's databases folder on
 * first use. A missing asset throws the inherited SQLiteAssetHelper.SQLiteAssetException.
 */
public class SQLiteAssetHelper extends com.readystatesoftware.sqliteasset.SQLiteAssetHelper {

    public SQLiteAssetHelper(Context context, String name, int version) {
        // The superclass shares this simple name, so it is written fully qualified; null keeps the
        // default cursor factory.
        super(context, name, null, version);
    }
}
