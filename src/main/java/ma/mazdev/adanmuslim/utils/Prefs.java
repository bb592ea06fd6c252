/*
 * Static wrappers around the app's default SharedPreferences, fetched through
 * RootApplication.instance() on each call, for reading and writing string, boolean, int and long
 * values. Each write method commits, so the value is stored before it returns. The Id variants
 * first turn a string resource into the key, and the setDefault variants write only when the key
 * is absent. Further helpers map stored strings to positions in string-array resources and rebuild
 * a MyLocation from the stored location keys. They also set the prayer method, madhab and daylight
 * flag from that location.
 */
package ma.mazdev.adanmuslim.utils;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.RootApplication;

public class Prefs {

    public static void setPrefString(final String key, final String value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RootApplication.instance());
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static String getPrefString(final String key) {
        // A missing key reads as an empty string.
        return getPrefString(key, "");
    }

    public static String getPrefString(final String key, final String defValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RootApplication.instance());
        return pref.getString(key, defValue);
    }

    public static void setPrefBoolean(final String key, final Boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RootApplication.instance());
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static Boolean getPrefBoolean(final String key) {
        return getPrefBoolean(key, false);
    }

    public static Boolean getPrefBoolean(final String key, final boolean defValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RootApplication.instance());
        return pref.getBoolean(key, defValue);
    }

    /**
     * isExist ignores the stored type, so a key already holding another type also blocks the
     * default.
     */
    public static void setDefaultPrefString(final String key, final String value) {
        if (!isExist(key))
            setPrefString(key, value);
    }

    public static void setDefaultPrefInt(final String key, final int value) {
        if (!isExist(key))
            setPrefInt(key, value);
    }

    public static void setDefaultPrefLong(final String key, final long value) {
        if (!isExist(key))
            setPrefLong(key, value);
    }

    public static void setDefaultPrefBoolean(final String key, final boolean value) {
        if (!isExist(key))
            setPrefBoolean(key, value);
    }

    public static void removeKey(String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RootApplication.instance());
        SharedPreferences.Editor edit = pref.edit();
        edit.remove(key);
        edit.commit();

    }


    public static void setPrefInt(final String key, final int value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RootApplication.instance());
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static void setPrefLong(final String key, final long value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RootApplication.instance());
        SharedPreferences.Editor edit = pref.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public static boolean isExist(final String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RootApplication.instance());
        return pref.contains(key);
    }


    public static boolean isExistId(final int resId) {
        String key = RootApplication.instance().getString(resId);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RootApplication.instance());
        return pref.contains(key);
    }

    public static int getPrefInt(final String key) {
        return getPrefInt(key, 0);
    }

    /**
     * A missing long reads as -1, whereas a missing int reads as 0.
     */
    public static long getPrefLong(final String key) {
        return getPrefLong(key, -1L);
    }

    public static int getPrefInt(final String key, final int defValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RootApplication.instance());
        return pref.getInt(key, defValue);
    }

    public static long getPrefLong(final String key, final long defValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RootApplication.instance());
        return pref.getLong(key, defValue);
    }

    // =====================================
    public static String getArrayValueId(int arrayResId, int valuesResId, String key) {
        // Finds the stored value's position in the valuesResId array and returns the entry at that
        // position in arrayResId, so the two arrays must line up index for index. The stored value
        // must appear in the values array, since otherwise the index equals that array's length.
        Resources r = RootApplication.instance().getResources();
        String[] labels = r.getStringArray(arrayResId);

        return labels[getArrayId(valuesResId, key)];
    }

    public static int getArrayId(int arrayResId, String key) {
        // Here key is the preference key itself; the overload below first resolves it from a
        // string resource.
        return getIndexArrayFromVal(arrayResId, Prefs.getPrefString(key));
    }

    public static int getArrayId(int arrayResId, int preKeyResId) {
        String key = RootApplication.instance().getString(preKeyResId);
        return getIndexArrayFromVal(arrayResId, Prefs.getPrefString(key));
    }

    // returns the array length when the value is not found
    public static int getIndexArrayFromVal(int arrayResId, String val) {
        Resources r = RootApplication.instance().getResources();
        String[] a = r.getStringArray(arrayResId);

        int index;
        // The first match wins: for an array {"a","b","c"}, "b" gives 1 and "z" gives 3. val must
        // not be null.
        for (index = 0; index < a.length; index++) {
            if (val.equals(a[index])) {
                break;
            }
        }
        return index;
    }

    public static String getArrayItem(int arrayResId, int i) {
        Resources r = RootApplication.instance().getResources();
        String[] a = r.getStringArray(arrayResId);
        return a[i];
    }

    // ======================================


    public static void setPrefStringId(final int resId, final String value) {
        setPrefString(RootApplication.instance().getString(resId), value);
    }

    public static void setPrefBooleanId(final int resId, final boolean value) {
        setPrefBoolean(RootApplication.instance().getString(resId), value);
    }

    public static void setPrefIntId(final int resId, final int value) {
        setPrefInt(RootApplication.instance().getString(resId), value);
    }

    public static void setPrefLongId(final int resId, final long value) {
        setPrefLong(RootApplication.instance().getString(resId), value);
    }

    public static String getPrefStringId(final int resId) {
        return getPrefString(RootApplication.instance().getString(resId));
    }

    public static boolean getPrefBooleanId(final int resId) {
        return getPrefBoolean(RootApplication.instance().getString(resId));
    }

    public static int getPrefIntId(final int resId) {
        return getPrefInt(RootApplication.instance().getString(resId));
    }

    public static long getPrefLongId(final int resId) {
        return getPrefLong(RootApplication.instance().getString(resId));
    }

    public static void setDefaultPrefStringId(final int resId, final String value) {
        String key = RootApplication.instance().getString(resId);
        if (!isExist(key)) {
            Prefs.setPrefString(key, value);
        }
    }

    public static void setDefaultPrefBooleanId(final int resId, final boolean value) {
        String key = RootApplication.instance().getString(resId);
        if (!isExist(key)) {
            Prefs.setPrefBoolean(key, value);
        }
    }

    public static void setDefaultPrefIntId(final int resId, final int value) {
        String key = RootApplication.instance().getString(resId);
        if (!isExist(key)) {
            Prefs.setPrefInt(key, value);
        }
    }

    public static void setDefaultPrefLongId(final int resId, final long value) {
        String key = RootApplication.instance().getString(resId);
        if (!isExist(key)) {
            Prefs.setPrefLong(key, value);
        }
    }

    public static String getKeyId(final int resId) {
        return RootApplication.instance().getString(resId);
    }


    public static  MyLocation getPrefLocation(){
        // With no stored city id there is no location, and null is returned before any other key
        // is read.
        if(!Prefs.isExistId(R.string.location_key_city_id)) {
            return null;
        }

        String countryId=Prefs.getPrefStringId(R.string.location_key_country_id);
        String countryName=Prefs.getPrefStringId(R.string.location_key_country_name);

        // initialise country p
        if(getPrefStringId(R.string.location_key_country_p).equals("")) {
            setPrefStringId(R.string.location_key_country_p, RootApplication.DB.getPaysP(countryId));
        }

        try{
            Integer.parseInt(getPrefStringId(R.string.location_key_country_p));
        }catch (NumberFormatException e ) {
            setPrefStringId(R.string.location_key_country_p, RootApplication.DB.getPaysP(countryId));
        }

        int countryIntP;
        try {
            countryIntP = Integer.parseInt(getPrefStringId(R.string.location_key_country_p));
        }catch (NumberFormatException e){
            countryIntP=4;
            setPrefStringId(R.string.location_key_country_p,String.valueOf(countryIntP));
        }
        Log.d("MAZDEV", "p::"+getPrefStringId(R.string.location_key_country_p));

        String cityId = Prefs.getPrefStringId(R.string.location_key_city_id);
        String cityName = Prefs.getPrefStringId(R.string.location_key_city_name);

        // A missing or non-numeric coordinate, altitude or offset, or any exception from the
        // constructor, makes the method return null.
        try {
            double lat = Double.parseDouble(Prefs.getPrefStringId(R.string.location_key_city_lat));
            double lon = Double.parseDouble(Prefs.getPrefStringId(R.string.location_key_city_lon));
            double alt = Double.parseDouble(Prefs.getPrefStringId(R.string.location_key_city_alt));
            double gtm = Double.parseDouble(Prefs.getPrefStringId(R.string.location_key_city_timezone));
            String timezone_name = Prefs.getPrefStringId(R.string.location_key_city_timezone_name);
            return new MyLocation(
                    cityId,
                    cityName,
                    countryId,
                    countryName,
                    lat,
                    lon,
                    alt,
                    gtm,
                    timezone_name,
                    0,
                    countryIntP
            );
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public static void setAutoMethod() {
        if (Prefs.getPrefBooleanId(R.string.activate_key_method_auto))
            autoMethod();
    }

    public static void autoMethod(){
        // A stored location is required, since a null from getPrefLocation would fail at getP
        // below.
        MyLocation location = getPrefLocation();

        int pId=location.getP();

        // A p value in this list becomes the method directly; any other gives method 4.
        int[] currectMethode = {
                7,3,6,1,5,10,9,2,17,13,18,11,12,14,15,16,19,20
        };


        boolean isFind=false;
        for (int i : currectMethode) {
            if(pId==i){
                isFind=true;
                break;
            }
        }
        if(isFind){
            setPrefString(Settings.PREF_PARAYER_SETTING_METHOD, String.valueOf(pId));
        }else{
            setPrefString(Settings.PREF_PARAYER_SETTING_METHOD, String.valueOf(4));
        }


        // Madhab starts at 0. The checks below run in order, and each later match overwrites the
        // earlier writes.
        setPrefString(Settings.PREF_PARAYER_SETTING_MADHAB, String.valueOf(0));

        // Example: p 8 is not listed, so the method first becomes 4, then 6 here with madhab 1. p
        // 20 is listed, so method 20 is replaced by 4 with madhab 1.
        if (pId == 8) {
            setPrefString(Settings.PREF_PARAYER_SETTING_METHOD, String.valueOf(6));
            setPrefString(Settings.PREF_PARAYER_SETTING_MADHAB, String.valueOf(1));
        }

        if (pId == 20) {
            setPrefString(Settings.PREF_PARAYER_SETTING_METHOD, String.valueOf(4));
            setPrefString(Settings.PREF_PARAYER_SETTING_MADHAB, String.valueOf(1));
        }

        // This city check runs last, so for that city the method is p and the madhab 1 whatever
        // the earlier branches set.
        if (location.getCityID().equals("58153")) {
            setPrefString(Settings.PREF_PARAYER_SETTING_METHOD, String.valueOf(pId));
            setPrefString(Settings.PREF_PARAYER_SETTING_MADHAB, String.valueOf(1));
        }
    }




    public static  int autoDaylight() {
        // Needs a stored location, as autoMethod does.
        MyLocation location = Prefs.getPrefLocation();

        Prefs.setPrefStringId(R.string.location_key_city_timezone_name, location.getTimezone_name());

        TimeZone tz = TimeZone.getTimeZone(location.getTimezone_name());

        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(tz);

        System.out.println("===>"+location.getCountryID());

        // DST_OFFSET is in milliseconds for the current moment in that zone: 3600000 during a
        // one-hour summer shift and 0 otherwise. An unknown zone id falls back to GMT and so gives
        // 0.
        int useDaysLight = cal.get(Calendar.DST_OFFSET);

        if (useDaysLight == 0) {
            Prefs.setPrefBoolean(RootApplication.instance().getString(R.string.activate_key_daylight), false);
        }else {
            Prefs.setPrefBoolean(RootApplication.instance().getString(R.string.activate_key_daylight), true);
        }

        // Country id 138 forces the flag on, but the returned value is still the measured offset.
        if(location.getCountryID().equals("138")){
            Prefs.setPrefBoolean(RootApplication.instance().getString(R.string.activate_key_daylight), true);
        }

        return useDaysLight;
    }

    public static double getPrefGTMx() {
        // Throws NumberFormatException when the stored offset is missing or not numeric.
        return Double.parseDouble(Prefs.getPrefStringId(R.string.location_key_city_timezone));
    }

    public static String getArrayValue(){
        return "";
    }

}
