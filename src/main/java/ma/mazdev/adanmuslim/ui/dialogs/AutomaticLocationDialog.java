/*
 * Shows a full-width dialog that finds the device's position, matches it to a nearest city and
 * saves that city to preferences when OK is pressed. The constructor starts the GPS helper and a
 * handler loop that calls startGps every mInterval milliseconds until cancelDialog stops it. On
 * each tick an excuteGps task starts only while Gps_waiting is true and no address is known, and
 * an excuteGeoCoder task starts only while geo_waiting is true and both a fix and a nearest city
 * exist. The tasks share location, astroLoc and adresse: the first fills location and astroLoc,
 * and the second fills adresse and rewrites astroLoc's names, coordinates and altitude.
 */
package ma.mazdev.adanmuslim.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.RootApplication;
import ma.mazdev.adanmuslim.gps.GpsHelper;
import ma.mazdev.adanmuslim.ui.interfaces.RefreshInterface;
import ma.mazdev.adanmuslim.ui.views.FontButton;
import ma.mazdev.adanmuslim.utils.MyLocation;
import ma.mazdev.adanmuslim.utils.Prefs;
import ma.mazdev.adanmuslim.utils.Utils;

public class AutomaticLocationDialog extends Dialog implements View.OnClickListener {
	private TextView mTitle;
	View view = null;
	Activity mContext;
	Activity activity;
	RefreshInterface rf = null;
	/**
	 * Geocoder result. Once it is non-null, startGps launches no more GPS tasks until Refresh
	 * clears it.
	 */
	private Address adresse = null;
	/**
	 * True while no geocoder task is running. excuteGeoCoder clears it in onPreExecute and
	 * restores it in onPostExecute, so polling ticks in between skip it.
	 */
	public boolean geo_waiting = true;
	/**
	 * Same guard as geo_waiting, for excuteGps.
	 */
	private boolean Gps_waiting = true;

	private TextView tv_gps_country;
	private TextView tv_gps_city;
	private TextView tv_gps_cord;
	private GpsHelper gps;
	// widget
	private LinearLayout ly_gps_info;
	private ProgressBar progressBar_gps;
	private LinearLayout ly_gps_disable;
	private FontButton RefreshButton;
	private FontButton setting_gps;
	/**
	 * Latest fix from GpsHelper. excuteGps assigns it on its background thread, and Refresh clears
	 * it.
	 */
	private Location location=null;
	/**
	 * Nearest city for the fix. onOkClick saves this object.
	 */
	MyLocation astroLoc = null;// Astrolocation;

	private int mInterval = 5000; // 5 seconds
	private Handler mHandler;

	/**
	 * Order matters here: the layout must exist before initBtn looks up views, and gps must exist
	 * before startRepeatingTask, because the first tick runs at once and calls gps.isEnable.
	 */
	public AutomaticLocationDialog(Activity context) {
		super(context);
		RootApplication.refreshLang();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_automatic_location);
		this.mContext = context;
		initBtn();
		gps = new GpsHelper(context);
		gps.start();
		mHandler = new Handler();
		startRepeatingTask();
		show();
	}

	/**
	 * Each run reposts itself after mInterval, so one call keeps the loop alive until
	 * removeCallbacks removes it.
	 */
	Runnable mStatusChecker = new Runnable() {
		@Override
		public void run() {
			startGps();
			mHandler.postDelayed(mStatusChecker, mInterval);
		}
	};

	void startRepeatingTask() {
		// The first tick runs synchronously, with no initial delay.
		mStatusChecker.run();
	}

	void stopRepeatingTask() {
		mHandler.removeCallbacks(mStatusChecker);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		cancelDialog();
	}

	/**
	 * When GPS is off, this shows only the disabled panel and starts no task.
	 */
	public void startGps() {
		if (!gps.isEnable()) {
			ly_gps_info.setVisibility(View.INVISIBLE);
			ly_gps_disable.setVisibility(View.VISIBLE);
		} else {
			if (Gps_waiting && adresse == null) {
				new excuteGps().execute();
			}
			// A nearest city and a fix only exist after an excuteGps run found a location.
			if (geo_waiting && astroLoc != null && location!=null) {
				new excuteGeoCoder().execute();
			}
		}
	}

	public void setLocationInterface(Object rf) {
		this.rf = (RefreshInterface) rf;
	}

	/**
	 * setCancelable(false) stops touches outside the dialog from closing it. Back still closes it
	 * through the onBackPressed override.
	 */
	public void initBtn() {
		setCancelable(false);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.FILL_PARENT;
		// The height is the screen height minus 100 pixels; for example, a 1920-pixel display
		// gives 1820.
		params.height = displayMetrics.heightPixels - 100;
		getWindow().setAttributes(params);
		view = getWindow().getDecorView();
		view.setBackgroundResource(android.R.color.transparent);
		mTitle = findViewById(R.id.dialog_title);
		setTitle(R.string.dialog_title_gps);

		tv_gps_city = findViewById(R.id.tv_gps_city);
		tv_gps_country = findViewById(R.id.tv_gps_country);
		tv_gps_cord = findViewById(R.id.tv_gps_cord);
		ly_gps_info = findViewById(R.id.ly_gps_info);
		progressBar_gps = findViewById(R.id.progressBar_gps);
		ly_gps_disable = findViewById(R.id.ly_gps_disable);
		// hidden until a location is available
		ly_gps_info.setVisibility(View.GONE);
		// All three panels start GONE, so nothing shows until the first tick picks one.
		ly_gps_disable.setVisibility(View.GONE);
		progressBar_gps.setVisibility(View.GONE);

		// ** Buttons Menu **
		TextView menuBtn = findViewById(R.id.CancleButton);
		menuBtn.setOnClickListener(this);
		menuBtn = findViewById(R.id.OkButton);
		menuBtn.setOnClickListener(this);

		RefreshButton = findViewById(R.id.RefreshButton);
		RefreshButton.setOnClickListener(this);

		setting_gps = findViewById(R.id.setting_gps);
		setting_gps.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.OkButton) {
			onOkClick();
			// OK saves before closing, so the save runs while astroLoc is still set.
			cancelDialog();
		}
		if (id == R.id.CancleButton) {
			cancelDialog();
		}
		if (id == R.id.RefreshButton) {
			// Clearing both fields makes the next startGps start a fresh GPS task, provided none
			// is running.
			adresse = null;
			location = null;
			startGps();
		}
		if (id == R.id.setting_gps) {
			mContext.startActivity(new Intent(
					android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}
	}

	/**
	 * Every closing path ends here. Stopping the loop and the GPS helper keeps later ticks from
	 * touching the dismissed views.
	 */
	public void cancelDialog() {
		dismiss();
		stopRepeatingTask();
		gps.stop();
	}

	public void onOkClick() {// Ok Button
		// Nothing is saved without a nearest city. If one exists, rf must already be set through
		// setLocationInterface, because onRefresh is called after saving.
		if (astroLoc != null) {
			// save location
			Prefs.setPrefStringId(R.string.location_key_country_id,
					astroLoc.getCountryID());
			Prefs.setPrefStringId(R.string.location_key_country_name,
					astroLoc.getCountryName());
			Prefs.setPrefStringId(R.string.location_key_country_p,
					String.valueOf(astroLoc.getP()));
			Prefs.setPrefStringId(R.string.location_key_city_id,
					astroLoc.getCityID());
			Prefs.setPrefStringId(R.string.location_key_city_name,
					astroLoc.getCityName());
			Prefs.setPrefStringId(R.string.location_key_city_lat,
					Double.toString(astroLoc.getLatitude()));
			Prefs.setPrefStringId(R.string.location_key_city_lon,
					Double.toString(astroLoc.getLongitude()));
			Prefs.setPrefStringId(R.string.location_key_city_alt,
					Double.toString(astroLoc.getAltitude()));
			Prefs.setPrefStringId(R.string.location_key_city_timezone,
					Double.toString(astroLoc.getTimezone()));
			Prefs.setPrefStringId(R.string.location_key_city_timezone_name,
					astroLoc.getTimezone_name());

			// The _gps keys receive the same coordinates as the city keys. After a geocoder run,
			// these are the raw fix's coordinates.
			Prefs.setPrefStringId(R.string.location_key_city_lat_gps,
					Double.toString(astroLoc.getLatitude()));
			Prefs.setPrefStringId(R.string.location_key_city_lon_gps,
					Double.toString(astroLoc.getLongitude()));
			rf.onRefresh();
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		mTitle.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
		// The window title is hidden by FEATURE_NO_TITLE, so the text is mirrored into mTitle.
		// initBtn assigns mTitle before it calls setTitle.
		mTitle.setText(mContext.getResources().getString(titleId));
	}

	/**
	 * Reads the best current fix off the UI thread and resolves its nearest city through
	 * RootApplication.DB.
	 */
	public class excuteGps extends AsyncTask<Void, Void, MyLocation> {
		/**
		 * Before starting background thread Show Progress Bar
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The progress bar appears only when there is no fix yet.
			if (location == null) {
				ly_gps_info.setVisibility(View.INVISIBLE);
				progressBar_gps.setVisibility(View.VISIBLE);
			}
			if (gps.isEnable()) {
				ly_gps_disable.setVisibility(View.INVISIBLE);
			}
			// Clearing the flag before background work makes ticks during the task skip starting
			// another.
			Gps_waiting = false;
		}

		@Override
		protected MyLocation doInBackground(Void... params) {

			// With no fix, astroLoc keeps its previous value, which may be null, and that value is
			// returned.
			location = gps.getCurrentBestLocation();
			if (location != null) {
				publishProgress();
				astroLoc = RootApplication.DB.getNearestCity(location);
			}
			return astroLoc;
		}

		protected void onProgressUpdate() {
			String latitude = String.format(new Locale("en"), "%.8f",
					location.getLatitude());
			String longitude = String.format(new Locale("en"), "%.8f",
					location.getLongitude());
			tv_gps_cord.setText(latitude + " , " + longitude);
			ly_gps_info.setVisibility(View.VISIBLE);
			ly_gps_disable.setVisibility(View.INVISIBLE);
		}

		/**
		 * After completing background task
		 * **/
		@Override
		protected void onPostExecute(MyLocation location) {
			super.onPostExecute(location);
			// The city is shown only when one was found, the geocoder has not yet supplied an
			// address, and the fix was not cleared by Refresh meanwhile.
			if (location != null && adresse == null
					&& AutomaticLocationDialog.this.location != null) {
					
				tv_gps_city.setText(location.getCityName());
				tv_gps_country.setText(location.getCountryName());

				// The English locale forces a dot separator and eight decimals; for example,
				// 33.5731104 becomes "33.57311040".
				String latitude = String.format(new Locale("en"), "%.8f",
						AutomaticLocationDialog.this.location
								.getLatitude());
				String longitude = String.format(new Locale("en"), "%.8f",
						AutomaticLocationDialog.this.location
								.getLongitude());
				tv_gps_cord.setText(latitude + " , " + longitude);
				ly_gps_info.setVisibility(View.VISIBLE);
				progressBar_gps.setVisibility(View.INVISIBLE);
				ly_gps_disable.setVisibility(View.INVISIBLE);

			} else {
				if (!gps.isEnable()) {
					ly_gps_disable.setVisibility(View.VISIBLE);
				}
			}
			// Re-arms startGps so it can launch the next GPS task.
			Gps_waiting = true;
		}
	}

	/**
	 * Reverse-geocodes the fix in the saved language and looks up its elevation, then overlays the
	 * address's names onto astroLoc.
	 */
	public class excuteGeoCoder extends AsyncTask<Void, Void, Address> {
		/**
		 * Stays -1 when the lookup is skipped.
		 */
		double googlealtitude = -1;
		private Location location_local;
		/**
		 * Before starting background thread
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Cleared before the background work, so polling ticks skip launching another geocoder
			// task.
			geo_waiting = false;
			if (astroLoc != null) {
				// The nearest city takes the raw fix's coordinates, so the geocoder and the
				// elevation lookup query the fix, and the same values are shown and saved.
				astroLoc.setLatitude(location.getLatitude());
				astroLoc.setLongitude(location.getLongitude());
			}
			location_local=location;

		}

		@Override
		protected Address doInBackground(Void... params) {

			// With no language preference, nothing is fetched and adresse stays null.
			String language = Prefs.getPrefString("perf_lang");
			location_local = location;
			if (astroLoc != null && location_local != null && language != null) {
				adresse = gps.getAdressGeoCoder(location_local, language);
				googlealtitude = Utils.getAltitudeMap(
						AutomaticLocationDialog.this.astroLoc.getLatitude(),
						astroLoc.getLongitude());
			}

			// The result is published through the shared adresse field, not through the return
			// value.
			return null;
		}

		/**
		 * After completing background task
		 * **/
		@Override
		protected void onPostExecute(Address adresse) {
			super.onPostExecute(adresse);
			if (AutomaticLocationDialog.this.adresse != null
					&& AutomaticLocationDialog.this.location != null) {
				tv_gps_city.setText(AutomaticLocationDialog.this.adresse.getLocality());
				tv_gps_country.setText(AutomaticLocationDialog.this.adresse.getCountryName());

				String latitude = String.format(new Locale("en"), "%.8f",
						AutomaticLocationDialog.this.location.getLatitude());
				String longitude = String.format(new Locale("en"), "%.8f",
						AutomaticLocationDialog.this.location.getLongitude());
				tv_gps_cord.setText(latitude + " , " + longitude);
				ly_gps_info.setVisibility(View.VISIBLE);
				progressBar_gps.setVisibility(View.INVISIBLE);
				ly_gps_disable.setVisibility(View.INVISIBLE);

				// already loaded in the other task
				if (astroLoc != null) {
					// A null or empty country or locality keeps the nearest city's own name.
					if(AutomaticLocationDialog.this.adresse.getCountryName() != null
							&& !AutomaticLocationDialog.this.adresse.getCountryName().equals(""))
					astroLoc.setCountryName(AutomaticLocationDialog.this.adresse
							.getCountryName());
					if(AutomaticLocationDialog.this.adresse.getLocality() != null
							&& !AutomaticLocationDialog.this.adresse.getLocality().equals(""))
					astroLoc.setCityName(AutomaticLocationDialog.this.adresse
							.getLocality());
					
					astroLoc.setLatitude(AutomaticLocationDialog.this.location
							.getLatitude());
					astroLoc.setLongitude(AutomaticLocationDialog.this.location
							.getLongitude());
					// An altitude result of -99999.0 leaves astroLoc's altitude unchanged.
					if(googlealtitude!=-99999.0)
					astroLoc.setAltitude(googlealtitude);

				}
			} else {
				if (!gps.isEnable()) {
					ly_gps_disable.setVisibility(View.VISIBLE);
				}
			}
			geo_waiting = true;
		}
	}

}
