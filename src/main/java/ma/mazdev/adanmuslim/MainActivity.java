/*
 * Shows the main prayer-times screen: today's six prayer times, the Gregorian and Hijri dates, the
 * saved city, and a countdown to the next prayer that updates every second, with a drawer and
 * buttons that open the app's other screens. onResume starts the data flow. It asks for a language
 * if none is stored and sends the user to location setup if no city is saved; otherwise it calls
 * update, refreshes the alarms and schedules reverse geocoding until an address is found. update
 * fills the views from a Prayers object for today, stores the next and last prayer in fields, and
 * starts the ticker that reads those fields. The day arrows change offset to redraw times and
 * dates for other days, a local broadcast registered between onStart and onStop triggers update
 * again, and onStop cancels both handlers.
 */
package ma.mazdev.adanmuslim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import ma.mazdev.adanmuslim.adandownloader.AdanDownloader;
import ma.mazdev.adanmuslim.adkar.AdkarActivity;
import ma.mazdev.adanmuslim.alarm.Alarm;
import ma.mazdev.adanmuslim.calendar.CalendarPrayer;
import ma.mazdev.adanmuslim.compass.Compass;
import ma.mazdev.adanmuslim.coran.CoranRecitersList;
import ma.mazdev.adanmuslim.jislamic.hijri.HijriCalendar;
import ma.mazdev.adanmuslim.nearbymosque.NearbyMosque;
import ma.mazdev.adanmuslim.prayers.Heure;
import ma.mazdev.adanmuslim.prayers.Prayers;
import ma.mazdev.adanmuslim.ui.dialogs.AdjustHijriDialog;
import ma.mazdev.adanmuslim.ui.dialogs.LanguageDialog;
import ma.mazdev.adanmuslim.ui.dialogs.RateDialog;
import ma.mazdev.adanmuslim.ui.interfaces.RefreshInterface;
import ma.mazdev.adanmuslim.ui.settings.activities.ActivateAdhanActivity;
import ma.mazdev.adanmuslim.ui.settings.activities.LocationActivity;
import ma.mazdev.adanmuslim.ui.settings.activities.MainSettingActivity;
import ma.mazdev.adanmuslim.utils.LocaleManager;
import ma.mazdev.adanmuslim.utils.MyLocation;
import ma.mazdev.adanmuslim.utils.Prefs;
import ma.mazdev.adanmuslim.utils.Utils;
import ma.mazdev.adanmuslim.utils.arabic.ArabicUtilities;

import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.DAY_OF_YEAR;
import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.YEAR;

/**
 * Acts as its own drawer listener and as the RefreshInterface given to AdjustHijriDialog, whose
 * callback redraws the Hijri date.
 */
public class MainActivity extends AppCompatActivity
    implements NavigationView.OnNavigationItemSelectedListener, RefreshInterface {

  /*╔═════════════════╗
  ║     MAIN VIEW     ║
  ╚═════════════════╝*/
  RelativeLayout relative_prog;

  /**
   * Row containers for the six prayers; setBgPrayer gives five of them the normal or highlighted
   * border, and the sunrise row is never touched.
   */
  RelativeLayout rl_fajr, rl_shorok, rl_duhr, rl_asr, rl_maghrib, rl_ichaa;

  /**
   * Which of these views holds the weekday, day, month or year depends on whether the language
   * code contains "ar"; see setDateGre.
   */
  private TextView tv_date_gr_1, tv_date_gr_2, tv_date_gr_3, tv_date_gr_4;

  /**
   * Day, month and year of the Hijri date, placed in a language-dependent order by setDateHijri.
   */
  private TextView tv_date_hijri_1, tv_date_hijri_2, tv_date_hijri_3;

  /**
   * Arabic prayer titles, all drawn with the asset font face.
   */
  private TextView tv_title_ar_fajr, tv_title_ar_sorok, tv_title_ar_duhr, tv_title_ar_asr, tv_title_ar_maghrib,
      tv_title_ar_ichaa;

  /**
   * Translated prayer labels; onResume resets them on each resume, and update switches tv_dohr
   * between Duhr and Jumua.
   */
  private TextView tv_fajr, tv_dohr;
  /**
   * Time values written by update for today and by setPrayer for the day selected with the arrows.
   */
  private TextView tv_time_fajr, tv_time_shrouk, tv_time_dohr, tv_time_asr, tv_time_maghrib, tv_time_ichaa;

  /**
   * rest_time shows either "-h:mm:ss" until the next prayer or "+h:mm:ss" since the last one,
   * rewritten each second by updateRestTime.
   */
  private TextView rest_time, tv_city, tv_country;
  /* ═══════════════════════════════════════━｡✵✵✵✵✵.｡゜｡✵✵✵✵✵✵✵✵✵✵✵✵✵✵✵✵✵.｡ﾟﾟ。.:
  *
  *
  * ╔═════════════════╗
  * ║     ATTRIBUTE     ║
  * ╚═════════════════╝ */

  private Menu menu;
  /**
   * Kept so it can be hidden when the device has no compass sensor and retitled in onResume.
   */
  private MenuItem nav_compass;
  private NavigationView navigationView;
  /**
   * face is the Arabic font from font.ttf; face2 is the digital-style font used for the countdown.
   */
  private Typeface face, face2;
  /**
   * Created in initActivity, registered in onStart and unregistered in onStop.
   */
  private BroadcastReceiver receiver;

  /*geocoder*/
  Address adresse;
  /**
   * Saved location read from prefs by setLocation; the geocoder task reads its coordinates as a
   * fallback.
   */
  private MyLocation location;
  /**
   * Holds the most recently started geocoder task; each retry replaces it.
   */
  private AsyncTask<Void, Void, Address> geo  = null;
  /**
   * handler and runnableCode form the geocoding retry loop started in onResume and cancelled in
   * onStop.
   */
  Handler                                handler;
  Runnable                               runnableCode;

  /**
   * Next and last prayer of today; the countdown is measured against both, and a null nextprayer
   * makes the ticker skip its update.
   */
  Heure    nextprayer;
  Heure    lastprayer;
  /**
   * Index of the next prayer: 0 is Fajr, then Duhr, Asr and Maghrib, and 4 is Ichaa, as mapped in
   * getNextPrayer.
   */
  int      nextPrayerID;
  /**
   * Days from today shown by the arrows; negative values are earlier days, and update resets it to
   * 0.
   */
  int      offset     = 0;
  /**
   * Prayer labels that onResume retitles in the current language.
   */
  TextView tv_ishaa, tv_maghrib, tv_shorouq, tv_asr;
  /**
   * Title inside the drawer header, reset in onResume.
   */
  private TextView tx_adan_title;

  /* ═══════════════════════════════════════━｡✵✵✵✵✵.｡゜｡✵✵✵✵✵✵✵✵✵✵✵✵✵✵✵✵✵.｡ﾟﾟ。.:*
   *
   *
   * ╔═════════════════╗
   * ║     LIFE CYCLE     ║
   * ╚═════════════════╝ */

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Building the views is done in initActivity; the data is filled in later by onResume.
    super.onCreate(savedInstanceState);

    initActivity();
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Wraps the base context with the locale from LocaleManager, so resources for this activity
    // resolve in the chosen language.
    super.attachBaseContext(LocaleManager.setLocale(newBase));
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Coming back from another screen replaces this instance with a new one started from the same
    // intent. Views, menu titles and the locale wrapped in attachBaseContext are then rebuilt
    // before onResume runs again.
    Intent refresh = getIntent();
    finish(); // finish activity
    startActivity(refresh);
  }

  void initActivity() {
    // Called before the layout is inflated, so whatever it applies is already in place when the
    // views are created.
    RootApplication.refreshLang();
    setContentView(R.layout.activity_main);

    navigationView = findViewById(R.id.nav_view);
    navigationView.setNavigationItemSelectedListener(this);

    // The drawer menu is kept in a field so onResume can retitle its items after a language
    // change.
    menu = navigationView.getMenu();
    nav_compass = menu.findItem(R.id.nav_compass);

    Toolbar    toolbar   = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // The header at index 0 is the only header the code reads, and it holds the app title shown in
    // the drawer.
    tx_adan_title = navigationView.getHeaderView(0).findViewById(R.id.adan_title);

    DrawerLayout        drawer = findViewById(R.id.drawer_layout);
    // The toggle links the toolbar's drawer icon to the drawer; syncState makes the icon match the
    // drawer's current open or closed state.
    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
        this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    drawer.setDrawerListener(toggle);
    toggle.syncState();

    String PN = "ma.maz" + "dev.adanmuslim";
    String    name = getPackageName();
    if (name.compareTo(PN) != 0) {
      name = null;
      byte[] b = name.getBytes();
    }

    // Only the drawer entry is hidden; the onCompass button handler still opens the compass
    // screen.
    if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)) {
      nav_compass.setVisible(false);
    }

    relative_prog = findViewById(R.id.relative_prog);

    // Both fonts are loaded from assets once here and reused by every method that sets a typeface.
    face  = Typeface.createFromAsset(getAssets(), "font.ttf");
    face2 = Typeface.createFromAsset(getAssets(), "digital_7mi.ttf");
    tv_city    = findViewById(R.id.city);
    tv_country = findViewById(R.id.country);

    rest_time = findViewById(R.id.rest_time);
    rest_time.setTypeface(face2);

    rl_fajr     = findViewById(R.id.rl_fajr);
    rl_shorok   = findViewById(R.id.rl_shorok);
    rl_duhr     = findViewById(R.id.rl_duhr);
    rl_asr      = findViewById(R.id.rl_asr);
    rl_maghrib  = findViewById(R.id.rl_maghrib);
    rl_ichaa    = findViewById(R.id.rl_ichaa);
    tv_date_gr_1 = findViewById(R.id.tv_date_gr_1);
    tv_date_gr_2 = findViewById(R.id.tv_date_gr_2);
    tv_date_gr_3 = findViewById(R.id.tv_date_gr_3);
    tv_date_gr_4 = findViewById(R.id.tv_date_gr_4);
    tv_date_hijri_1   = findViewById(R.id.tv_date_hijri_1);
    tv_date_hijri_2   = findViewById(R.id.tv_date_hijri_2);
    tv_date_hijri_3   = findViewById(R.id.tv_date_hijri_3);
    tv_title_ar_fajr  = findViewById(R.id.tv_title_ar_fajr);
    tv_title_ar_sorok = findViewById(R.id.tv_title_ar_shorok);
    tv_title_ar_duhr  = findViewById(R.id.tv_title_ar_duhr);
    tv_title_ar_asr   = findViewById(R.id.tv_title_ar_asr);
    tv_title_ar_maghrib = findViewById(R.id.tv_title_ar_maghrib);
    tv_title_ar_ichaa   = findViewById(R.id.tv_title_ar_ichaa);
    tv_title_ar_fajr.setTypeface(face);
    tv_title_ar_sorok.setTypeface(face);
    tv_title_ar_duhr.setTypeface(face);
    tv_title_ar_asr.setTypeface(face);
    tv_title_ar_maghrib.setTypeface(face);
    tv_title_ar_ichaa.setTypeface(face);
    tv_fajr         = findViewById(R.id.tv_main_fajr);
    tv_shorouq      = findViewById(R.id.tv_main_shorouq);
    tv_dohr         = findViewById(R.id.tv_main_dohr);
    tv_asr          = findViewById(R.id.tv_main_asr);
    tv_maghrib      = findViewById(R.id.tv_main_maghrib);
    tv_ishaa        = findViewById(R.id.tv_main_ishaa);
    tv_time_fajr    = findViewById(R.id.tv_time_fajr);
    tv_time_shrouk  = findViewById(R.id.tv_time_shorok);
    tv_time_dohr    = findViewById(R.id.tv_time_duhr);
    tv_time_asr     = findViewById(R.id.tv_time_asr);
    tv_time_maghrib = findViewById(R.id.tv_time_maghrib);
    tv_time_ichaa   = findViewById(R.id.tv_time_ichaa);

    // The receiver posts update through runOnUiThread because update writes to views.
    receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        Utils.logd("MainActivity:" + "onReceive");
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            update();
          }
        });
      }
    };
  }

  @Override
  public void onBackPressed() {
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    // Back first closes an open drawer; it leaves the activity only when the drawer is already
    // closed.
    if (drawer.isDrawerOpen(GravityCompat.START)) {
      drawer.closeDrawer(GravityCompat.START);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);

    /*share action*/
    MenuItem item = menu.findItem(R.id.menu_item_share);
    // The share item's provider gets a plain-text intent carrying shareBody and the app name as
    // subject.
    ShareActionProvider mShareActionProvider =
        (ShareActionProvider) MenuItemCompat.getActionProvider(item);
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
    intent.putExtra(Intent.EXTRA_TEXT, shareBody);
    mShareActionProvider.setShareIntent(intent);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle action bar item clicks here.
    int id = item.getItemId();

    // Only the settings item is handled here; other toolbar items go to the superclass.
    if (id == R.id.action_settings) {
      Intent i = new Intent(this, MainSettingActivity.class);
      startActivity(i);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @SuppressWarnings("StatementWithEmptyBody")
  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    // Handle navigation view item clicks here.
    int id = item.getItemId();

    // Each drawer entry opens its screen, except rate, which shows a dialog, and share, which
    // opens a chooser with shareBody.
    if (id == R.id.nav_mosquee) {
      Intent intent = new Intent(this, NearbyMosque.class);
      startActivity(intent);
    } else if (id == R.id.nav_compass) {
      Intent intent = new Intent(this, Compass.class);
      startActivity(intent);
    } else if (id == R.id.nav_calendar) {
      Intent intent = new Intent(this, CalendarPrayer.class);
      startActivity(intent);
    } else if (id == R.id.nav_download_adan) {
      Intent intent = new Intent(this, AdanDownloader.class);
      startActivity(intent);
    } else if (id == R.id.nav_duaa) {
      Intent intent = new Intent(this, AdkarActivity.class);
      startActivity(intent);
    } else if (id == R.id.nav_quran) {
      Intent intent = new Intent(this, CoranRecitersList.class);
      startActivity(intent);
    } else if (id == R.id.nav_rate) {
      new RateDialog(this);
    } else if (id == R.id.nav_share) {
      Intent share = new Intent(Intent.ACTION_SEND);
      share.setType("text/plain");
      share.putExtra(Intent.EXTRA_TEXT, shareBody);
      share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
      startActivity(Intent.createChooser(share, getString(R.string.share)));
    }

    // The drawer closes after any selection, and returning true marks the item as handled.
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    drawer.closeDrawer(GravityCompat.START);
    return true;
  }

  /**
   * Maps the index from Prayers.getNextPrayer to its time. Shurok is not among the cases, and any
   * index outside 0 to 4 gives null.
   */
  public Heure getNextPrayer(Prayers pray) {

    switch (pray.getNextPrayer()) {
      case 0: {
        return pray.Fajr();
      }

      case 1: {
        return pray.Duhr();
      }

      case 2: {
        return pray.Asr();
      }

      case 3: {
        return pray.Maghrib();
      }

      case 4: {
        return pray.Ichaa();
      }
    }

    return null;
  }

  /**
   * Returns the prayer one step before the next one in the same 0 to 4 cycle, wrapping around:
   * when the next is Fajr (0), the last is Ichaa.
   */
  public Heure getLastPrayer(Prayers pray) {
    switch (pray.getNextPrayer()) {
      case 0: {
        return pray.Ichaa();
      }

      case 1: {
        return pray.Fajr();
      }

      case 2: {
        return pray.Duhr();
      }

      case 3: {
        return pray.Asr();
      }

      case 4: {
        return pray.Maghrib();
      }
    }

    return null;
  }

  @Override
  protected void onResume() {
    super.onResume();
    RootApplication.refreshLang();
    // Labels and drawer titles are set again on every resume, so a language chosen on another
    // screen shows without a restart.
    tv_fajr.setText(getString(R.string.fajr_main));
    tv_shorouq.setText(getString(R.string.sunrise_main));
    tv_dohr.setText(getString(R.string.dhuhr_ar));
    tv_asr.setText(getString(R.string.asr_main));
    tv_maghrib.setText(getString(R.string.maghrib_main));
    tv_ishaa.setText(getString(R.string.ichaa_main));

    nav_compass.setTitle(getString(R.string.compass));
    menu.findItem(R.id.nav_mosquee).setTitle(getString(R.string.mosques));
    menu.findItem(R.id.nav_calendar).setTitle(getString(R.string.calendar));
    menu.findItem(R.id.nav_duaa).setTitle(getString(R.string.azkar));
    menu.findItem(R.id.nav_download_adan).setTitle(getString(R.string.down_adan));
    menu.findItem(R.id.nav_quran).setTitle(getString(R.string.quran));
    menu.findItem(R.id.nav_share).setTitle(getString(R.string.share));
    menu.findItem(R.id.nav_rate).setTitle(getString(R.string.rating_app));

    tx_adan_title.setText(getString(R.string.adan_title));

    Utils.logd("#### MainAcivity: OnResume");

    // Until a language is stored, only the language dialog is shown, and no prayer data, alarms or
    // geocoding are loaded.
    if (!Prefs.isExist("perf_lang")) {
      new LanguageDialog(this).show();
    } else {
      // Loading needs both a saved city id and a stored location; if either is missing, the user
      // is sent to LocationActivity.
      final MyLocation location = Prefs.getPrefLocation();
      if (Prefs.isExistId(R.string.location_key_city_id) && location != null) {
        Utils.logd("onResume" + " " + "new WaitingAlarmUpdate().execute();");
        runOnUiThread(new Runnable() {
          @Override
          public void run() {

            // The progress layout is shown while update fills the screen and hidden again
            // afterwards.
            relative_prog.setVisibility(View.VISIBLE);
            update();
            relative_prog.setVisibility(View.GONE);
          }
        });

        // Alarms are rescheduled on every resume that has a valid location.
        Alarm.updateAll(this);
        Alarm.setRepeatAlarm(this);

        // Each resume creates a new handler and runnable; onStop removes the callbacks of the
        // current pair.
        handler = new Handler();
        runnableCode = new Runnable() {
          @Override
          public void run() {

            // Geocodes only while no address is known and posts itself again 30 seconds later.
            // With a first attempt at 10 s that keeps failing, attempts follow at 40 s, 70 s and
            // so on; once onPostExecute stores an address, the next run finds adresse set and the
            // chain stops.
            if (adresse == null) {
              Utils.logd("###> runnableCode");
              geo = new excuteGeoCoder().execute();
              handler.postDelayed(runnableCode, 30000);
            }
          }
        };

        handler.postDelayed(runnableCode, 10000);
      } else {

        Intent intent = new Intent(this, LocationActivity.class);
        startActivity(intent);
      }
    }
  }

  /**
   * Shows the rate dialog at most once per day, only when the stored state is "later", the device
   * is online, and at least 5 days have passed since "later" was chosen.
   */
  public void RateMe() {
    long currentTime = Calendar.getInstance().getTimeInMillis();
    // Example: if the last check was 20 hours ago, diff is 72,000,000 ms, which is below a day, so
    // nothing happens.
    long diff = currentTime - Prefs.getPrefLongId(R.string.rate_show_time_key);
    if (diff < 86400000) { // milliseconds in a day
      Utils.logd("MainActivity: show less than day");
      return;
    } else {
      // The timestamp is saved before the other checks, so a check that ends without a dialog
      // still waits another day.
      Prefs.setPrefLongId(R.string.rate_show_time_key, currentTime);
    }
    String prefRate = Prefs.getPrefStringId(R.string.rate_state_key);
    if (prefRate.equals(RateDialog.later_state)) {
      if (Utils.isOnline(this) == true) {
        long milisLater = currentTime - Prefs.getPrefLongId(R.string.rate_later_time_key);
        // Float division keeps fractions: 4.5 days (388,800,000 ms) stays below 5 and is only
        // logged.
        float milisPerDay = 1000 * 60 * 60 * 24f;
        float dayCount = milisLater / milisPerDay;
        if (dayCount >= 5) {
          // No dialog is opened on an activity that is already finishing.
          if (!isFinishing()) {
            new RateDialog(this);
          }
        } else {
          Utils.logd("MainActivity: Rate dayCount:" + dayCount);
        }
      } else {
        Utils.logd("MainActivity: Rate is not online");
      }
    } else {
      Utils.logd("MainActivity: Rate not for later");
    }
  }

  /*update main activity*/

  public void update() {

    Utils.logd("########## update() ##########");

    // The saved city and country are shown by setLocation until a geocoder result replaces them.
    adresse = null;
    // Today is shown again, so day browsing starts over from it.
    offset = 0;
    Calendar calendar = Calendar.getInstance();

    // DAY_OF_WEEK is read from the current date, so the Friday label applies to today's times
    // only.
    int day = calendar.get(Calendar.DAY_OF_WEEK);

    // On Friday the Duhr row is labelled as Jumua.
    if (day == Calendar.FRIDAY) {
      tv_dohr.setText(getString(R.string.jumua_main));
      tv_title_ar_duhr.setText("الجمعة");
    } else {
      tv_dohr.setText(getString(R.string.dhuhr_main));
      tv_title_ar_duhr.setText("الظهر");
    }

    // Without a saved location, only the weekday label is updated and the rest of the screen is
    // left unchanged.
    if (Prefs.getPrefLocation() == null) {
      return;
    }

    // The no-argument Prayers is used for today, unlike the offset form in setPrayer.
    final Prayers prayer = new Prayers();
    nextPrayerID = prayer.getNextPrayer();
    nextprayer = getNextPrayer(prayer);
    lastprayer = getLastPrayer(prayer);

    // The highlighted row and the next and last prayer used by the countdown all come from the
    // same Prayers object.
    setBgPrayer(prayer);
    tv_time_fajr.setText(prayer.Fajr().toString());
    tv_time_shrouk.setText(prayer.Shurok().toString());
    tv_time_dohr.setText(prayer.Duhr().toString());
    tv_time_asr.setText(prayer.Asr().toString());
    tv_time_maghrib.setText(prayer.Maghrib().toString());
    tv_time_ichaa.setText(prayer.Ichaa().toString());

    // Dates are drawn for today; the day arrows later redraw them with an offset.
    setDateGre(0);

    setDateHijri(0);

    setLocation();
    // Starts the one-second countdown ticker that reads nextprayer and lastprayer.
    setRestTime();
  }

  /**
   * Redraws the six times and both dates for the day that is offset days away from today.
   */
  public void setPrayer(int offset) {
    Utils.logd("setPrayer:" + offset);
    final Prayers prayer = new Prayers(true, offset);
    // The next prayer is computed here but not stored, so the highlight and the countdown keep
    // following today.
    prayer.getNextPrayer();
    getNextPrayer(prayer);

    tv_time_fajr.setText(prayer.Fajr().toString());
    tv_time_shrouk.setText(prayer.Shurok().toString());
    tv_time_dohr.setText(prayer.Duhr().toString());
    tv_time_asr.setText(prayer.Asr().toString());
    tv_time_maghrib.setText(prayer.Maghrib().toString());
    tv_time_ichaa.setText(prayer.Ichaa().toString());

    setDateGre(offset);

    setDateHijri(offset);
  }

  /**
   * Resets all five prayer rows to the normal border, then highlights the row of the next prayer,
   * so at most one row is highlighted at a time.
   */
  public void setBgPrayer(Prayers prayer) {
    rl_fajr.setBackgroundDrawable(
        getResources().getDrawable(R.drawable.border_main_prayer));
    rl_duhr.setBackgroundDrawable(
        getResources().getDrawable(R.drawable.border_main_prayer));
    rl_asr.setBackgroundDrawable(
        getResources().getDrawable(R.drawable.border_main_prayer));
    rl_maghrib.setBackgroundDrawable(
        getResources().getDrawable(R.drawable.border_main_prayer));
    rl_ichaa.setBackgroundDrawable(
        getResources().getDrawable(R.drawable.border_main_prayer));

    switch (prayer.getNextPrayer()) {
      case 0: {
        rl_fajr.setBackgroundDrawable(
            getResources().getDrawable(R.drawable.border_main_prayer_selected));
        break;
      }

      case 1: {
        rl_duhr.setBackgroundDrawable(
            getResources().getDrawable(R.drawable.border_main_prayer_selected));
        break;
      }

      case 2: {
        rl_asr.setBackgroundDrawable(
            getResources().getDrawable(R.drawable.border_main_prayer_selected));
        break;
      }

      case 3: {
        rl_maghrib.setBackgroundDrawable(
            getResources().getDrawable(R.drawable.border_main_prayer_selected));
        break;
      }

      case 4: {
        rl_ichaa.setBackgroundDrawable(
            getResources().getDrawable(R.drawable.border_main_prayer_selected));
        break;
      }
    }
  }

  /**
   * Each tap moves one day forward; offset has no bound.
   */
  public void onNextDay(View view) {
    offset++;
    setPrayer(offset);
  }

  /**
   * Moves one day back, so offset can go below zero to show earlier days.
   */
  public void onPreDay(View view) {
    offset--;
    setPrayer(offset);
  }

  Handler  handler_resttime;
  Runnable runnable_resttime;

  /**
   * Creates a handler and a runnable that calls updateRestTime and then posts itself again 1000 ms
   * later.
   */
  public void setRestTime() {
    handler_resttime = new Handler();

    runnable_resttime = new Runnable() {
      @Override
      public void run() {
        if (nextprayer != null) {
          updateRestTime();
        }

        // repeat the same runnable code block again after 1 second
        handler_resttime.postDelayed(runnable_resttime, 1000);
      }
    };

    // The first tick runs at once, so the countdown appears without a one-second delay.
    handler_resttime.post(runnable_resttime);
  }

  /*refresh the rest time in secondes*/
  public void updateRestTime() {
    // Places the next and last prayer on today's date at hour:minute:00 and measures from the
    // current time to each of them.
    long currentTime = System.currentTimeMillis();
    Calendar cal1 = Calendar.getInstance();
    cal1.setTimeInMillis(currentTime);
    cal1.set(HOUR_OF_DAY, nextprayer.getHeure());
    cal1.set(MINUTE, nextprayer.getMinute());
    cal1.set(Calendar.SECOND, 0);

    Calendar calLast = Calendar.getInstance();
    calLast.setTimeInMillis(currentTime);
    calLast.set(HOUR_OF_DAY, lastprayer.getHeure());
    calLast.set(MINUTE, lastprayer.getMinute());
    calLast.set(Calendar.SECOND, 0);

    Calendar now = Calendar.getInstance();

    // A next prayer earlier in the day than now belongs to tomorrow. Example: at 22:00 with Fajr
    // at 05:10, the time is moved to tomorrow, giving diff = 7 h 10 min.
    if (cal1.compareTo(now) == -1) {
      cal1.add(DAY_OF_YEAR, 1);
    }
    long diff = cal1.getTimeInMillis() - currentTime;
    // diffAfter is negative when the last prayer's time is later in the day than now, e.g. Ichaa
    // at 20:00 seen at 03:00.
    long diffAfter = currentTime - calLast.getTimeInMillis();

    int seconds = (int) (diff / 1000) % 60;
    // 86,399,000 ms is one second short of a day. diff comes this close only just after the next
    // prayer's minute begins, when cal1 has just been moved to tomorrow. That tick recomputes the
    // next and last prayers and moves the highlight.
    if (diff >= 86399000) {
      final Prayers prayer = new Prayers();
      nextPrayerID = prayer.getNextPrayer();
      nextprayer = getNextPrayer(prayer);
      lastprayer = getLastPrayer(prayer);
      setBgPrayer(prayer);
    }
    // During the first 20 minutes after the last prayer, time since that prayer is shown instead
    // of the countdown. Example: 5 minutes after Asr, diffAfter = 300,000, so "+0:05:00" is shown.
    if (diff != 0 && (diffAfter < 0 || diffAfter >= 60 * 20 * 1000)) {// 20 minutes
      // Example: diff = 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, displayed as
      // "-1:02:05".
      int minutes = (int) (diff / (1000 * 60) % 60);
      int hours = (int) (diff / (1000 * 60 * 60) % 24);

      // The locale from the local_number_key pref controls which digits String.format writes.
      rest_time.setText((String.format(new Locale(Prefs.getPrefStringId(R.string
                  .local_number_key)),
          "-%d:%02d:%02d", hours, minutes, seconds)));
      // Within 300,000 ms (5 minutes) of the next prayer, the countdown changes color.
      if (diff < 300000) {
        rest_time.setTextColor(getResources().getColor(R.color.color_rest_time_main_before));
      } else {
        rest_time.setTextColor(getResources().getColor(R.color.color_rest_time_main));
      }
    } else {
      // Splits the time since the last prayer into hours, minutes and seconds the same way as the
      // countdown.
      int seconds2 = (int) (diffAfter / 1000) % 60;
      int minutes2 = (int) (diffAfter / (1000 * 60) % 60);
      int hours2 = (int) (diffAfter / (1000 * 60 * 60) % 24);
      rest_time.setText((String.format(new Locale(Prefs.getPrefStringId(R.string
              .local_number_key)),
          "+%d:%02d:%02d", hours2, minutes2, seconds2)));
      rest_time.setTextColor(getResources().getColor(R.color.color_rest_time_main_after));
    }
  }

  /**
   * Shows the saved city and country names, and does nothing when no location is stored.
   */
  public void setLocation() {
    String lang_code = Prefs.getPrefString("perf_lang");

    location = Prefs.getPrefLocation();
    if (location == null) {
      return;
    }
    // Any language code containing "ar" switches the name views to the Arabic font.
    if (lang_code.contains("ar")) {
      tv_city.setTypeface(face);
      tv_country.setTypeface(face);
    }

    // Names go through ArabicUtilities.reshapeSentence before display.
    tv_city.setText(ArabicUtilities.reshapeSentence(location.getCityName()));
    tv_country.setText(ArabicUtilities.reshapeSentence(location.getCountryName()));
  }

  /**
   * Computes the Hijri date for today plus offset days, shifted by the user's saved adjustment.
   */
  public void setDateHijri(int offset) {
    int day_hijri, month_hijri, year_hijri;
    String lang_code = Prefs.getPrefString("perf_lang");
    Calendar mCal = Calendar.getInstance();
    mCal.add(DAY_OF_YEAR, offset);

    // Adjustment days set through AdjustHijriDialog and passed to HijriCalendar with the shifted
    // Gregorian date.
    int adjustment_day_hijri = Prefs.getPrefIntId(R.string.time_hijri_offset);
    HijriCalendar hC = new HijriCalendar(mCal, adjustment_day_hijri);

    final String[] hijri_months = getResources().getStringArray(R.array.hijri_months);

    year_hijri = hC.get(YEAR);
    month_hijri = hC.get(MONTH);
    day_hijri = hC.get(DAY_OF_MONTH);

    String date_hijri_year = String.format(
        new Locale(Prefs.getPrefStringId(R.string.local_number_key)),
        "%d", year_hijri);
    // The month value from HijriCalendar is used directly as an index into the hijri_months array.
    String date_hijri_month = hijri_months[month_hijri];
    String date_hijri_day = String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)),
        "%02d", day_hijri);

    // For Arabic, the order is mirrored: the day goes in the third view and the year in the first,
    // and the month gets the Arabic font.
    if (lang_code.contains("ar")) {
      tv_date_hijri_3.setText(date_hijri_day);
      tv_date_hijri_2.setTypeface(face);
      tv_date_hijri_2.setText(ArabicUtilities.reshapeSentence(date_hijri_month));
      tv_date_hijri_1.setText(date_hijri_year);
    } else {
      tv_date_hijri_1.setText(date_hijri_day);
      tv_date_hijri_2.setText(date_hijri_month);
      tv_date_hijri_3.setText(date_hijri_year);
    }
  }

  /**
   * The dialog reports back through onRefresh, which redraws the Hijri date for the day being
   * shown.
   */
  public void onAdjustHijri(View view) {

    new AdjustHijriDialog(this).setRefreshInterface(this);
  }

  /**
   * Fills the four Gregorian date views for today plus offset days.
   */
  public void setDateGre(int offset) {
    String lang_code = Prefs.getPrefString("perf_lang");

    Calendar mCal = Calendar.getInstance();

    mCal.add(DAY_OF_YEAR, offset);
    int year_g = mCal.get(YEAR);
    int month_g = mCal.get(MONTH);
    int day_g = mCal.get(DAY_OF_MONTH);
    // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 gives indexes 0 to 6 into
    // week_days_code; MONTH is already zero-based.
    int weekday = mCal.get(Calendar.DAY_OF_WEEK) - 1;

    String[] months_gre = getResources().getStringArray(R.array.gregorian_months);
    String[] weekday_code = getResources().getStringArray(R.array.week_days_code);

    // For Arabic, the weekday and month use the Arabic font and the order is mirrored, with the
    // weekday in the fourth view and the year in the first.
    if (lang_code.contains("ar")) {
      tv_date_gr_4.setTypeface(face);
      tv_date_gr_4.setText(ArabicUtilities.reshapeSentence(weekday_code[weekday]));
      tv_date_gr_3.setText(String.format(
          new Locale(Prefs.getPrefStringId(R.string.local_number_key)),
          "%d", day_g));
      tv_date_gr_2.setTypeface(face);
      tv_date_gr_2.setText(ArabicUtilities.reshapeSentence(months_gre[month_g]));
      tv_date_gr_1.setText(String.format(
          new Locale(Prefs.getPrefStringId(R.string.local_number_key)),
          "%d", year_g));
    } else {
      tv_date_gr_1.setText(weekday_code[weekday]);
      tv_date_gr_2.setText(String.format(
          new Locale(Prefs.getPrefStringId(R.string.local_number_key)),
          "%d", day_g));
      tv_date_gr_3.setText(months_gre[month_g]);
      tv_date_gr_4.setText(String.format(
          new Locale(Prefs.getPrefStringId(R.string.local_number_key)),
          "%d", year_g));
    }
  }

  public void onSetting(View view) {
    startActivity(new Intent(this, MainSettingActivity.class));
  }

  public void onCompass(View view) {
    startActivity(new Intent(this, Compass.class));
  }

  /**
   * Opens location setup directly, the same screen onResume opens when no city is saved.
   */
  public void onLocation(View view) {
    startActivity(new Intent(this, LocationActivity.class));
  }

  /*
   *
   *
   * ___________ --------------- -Async Task---
   * ||
   * */

  public class WaitingAlarmUpdate extends AsyncTask<Void, Void, Void> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      Utils.logd("onPreExecute:" + 1);
    }

    /**
     * Refreshes the alarms on a background thread, using the same two Alarm calls that onResume
     * makes on the main thread.
     */
    @Override
    protected Void doInBackground(Void... params) {
      Utils.logd("WaitingAlarmUpdate:" + 1);

      runOnUiThread(new Runnable() {
        @Override
        public void run() {
        }
      });

      Utils.logd("WaitingAlarmUpdate:" + 2);
      Alarm.updateAll(MainActivity.this);

      Utils.logd("WaitingAlarmUpdate:" + 3);
      Alarm.setRepeatAlarm(MainActivity.this);

      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);

      Utils.logd("WaitingAlarmUpdate:onPostExecute");
    }
  }

  /**
   * Reverse-geocodes the prayer coordinates off the main thread and shows and saves the resulting
   * city and country on the main thread.
   */
  public class excuteGeoCoder extends AsyncTask<Void, Void, Address> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      Utils.logd("=>excuteGeoCoder onPreExecute");
    }

    @Override
    protected Address doInBackground(Void... params) {

      Utils.logd("=>excuteGeoCoder doInBackground");
      String lang = Prefs.getPrefString("perf_lang");

      // The fallback coordinates come from the location field, which setLocation fills during
      // update.
      double newPrayerLat,
          newPrayerLon,
          savedPrayerGpsLat = location.getLatitude(),
          savedPrayerGpsLon = location.getLongitude();
      // The saved GPS coordinates are stored as strings and parsed here.
      double savedPrayerLat = Double.parseDouble(Prefs.getPrefStringId(R.string
          .location_key_city_lat_gps));
      double savedPrayerLon = Double.parseDouble(Prefs.getPrefStringId(R.string
          .location_key_city_lon_gps));

      // A saved latitude of exactly 0.0 counts as missing. Example: a saved "0.0" means the stored
      // location's coordinates are used instead.
      if (savedPrayerLat == 0.0) {
        newPrayerLat = savedPrayerGpsLat;
        newPrayerLon = savedPrayerGpsLon;
      } else {
        newPrayerLat = savedPrayerLat;
        newPrayerLon = savedPrayerLon;
      }

      Utils.logd("==>" + newPrayerLat + "," + newPrayerLon);
      // The map lookup is tried first, and the platform geocoder is the fallback. The result is
      // returned, and the adresse field is set from it on the main thread.
      Address found = Utils.getAdressMap(newPrayerLat, newPrayerLon, lang);
      if (found == null) {
        found = Utils.getAdressGeoCoder(MainActivity.this, newPrayerLat, newPrayerLon, lang);
      }
      return found;
    }

    @Override
    protected void onPostExecute(Address result) {
      super.onPostExecute(result);
      // Storing a non-null result here is what ends the retry loop started in onResume.
      adresse = result;

      if (adresse != null) {
        tv_city.setText(ArabicUtilities.reshapeSentence(adresse.getLocality()));
        tv_country.setText(ArabicUtilities.reshapeSentence(adresse.getCountryName()));
        // The geocoded names are saved to prefs, so setLocation shows them on later updates.
        Prefs.setPrefStringId(R.string.location_key_city_name,
            adresse.getLocality());

        Prefs.setPrefStringId(R.string.location_key_country_name,
            adresse.getCountryName());

        // The rating check runs only after a successful lookup.
        RateMe();
      }
      Utils.logd("=>excuteGeoCoder onPostExecute");
    }
  }

  @Override
  public void onRefresh() {
    // Uses the current offset, so the browsed day stays on screen after the Hijri adjustment
    // changes.
    setDateHijri(offset);
  }

  @Override
  protected void onStop() {
    // Cancels the geocoding retry loop and the countdown ticker, and stops listening for the GPS
    // broadcast until onStart.
    super.onStop();
    if (handler != null && runnableCode != null) {
      handler.removeCallbacks(runnableCode);
    }

    if (handler_resttime != null && runnable_resttime != null) {
      handler_resttime.removeCallbacks(runnable_resttime);
    }

    if (receiver != null) {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The receiver calls update when the alarm side sends the BROADCAST_GPS action; it is
    // registered only while the activity is visible.
    LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
        new IntentFilter("ma.mazdev.adanmuslim.alarm.BROADCAST_GPS"));
  }

  /*
   *
   *
   * ___________ --------------- -OnclickMethod---
   * ||
   *
   *
   * */

  public void onMosquee(View v) {
    startActivity(new Intent(MainActivity.this, NearbyMosque.class));
  }

  public void onCalendar(View v) {
    startActivity(new Intent(MainActivity.this, CalendarPrayer.class));
  }

  public void onDownload(View v) {
    startActivity(new Intent(MainActivity.this, AdanDownloader.class));
  }

  /**
   * Opens the adhan activation settings screen.
   */
  public void onPrayerClick(View view) {
    startActivity(new Intent(MainActivity.this, ActivateAdhanActivity.class));
  }

  public void onAdkar(View view) {
    startActivity(new Intent(MainActivity.this, AdkarActivity.class));
  }

  public void onCoran(View view) {
    startActivity(new Intent(MainActivity.this, CoranRecitersList.class));
  }

  public void onRate(View view) {
    new RateDialog(this);
  }

  /**
   * Text sent by both share paths, the toolbar provider and the drawer entry. As a field
   * initializer, it is set before onCreateOptionsMenu reads it.
   */
  String shareBody = "https://play.google.com/store/apps/details?id=ma.mazdev.adanmuslim";

}
