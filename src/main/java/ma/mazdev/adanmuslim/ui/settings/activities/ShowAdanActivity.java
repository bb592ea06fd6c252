/*
 * Full-screen alert shown when a prayer alarm fires. onCreate reads the prayer code from the
 * launching intent and loads that prayer's volume, vibrate and sound mode, sound keys and artwork
 * from preferences, wakes the screen, and starts the sound through AudioHelper only when the
 * ringer is in normal mode. A handler redraws a countdown to the next prayer every second, one
 * timer clears the wake flags after five minutes, and another closes the activity after ten.
 * Volume follows the seek bar, the mute button and the volume keys, and each of these clears
 * progress_volume so the optional gradual ramp stops raising the level. onDestroy releases the
 * audio, ads, timers and the countdown callback.
 */
package ma.mazdev.adanmuslim.ui.settings.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Locale;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.RootApplication;
import ma.mazdev.adanmuslim.alarm.Alarm;
import ma.mazdev.adanmuslim.prayers.Heure;
import ma.mazdev.adanmuslim.prayers.Prayers;
import ma.mazdev.adanmuslim.ui.dialogs.dialog_dua_after_adan;
import ma.mazdev.adanmuslim.utils.AudioHelper;
import ma.mazdev.adanmuslim.utils.MyLocation;
import ma.mazdev.adanmuslim.utils.Prefs;
import ma.mazdev.adanmuslim.utils.Utils;

/**
 * Publishes itself through the static instance and activity_running fields, so other code can see
 * whether the alert is up and reach it.
 */
public class ShowAdanActivity extends ActivityLocale {


    /**
     * Stays null unless sound was started in onCreate, so the mute, key and ramp handlers test it
     * before use.
     */
    AudioHelper audio = null;
    /**
     * Stays 0 unless the intent carries "prayer_code". If it matches none of the Alarm codes, no
     * branch runs, isVibrate and isAthanSound stay false, and nothing sounds or vibrates.
     */
    private int prayer_code = 0;
    private boolean isVibrate = false;
    private boolean isAthanSound = false;
    private int volume = 10;
    /**
     * Mode string from preferences: containing "v" turns vibration on and containing "a" turns
     * sound on, so "av" enables both.
     */
    private String type = "av";
    /**
     * True while the ramp timer may still raise the volume. Touching the seek bar, mute, volume
     * keys and stopAudio set it false for good.
     */
    public boolean progress_volume = true;
    /**
     * Starting volume step handed to AudioHelper and to the seek bar. The configured volume is
     * then reached through the ramp or through one direct jump.
     */
    int volume_init = 1;
    private AudioManager amanager;
    private SeekBar seekbar_adan;
    Heure lastprayer;
    Heure nextprayer;
    private int nextPrayerID;
    private MyLocation location;
    private TextView tv_city, tv_country;
    private TextView rest_time;
    private Handler handler_resttime;
    private Runnable runnable_resttime;
    /**
     * True from onResume until onDestroy.
     */
    public static boolean activity_running;

    private AdView adViewAdmob;


    private Typeface face, face2;

    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static ShowAdanActivity instance = null;
    private CountDownTimer mCountDownTimer = null;
    /**
     * screenTimer only clears the wake flags, while closeTimer finishes the activity.
     */
    private CountDownTimer screenTimer, closeTimer;
    /**
     * Resource ids of the preference keys holding the sound path and source. The generic keys set
     * in onCreate are replaced by the matching prayer's keys.
     */
    int path_id;
    int source_id;

    ImageView show_adan_title;
    boolean isShowed = true;

    String TestDeviceAdmob ="YOUR_ADMOB_TEST_DEVICE_ID";
    LinearLayout wall_show_adan;


    LinearLayout adContainerFb;
    private com.facebook.ads.AdView adViewFb;
    String banner_fb_id="YOUR_FB_PLACEMENT_ID";

    String Test_fb="YOUR_FB_TEST_DEVICE_HASH";

    /**
     * Minimum whole days since the stored ad date before banners are requested.
     */
    int DaysWaiting = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Runs before setContentView, so any language change it makes is in place when the
        // layout's strings load.
        RootApplication.refreshLang();


        // The window flags are added before the content is set, so the alert can appear over the
        // lock screen and light the display.
        turnScreenOn();
        setContentView(R.layout.activity_show_adan_v3);
        face = Typeface.createFromAsset(getAssets(),
                "font.ttf");
        face2 = Typeface.createFromAsset(getAssets(),
                "digital_7mi.ttf");
        tv_city = findViewById(R.id.city);
        tv_country = findViewById(R.id.country);
        rest_time = findViewById(R.id.rest_time);
        rest_time.setTypeface(face2);
        // Both calls come after the typefaces are created because setLocation may apply face and
        // the countdown uses face2. The countdown's first run is only posted, so it executes after
        // onCreate returns, once nextprayer and lastprayer below are set.
        setLocation();
        setRestTime();

        Prayers prayer = new Prayers();
        path_id = R.string.athan_sound_path_key;
        source_id = R.string.athan_sound_source_key;
        // The same next-prayer index drives both lookups, so nextprayer and lastprayer describe
        // adjacent prayers.
        nextPrayerID = prayer.getNextPrayer();
        nextprayer = getNextPrayer(prayer);
        lastprayer = getLastPrayer(prayer);
        instance = this;
        wall_show_adan = findViewById(R.id.wall_show_adan);
        show_adan_title = findViewById(R.id.show_adan_title);
        Calendar calendar = Calendar.getInstance();
        if (getIntent().getExtras() != null) {
            prayer_code = getIntent().getExtras().getInt("prayer_code");
        }
        isVibrate = false;
        isAthanSound = false;
        // Each prayer branch sets the volume, the mode string, the sound keys and the background
        // and title images for that prayer.
        if (prayer_code == Alarm.code_adhan_fajr) {
            volume = Prefs.getPrefIntId(R.string.activate_volume_adhan_fajr_key);
            type = Prefs.getPrefStringId(R.string.activate_type_adhan_fajr_key);
            path_id = R.string.athan_sound_path_key_fajr;
            source_id = R.string.athan_sound_source_key_fajr;
            if (type.contains("v"))
                isVibrate = true;
            if (type.contains("a"))
                isAthanSound = true;
            wall_show_adan.setBackgroundResource( R.drawable.wall_fajr);
            show_adan_title.setImageResource( R.drawable.fajr);
        }
        if (prayer_code == Alarm.code_adhan_duhr) {
            // The weekday is read from the device clock at launch, and on Fridays the Duhr alarm
            // uses the Jumu'a settings and sound.
            if (calendar.get( Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                volume = Prefs.getPrefIntId(R.string.activate_volume_adhan_jumoua_key);
                type = Prefs.getPrefStringId(R.string.activate_type_adhan_jumoua_key);
                path_id = R.string.athan_sound_path_key_Jomooa;
                source_id = R.string.athan_sound_source_key_Jomooa;
            } else {
                volume = Prefs.getPrefIntId(R.string.activate_volume_adhan_dohr_key);
                type = Prefs.getPrefStringId(R.string.activate_type_adhan_dohr_key);
                path_id = R.string.athan_sound_path_key_dohr;
                source_id = R.string.athan_sound_source_key_dohr;
            }
            if (type.contains("v")) isVibrate = true;
            if (type.contains("a")) isAthanSound = true;
            wall_show_adan.setBackgroundResource( R.drawable.wall_duhr);
            show_adan_title.setImageResource( R.drawable.duhr);
        }
        if (prayer_code == Alarm.code_adhan_asr) {

            volume = Prefs.getPrefIntId(R.string.activate_volume_adhan_asr_key);
            type = Prefs.getPrefStringId(R.string.activate_type_adhan_asr_key);
            path_id = R.string.athan_sound_path_key_Asr;
            source_id = R.string.athan_sound_source_key_Asr;
            if (type.contains("v")) isVibrate = true;
            if (type.contains("a")) isAthanSound = true;
            wall_show_adan.setBackgroundResource( R.drawable.wall_asr);
            show_adan_title.setImageResource( R.drawable.asr);
        }
        if (prayer_code == Alarm.code_adhan_maghrib) {
            volume = Prefs.getPrefIntId(R.string.activate_volume_adhan_maghrib_key);
            type = Prefs.getPrefStringId(R.string.activate_type_adhan_maghrib_key);
            path_id = R.string.athan_sound_path_key_Maghrib;
            source_id = R.string.athan_sound_source_key_Maghrib;
            if (type.contains("v")) isVibrate = true;
            if (type.contains("a")) isAthanSound = true;
            wall_show_adan.setBackgroundResource( R.drawable.wall_maghrib);
            show_adan_title.setImageResource( R.drawable.maghrib);

        }
        if (prayer_code == Alarm.code_adhan_ichaa) {
            volume = Prefs.getPrefIntId(R.string.activate_volume_adhan_ishaa_key);
            type = Prefs.getPrefStringId(R.string.activate_type_adhan_ishaa_key);
            path_id = R.string.athan_sound_path_key_Isha;
            source_id = R.string.athan_sound_source_key_Isha;
            if (type.contains("v")) isVibrate = true;
            if (type.contains("a")) isAthanSound = true;
            wall_show_adan.setBackgroundResource( R.drawable.wall_ishaa);
            show_adan_title.setImageResource( R.drawable.ishaa);
        }
        // The vibration pattern comes from a separate preference shared by all prayers.
        if (isVibrate)
            Utils.vibrate(this, Utils.vibateType(Prefs.getPrefIntId(R.string.vibration_athan_type_key)));

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        Utils.logd("ShowAthanActivity: " + audioManager.getRingerMode());
        // The tick interval equals the whole duration, so onTick does nothing useful. After 5
        // minutes the wake flags are removed and the screen may sleep, but the activity stays
        // open.
        screenTimer = new CountDownTimer(300000, 300000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                turnScreenOff();
            }
        }.start();


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 300000);

        // After 600000 ms (10 minutes) the activity finishes, which runs onDestroy cleanup.
        closeTimer = new CountDownTimer(600000, 300000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                finish();
            }
        }.start();

        // In silent or vibrate ringer mode this block is skipped, so audio stays null and
        // seekbar_adan is never assigned. Its later uses are therefore guarded by audio != null
        // checks.
        if (isAthanSound && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {


            String uri = Prefs.getPrefStringId(path_id);
            // Plays on the music stream and starts at volume_init, not at the configured level.
            audio = new AudioHelper(this, AudioManager.STREAM_MUSIC, "azan1", volume_init);
            audio.setUriString(uri, Prefs.getPrefStringId(source_id));
            audio.play();

            // When playback ends, the helper is cancelled and the wake flags are cleared 10
            // seconds later, so the screen may sleep before the 5-minute timer.
            audio.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (audio != null) {
                        audio.cancel();
                    }
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                        }
                    }, 5000);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            turnScreenOff();
                        }
                    }, 10000);
                }
            });


            amanager = (AudioManager) getSystemService(AUDIO_SERVICE);
            seekbar_adan = findViewById(R.id.seekBar_volume_show_adan);

            // The seek bar range matches the music stream's maximum, so each progress value is a
            // stream volume step passed directly to audio.setVolume.
            seekbar_adan.setMax(amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            seekbar_adan.setProgress(volume_init);
            seekbar_adan.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Utils.logd("VolumeMAx:" + audio.getMaxVolume() + "volume:" + progress);
                    if (audio != null)
                        audio.setVolume(progress);
                }

                // Any touch on the bar stops the automatic ramp so it cannot override the user's
                // choice.
                public void onStartTrackingTouch(SeekBar seekBar) {
                    progress_volume = false;
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // The ramp runs for 2 minutes, ticking at the start and then every 5 seconds. Each
            // tick calls upVolume once while the level is below the configured volume. Example: at
            // one step per tick, going from 1 to a configured 7 takes six ticks, about 25 seconds.
            if (Prefs.getPrefBooleanId(R.string.increase_volume_key) == true) {

                // Raise the volume step by step up to the configured level
                mCountDownTimer = new CountDownTimer(120000, 5000) {
                    public void onTick(long millisUntilFinished) {
                        if (audio != null && audio.getVolume() < volume && progress_volume) {
                            audio.upVolume();
                            seekbar_adan.setProgress(audio.getVolume());
                        }
                    }

                    public void onFinish() {

                    }

                }.start();
            } else
                seekbar_adan.setProgress(volume);
        }


        // Mute sets the volume to 0 and stops the ramp, but playback keeps running silently.
        ImageButton imgb_mute = findViewById(R.id.imgb_mute);
        imgb_mute.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (audio != null) {
                    progress_volume = false;
                    audio.setVolume(0);
                    seekbar_adan.setProgress(0);
                }
            }
        });

        // Banners are requested only once DaysWaiting whole days have passed since the stored ad
        // date.
        if (isShowAds(DaysWaiting)) {
            Utils.logd("creatAdView()");
            creatAdView();
        }
    }

    /**
     * The banner stays hidden until onAdLoaded shows it. On a load failure it is hidden and
     * destroyed, and on a click it is removed and destroyed, so it does not come back in this
     * session.
     */
    public void creatAdView()
    {

        adViewAdmob = findViewById(R.id.adView);
        adViewAdmob.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_ADMOB_TEST_DEVICE_ID_2")
                        .addTestDevice(TestDeviceAdmob)
                        .build();
        adViewAdmob.loadAd(adRequest);
        adViewAdmob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Utils.logd("Ads Admob loaded");

                adViewAdmob.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Utils.logd("Ads Admob Error: " + errorCode);

                adViewAdmob.setVisibility(View.INVISIBLE);
                adViewAdmob.destroy();
            }

            @Override
            public void onAdClicked() {
                Utils.logd("Ads Admob Clicked");
                adViewAdmob.setVisibility(View.GONE);
                if (adViewAdmob != null) {
                    adViewAdmob.destroy();
                }

            }
        });

    }
    
    /**
     * Builds the Facebook banner at runtime and adds it to the banner_fb container. The container
     * stays hidden until the ad loads and is hidden again after a click.
     */
    public void creatAdViewFb()
    {
        AdSettings.addTestDevice(Test_fb);
        adViewFb = new com.facebook.ads.AdView(this, banner_fb_id, AdSize.BANNER_HEIGHT_50);

        adContainerFb = findViewById(R.id.banner_fb);
        adContainerFb.setVisibility(View.GONE);
        // Add the ad view to your activity layout
        adContainerFb.addView(adViewFb);

        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                String str_error = adError.getErrorMessage();
                Utils.logd("Ads Facebook Error :" + str_error);
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                Utils.logd("Ads Facebook loaded");
                adContainerFb.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Utils.logd("Ads Facebook Clicked");
                adContainerFb.setVisibility(View.GONE);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        // Request an ad
        adViewFb.loadAd(adViewFb.buildLoadAdConfig().withAdListener(adListener).build());
    }


    /**
     * Whole days are the elapsed milliseconds divided by 86400000, with the remainder dropped.
     * Example: a stored date 2.9 days ago gives 2, so with DaysWaiting 3 the result is false.
     */
    public boolean isShowAds(int DaysWaiting)
    {
        Calendar calendar = Calendar.getInstance();
        long date_show = Prefs.getPrefLongId(R.string.adview_date_show);
        long difference_date = calendar.getTimeInMillis() - date_show;   //miliseconde
        long days = ( difference_date / 86400000);

        return (days >= DaysWaiting);
    }

    /**
     * With no saved location the method returns early and the city and country views keep their
     * layout text. The Arabic typeface is applied only when the language preference contains "ar".
     */
    public void setLocation() {
        String lang1 = Prefs.getPrefString("perf_lang");
        location = Prefs.getPrefLocation();
        if (location == null) {
            return;
        }
        if (lang1.contains("ar")) {
            tv_city.setTypeface(face);
            tv_country.setTypeface(face);
        }
        tv_city.setText(location.getCityName());
        tv_country.setText(location.getCountryName());
    }

    /**
     * The runnable re-posts itself every second even when nextprayer is null. It stops only when
     * onDestroy removes the callback.
     */
    public void setRestTime() {
        handler_resttime = new Handler();
        runnable_resttime = new Runnable() {
            public void run() {

                if (nextprayer != null) {

                    updateRestTime();
                }
                // repeat the same runnable again after 1 second
                handler_resttime.postDelayed(runnable_resttime, 1000);
            }
        };

        handler_resttime.post(runnable_resttime);
    }

    /**
     * Maps the index 0 to 4 onto Fajr through Isha and returns null for anything else.
     */
    public Heure getNextPrayer(Prayers prayer) {
        switch (prayer.getNextPrayer()) {
            case 0:
                return prayer.Fajr();

            case 1:
                return prayer.Duhr();

            case 2:
                return prayer.Asr();

            case 3:
                return prayer.Maghrib();

            case 4:
                return prayer.Ichaa();

            default:
                return null;
        }
    }

    /**
     * Returns the prayer before the next one, wrapping index 0 (Fajr) back to Isha. Both lookups
     * switch on the same index, so the two results are null together.
     */
    public Heure getLastPrayer(Prayers prayer) {
        switch (prayer.getNextPrayer()) {
            case 0:
                return prayer.Ichaa();

            case 1:
                return prayer.Fajr();

            case 2:
                return prayer.Duhr();

            case 3:
                return prayer.Asr();

            case 4:
                return prayer.Maghrib();

            default:
                return null;
        }
    }

    /**
     * Both calendars use today's date with the prayer's hour and minute. Example: at 23:00 with
     * next Fajr 05:30, today's 05:30 is already past, so it moves to tomorrow, giving 6h30m to go.
     * Isha at 20:00 is 3h back, which is outside the 20-minute window, so the countdown is shown.
     */
    public void updateRestTime() {
        long time_now = System.currentTimeMillis();

        Calendar calendar_next = Calendar.getInstance();
        calendar_next.setTimeInMillis(time_now);
        calendar_next.set( Calendar.HOUR_OF_DAY, nextprayer.getHeure());
        calendar_next.set( Calendar.MINUTE, nextprayer.getMinute());
        calendar_next.set( Calendar.SECOND, 0);

        Calendar calendar_current = Calendar.getInstance();
        calendar_current.setTimeInMillis(time_now);
        calendar_current.set( Calendar.HOUR_OF_DAY, lastprayer.getHeure());
        calendar_current.set( Calendar.MINUTE, lastprayer.getMinute());
        calendar_current.set( Calendar.SECOND, 0);

        Calendar calendar_now = Calendar.getInstance();
        if (calendar_next.compareTo(calendar_now) == -1)
            calendar_next.add( Calendar.DAY_OF_YEAR, 1);

        long difference_milli = calendar_next.getTimeInMillis() - time_now;
        // This becomes negative when the last prayer's time falls later today than now, for
        // example Isha at 20:00 seen at 01:00, and that case falls through to the countdown.
        long difference_milli_last = time_now - calendar_current.getTimeInMillis();
        // Taken from the difference before any refresh below, and used only by the countdown
        // branch.
        int extraSeconde = ( ( int ) ( difference_milli / 1000 ) % 60 );
        // A difference of at least 23h59m59s means the next prayer time has just passed and was
        // pushed to tomorrow. Example: at 12:30:00.5 with Duhr at 12:30, the difference is about
        // 86399500 ms. Prayers is then queried again, and the new pair takes effect from the next
        // tick.
        if (difference_milli >= 86399000L) {
            Prayers prayer = new Prayers();
            nextPrayerID = prayer.getNextPrayer();
            nextprayer = getNextPrayer(prayer);
            lastprayer = getLastPrayer(prayer);

        }


        // Within 20 minutes after the last prayer, show the elapsed time instead of the countdown
        if (difference_milli == 0 || (difference_milli_last >= 0 && difference_milli_last < 20 * 60 * 1000)) {
            int extraSeconde_plus;
            int extraMinutes_plus;
            int extraHours_plus;

            // Elapsed time since the last prayer split into parts. Example: 425000 ms gives 0 h, 7
            // min and 5 s, shown as "+0:07:05". The fixed French locale keeps the digits Western
            // whatever the app language is.
            extraSeconde_plus = ( ( int ) ( difference_milli_last / 1000 ) % 60 );
            extraMinutes_plus = ( ( int ) ( difference_milli_last / ( 60 * 1000 ) % 60 ) );
            extraHours_plus = ( ( int ) ( difference_milli_last / ( 60 * 60 * 1000 ) % 24 ) );

            rest_time.setText(String.format(new Locale("fr"), "+%d:%02d:%02d", extraHours_plus, extraMinutes_plus, extraSeconde_plus));
            rest_time.setTextColor(getResources().getColor( R.color.color_rest_time_main_after));
        } else {
            int extraMinutes;
            int extraHours;
            // Example: 23400000 ms gives 6 hours and 30 minutes, shown with the seconds as
            // "-6:30:00". Hours are taken modulo 24.
            extraMinutes = ( ( int ) ( difference_milli / ( 60 * 1000 ) % 60 ) );
            extraHours = ( ( int ) ( difference_milli / ( 60 * 60 * 1000 ) % 24 ) );

            rest_time.setText(String.format(new Locale("fr"), "-%d:%02d:%02d", extraHours, extraMinutes, extraSeconde));

            // The last five minutes before the next prayer get their own color.
            if (difference_milli < 1000 * 60 * 5) {
                rest_time.setTextColor(getResources().getColor( R.color.color_rest_time_main_before) );
            } else
                rest_time.setTextColor(getResources().getColor( R.color.color_rest_time_main));
        }

    }


    public void showInterstitial() {

    }

    /**
     * Lets the alert show over the keyguard, keeps the display on and turns it on when the window
     * appears.
     */
    public void turnScreenOn() {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

    }

    /**
     * Clears the same three flags so the screen can time out normally while the activity stays
     * open.
     */
    public void turnScreenOff() {

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

    }

    @Override
    protected void onResume() {
        super.onResume();

        activity_running = true;

    }

    /**
     * Ad views are destroyed on every pause, and onResume does not request them again.
     */
    @Override
    public void onPause() {
        if (adViewAdmob != null) {
            adViewAdmob.destroy();
        }
        if (adViewFb != null) {
            adViewFb.destroy();
        }
        super.onPause();
        isShowed = false;
    }

    @Override
    protected void onDestroy() {
        // Clears the static flags and stops the sound before the ads and timers are released.
        activity_running = false;


        isShowed = false;
        if (audio != null) {
            audio.cancel();

        }
        if (adViewAdmob != null) {
            adViewAdmob.destroy();
        }
        if (adViewFb != null) {
            adViewFb.destroy();
        }

        instance = null;

        // The ramp, screen and close timers and the once-per-second countdown all hold references
        // to this activity, so they are stopped here.
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        if (screenTimer != null)
            screenTimer.cancel();
        if (closeTimer != null)
            closeTimer.cancel();
        if (handler_resttime != null && runnable_resttime != null)
            handler_resttime.removeCallbacks(runnable_resttime);
        super.onDestroy();
    }

    /**
     * Takes a View so it can be bound as a click handler and simply closes the alert.
     */
    public void onClose(View view) {
        finish();
    }

    /**
     * Opens the post-adhan dua screen on top of this one without closing it.
     */
    public void onDuaa(View view) {
        startActivity(new Intent(this, dialog_dua_after_adan.class));
    }

    /**
     * startTracking on the volume keys lets a held press reach onKeyLongPress. Returning true
     * consumes the event, so the keys act on this alert's audio through onKeyUp and
     * onKeyLongPress.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Utils.logd("onKeyDown: " + event.getKeyCode());
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                event.startTracking();

                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                event.startTracking();
                return true;
            case KeyEvent.KEYCODE_POWER:


                if (audio != null) {
                    audio.cancel();
                    progress_volume = false;
                    seekbar_adan.setEnabled(false);
                }


                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Same stop sequence as the power and long-press handlers: it cancels playback, stops the ramp
     * and freezes the seek bar.
     */
    public void stopAudio() {
        if (audio != null) {
            audio.cancel();
            progress_volume = false;
            seekbar_adan.setEnabled(false);
        }
    }

    /**
     * A long press on either volume key stops the sound entirely rather than stepping the volume.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (audio != null) {
                    audio.cancel();
                    progress_volume = false;
                    seekbar_adan.setEnabled(false);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (audio != null) {
                    audio.cancel();
                    progress_volume = false;
                    seekbar_adan.setEnabled(false);
                }

                return true;

            default:
                return super.onKeyLongPress(keyCode, event);
        }

    }

    /**
     * Each release of a volume key moves the volume one step, stops the ramp and keeps the seek
     * bar in sync with the helper's level.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Utils.logd("onKeyUp: " + event.getKeyCode());
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (audio != null) {
                    progress_volume = false;
                    audio.downVolume();
                    seekbar_adan.setProgress(audio.getVolume());
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (audio != null) {
                    progress_volume = false;
                    audio.upVolume();
                    seekbar_adan.setProgress(audio.getVolume());
                }
                return true;


            default:
                return super.onKeyUp(keyCode, event);
        }

    }

}
