/*
 * Lets the user pick a place in two steps on one ListView, a country and then a city, or start GPS
 * detection, and shows the stored place and the update interval. The field cities doubles as the
 * step flag: while it is null, countries are listed; otherwise the chosen country's cities are,
 * and back returns to the countries instead of leaving. Picking a city writes it through save and
 * closes the screen. The GPS path builds AutomaticLocationDialog and passes this screen to it as
 * its RefreshInterface.
 */
package ma.mazdev.adanmuslim.ui.settings.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.RootApplication;
import ma.mazdev.adanmuslim.ui.adapters.SingleChoiceAdapter;
import ma.mazdev.adanmuslim.ui.dialogs.AutomaticLocationDialog;
import ma.mazdev.adanmuslim.ui.interfaces.RefreshInterface;
import ma.mazdev.adanmuslim.ui.views.SettingExpandable;
import ma.mazdev.adanmuslim.utils.MyLocation;
import ma.mazdev.adanmuslim.utils.Prefs;

/**
 * The user's place: a country then one of its cities from the database, or the stored city
 * nearest to the GPS fix (AutomaticLocationDialog); both are saved under the same keys.
 */
public class LocationActivity extends ActivityLocale implements RefreshInterface,
        AdapterView.OnItemClickListener {
    /**
     * Interval choices in minutes; the preference stores the minute count itself, not the row
     * index.
     */
    private static final int[] UPDATE_MINUTES = {15, 30, 60, 120, 360};
    private ListView list;
    private TextView tv_list_title, tv_current;
    private SettingExpandable expan_time_update;
    /**
     * countries is loaded once in onCreate; cities stays null while countries are shown and is set
     * once a country is chosen.
     */
    private ArrayList<MyLocation> countries, cities;
    private AutomaticLocationDialog gpsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        tv_current = findViewById(R.id.tv_current_location);
        tv_list_title = findViewById(R.id.tv_list_title);
        expan_time_update = findViewById(R.id.expan_time_update);
        list = findViewById(R.id.list);
        list.setOnItemClickListener(this);
        countries = RootApplication.DB.getCountries();
        showList(countries, false);
        onRefresh();
    }

    /**
     * Shows the countries, or the cities of the chosen country, checking the stored one.
     */
    private void showList(ArrayList<MyLocation> items, boolean city) {
        // Rows are checked by comparing their IDs with the stored city or country ID, so the
        // current place stays marked when its list is shown again.
        String stored = Prefs.getPrefStringId(city ? R.string.location_key_city_id : R.string.location_key_country_id);
        String[] names = new String[items.size()];
        list.setAdapter(new SingleChoiceAdapter(this, names));
        for (int i = 0; i < names.length; i++) {
            MyLocation l = items.get(i);
            names[i] = city ? l.getCityName() : l.getCountryName();
            list.setItemChecked(i, (city ? l.getCityID() : l.getCountryID()).equals(stored));
        }
        tv_list_title.setText(city ? R.string.location_choose_city : R.string.location_choose_country);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on a country loads its cities and switches the list; a tap while cities are shown
        // saves that city.
        if (cities == null) {
            cities = RootApplication.DB.getCities(countries.get(position).getCountryID());
            showList(cities, true);
        } else {
            MyLocation city = cities.get(position);
            // A manual pick stores the city's own coordinates as the GPS coordinates too.
            save(city, city.getLatitude(), city.getLongitude());
            // Ending the screen leads to onDestroy, which cancels any open GPS dialog.
            finish();
        }
    }

    /** The GPS dialog's polling and location updates end with this screen. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gpsDialog != null) gpsDialog.cancelDialog();
    }

    @Override
    public void onBackPressed() {
        if (cities == null) {
            super.onBackPressed();
        } else {
            // Clearing cities puts the screen back on the country step.
            cities = null;
            showList(countries, false);
        }
    }

    /**
     * The keys AutomaticLocationDialog.onOkClick writes; Alarm stores the city nearest a fix here too.
     */
    public static void save(MyLocation l, double latGps, double lonGps) {
        // Every value is stored as a string, numbers through String.valueOf or Double.toString (a
        // latitude of 33.5 becomes "33.5"); latGps and lonGps are kept apart from the city's
        // coordinates, so a fix can differ from the city chosen for it.
        Prefs.setPrefStringId(R.string.location_key_country_id, l.getCountryID());
        Prefs.setPrefStringId(R.string.location_key_country_name, l.getCountryName());
        Prefs.setPrefStringId(R.string.location_key_country_p, String.valueOf(l.getP()));
        Prefs.setPrefStringId(R.string.location_key_city_id, l.getCityID());
        Prefs.setPrefStringId(R.string.location_key_city_name, l.getCityName());
        Prefs.setPrefStringId(R.string.location_key_city_lat, Double.toString(l.getLatitude()));
        Prefs.setPrefStringId(R.string.location_key_city_lon, Double.toString(l.getLongitude()));
        Prefs.setPrefStringId(R.string.location_key_city_alt, Double.toString(l.getAltitude()));
        Prefs.setPrefStringId(R.string.location_key_city_timezone, Double.toString(l.getTimezone()));
        Prefs.setPrefStringId(R.string.location_key_city_timezone_name, l.getTimezone_name());
        Prefs.setPrefStringId(R.string.location_key_city_lat_gps, Double.toString(latGps));
        Prefs.setPrefStringId(R.string.location_key_city_lon_gps, Double.toString(lonGps));
    }

    public void onGps(View view) {
        // Without fine-location permission, the permission is requested with code 1, and
        // onRequestPermissionsResult calls onGps again once it is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // The reference is kept so that onDestroy can cancel the dialog.
            gpsDialog = new AutomaticLocationDialog(this);
            gpsDialog.setLocationInterface(this);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked; an empty or denied result does nothing, and the user
        // has to tap again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // onGps does not use its View, so null is passed.
            onGps(null);
        }
    }

    public void onTimeUpdate(View view) {
        final String[] labels = new String[UPDATE_MINUTES.length];
        // When the stored value matches no choice, the first one (15 minutes) stays checked.
        int checked = 0;
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getString(R.string.location_minutes, UPDATE_MINUTES[i]);
            if (UPDATE_MINUTES[i] == Prefs.getPrefIntId(R.string.location_key_time_update)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(this).setTitle(R.string.location_time_update)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the minutes themselves, so row 2 saves 60.
                        Prefs.setPrefIntId(R.string.location_key_time_update, UPDATE_MINUTES[which]);
                        dialog.dismiss();
                        onRefresh();
                    }
                }).show();
    }

    @Override
    public void onRefresh() {
        MyLocation l = Prefs.getPrefLocation();
        // A null stored location shows location_none instead of the "city, country" text.
        tv_current.setText(l == null ? getString(R.string.location_none) : l.getCityName() + ", " + l.getCountryName());
        expan_time_update.setSummary(getString(R.string.location_minutes,
                Prefs.getPrefIntId(R.string.location_key_time_update)));
    }
}
