/*
 * Builds and refreshes an ongoing notification showing the day's prayer times, the city, the Hijri
 * date and a countdown to the next prayer or the time since the previous one. onCreate builds the
 * base Notification through createNotification; on Android O and later this first creates the
 * channel and puts the service in the foreground. updateNotification fills a RemoteViews and posts
 * it under ID_Notify. onStartCommand refreshes the language, redraws and stops the service, so
 * each start gives one refresh. nm, notification and contentView are shared fields, so
 * updateNotification needs createNotification to have run first.
 */
package ma.mazdev.adanmuslim.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Locale;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.RootApplication;
import ma.mazdev.adanmuslim.alarm.NotificationReceiver;
import ma.mazdev.adanmuslim.jislamic.hijri.HijriCalendar;
import ma.mazdev.adanmuslim.prayers.Heure;
import ma.mazdev.adanmuslim.prayers.Prayers;
import ma.mazdev.adanmuslim.utils.LocaleManager;
import ma.mazdev.adanmuslim.utils.MyLocation;
import ma.mazdev.adanmuslim.utils.Prefs;
import ma.mazdev.adanmuslim.utils.arabic.ArabicUtilities;

public class NotificationServices extends Service {
    /**
     * Fixed id, so each update replaces the same posted notification instead of adding a new one.
     */
    public static final int ID_Notify = 1000;
    NotificationManager nm;
    Notification notification;
    RemoteViews contentView;
    static int comptx;
    private PendingIntent contentIntent;
    /**
     * Last computed display values, overwritten on every updateNotification call.
     */
    private int minutes;
    private int hours;

    @Override
    public void onCreate() {
        // Runs before any onStartCommand, so nm and notification already exist when
        // updateNotification is called there.
        createNotification();
        super.onCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the chosen locale, so getResources() returns strings in the
        // app's language.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RootApplication.refreshLang();
        Log.d("MAZDEV", "onStartCommand");
        updateNotification();

        // The service stops right after redrawing; the posted notification stays until it is
        // replaced or removed.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    @SuppressLint("NewApi")
    public void createNotification() {
        Log.d("MAZDEV", "createNotification");

        /** Initing Notification **/

        Intent IntentHome = new Intent(this, NotificationReceiver.class);
        // Tapping the notification sends a broadcast to NotificationReceiver, not an activity
        // start.
        contentIntent = PendingIntent.getBroadcast(this, 0, IntentHome, 0);

        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            startMyOwnForeground();
        }
        // Same channel id that startMyOwnForeground creates; on versions before O,
        // NotificationCompat ignores the id.
        NotificationCompat.Builder nb = new NotificationCompat.Builder(this,"my_channel_20");
        nb.setSmallIcon(R.drawable.icon_app_notif);
        nb.setWhen(System.currentTimeMillis());
        nb.setContentIntent(contentIntent);
        nb.setAutoCancel(true);
        // Ongoing, so the user cannot swipe it away, even though auto-cancel is also set.
        nb.setOngoing(true);

        nb.setPriority(NotificationCompat.PRIORITY_MAX);
        nb.setOnlyAlertOnce(true);
        // Marked as group summary of "groupe_adan".
        nb.setGroupSummary(true);
        nb.setGroup("groupe_adan");

        notification = nb.build();

        // Posts the first content straight away, before any start command arrives.
        updateNotification();

    }


    /**
     * Creates the channel with IMPORTANCE_LOW, no lights and no vibration, then enters the
     * foreground with a basic notification under id 801, separate from ID_Notify.
     */
    private void startMyOwnForeground(){
        Notification.Builder nb = new Notification.Builder(this);
        nb.setSmallIcon(R.drawable.icon_app_notif);
        nb.setOnlyAlertOnce(true);

        String CHANNEL_ID = "my_channel_20";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        CHANNEL_ID,
                        NotificationManager.IMPORTANCE_LOW);

                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setVibrationPattern(new long[]{0L});
                notificationManager.createNotificationChannel(channel);
                nb.setChannelId(CHANNEL_ID);
            } else {
                Log.e("MAZDEV", "Unable to retrieve notification Manager service");
            }


            startForeground(801, nb.build());
        }



    }

    /**
     * Undoes startMyOwnForeground: on O and later it deletes the shared channel, then leaves the
     * foreground and removes its notification.
     */
    private void exitForeground(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.deleteNotificationChannel("my_channel_20");
            }
        }
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    /**
     * Builds the date from the current time, shifted by the user's Hijri day offset, with the
     * month name taken from the hijri_months array. The French locale keeps the digits Western and
     * pads the day, so day 5 becomes "05". In Arabic the sentence is reshaped.
     */
    public String getHijriDate() {
        String lang = Prefs.getPrefString("perf_lang");

        // get current date
        Calendar rightNow ;
        rightNow =  Calendar.getInstance();

        int offset_hijri = Prefs.getPrefIntId(R.string.time_hijri_offset);
        HijriCalendar cale = new HijriCalendar( rightNow, offset_hijri );

        //get the array of hijri months
        String hijri_months[] = getResources().getStringArray(R.array.hijri_months);

        String strDate;
        String year = String.valueOf(cale.get(Calendar.YEAR));
        String month = hijri_months[cale.get(Calendar.MONTH)];
        String day =  String.format(new Locale("fr"), "%02d", cale.get(Calendar.DAY_OF_MONTH));

        if(lang.contains("ar")){

            strDate = ArabicUtilities.reshapeSentence(day + " " + month + " " + year);

        }else{
            strDate = day+" "+month+" "+year;
        }

        return strDate;
    }

    public void updateNotification(){
        Log.d("MAZDEV", this.getClass().getName() + ":updateNotification");
        String lang = Prefs.getPrefString("perf_lang");
        // Arabic uses its own layout; both layouts must contain every view id set below.
        if(lang.contains("ar")){
            contentView = new RemoteViews(getPackageName(), R.layout.notification_ar);
        }else{
            contentView = new RemoteViews(getPackageName(), R.layout.notification);
        }
        // prierers name
        contentView.setTextViewText(R.id.notification_fajr_name, ArabicUtilities.reshapeSentence(getResources().getString(R.string.fajr))) ;
        contentView.setTextViewText(R.id.notification_shorok_name, ArabicUtilities.reshapeSentence(getResources().getString(R.string.sunrise_n))) ;
        contentView.setTextViewText(R.id.notification_dohr_name, ArabicUtilities.reshapeSentence(getResources().getString(R.string.dhuhr))) ;
        contentView.setTextViewText(R.id.notification_asr_name, ArabicUtilities.reshapeSentence(getResources().getString(R.string.asr)))  ;

        contentView.setTextViewText(R.id.notification_maghrib_name, ArabicUtilities.reshapeSentence(getResources().getString(R.string.maghrib))) ;
        contentView.setTextViewText(R.id.notification_ichaa_name, ArabicUtilities.reshapeSentence(getResources().getString(R.string.ichaa))) ;

        // heure de nom city+date
        MyLocation location = Prefs.getPrefLocation();
        contentView.setTextViewText(R.id.notification_city, location.getCityName());
        contentView.setTextViewText(R.id.notification_date, getHijriDate());


        // deselection les layouts_prayer
        contentView.setInt(R.id.notification_layout_fajr, "setBackgroundResource", 0);
        contentView.setInt(R.id.notification_layout_dohr, "setBackgroundResource", 0);
        contentView.setInt(R.id.notification_layout_asr, "setBackgroundResource", 0);
        contentView.setInt(R.id.notification_layout_maghrib, "setBackgroundResource", 0);
        contentView.setInt(R.id.notification_layout_ichaa, "setBackgroundResource", 0);


        // deselection like les couleurs de textviews  de prayers

        int color = Color.parseColor("#FFA500");

       contentView.setInt(R.id.notification_fajr_time, "setTextColor", color);
       contentView.setInt(R.id.notification_dohr_time, "setTextColor", color);
       contentView.setInt(R.id.notification_asr_time, "setTextColor", color);
       contentView.setInt(R.id.notification_maghrib_time, "setTextColor", color);
       contentView.setInt(R.id.notification_ichaa_time, "setTextColor", color);

        //Displaying next prayer



        // Prayer selected
        final Prayers prayers = new Prayers();
        Heure targetTime = null;
        Heure prevTime = null;
        // Defaults that each case below overwrites.
        int namePrayer = R.string.dhuhr ;
        int nameNextPrayer = R.string.maghrib;

        int layout_id = 0, prayer_color_id = 0 ;


        // 0 = fajr, 1 = dohr, 2 = asr, 3 = maghrib, 4 = ichaa
        switch (prayers.getNextPrayer()) {
            case 0:
                targetTime = prayers.Fajr();
                prevTime= prayers.Ichaa();
                layout_id = R.id.notification_layout_fajr ;
                namePrayer = R.string.ichaa ;
                nameNextPrayer = R.string.fajr ;
                prayer_color_id = R.id.notification_fajr_time ;
                break;
            case 1:
                targetTime = prayers.Duhr();
                prevTime= prayers.Fajr();
                layout_id = R.id.notification_layout_dohr ;
                namePrayer = R.string.fajr ;
                nameNextPrayer = R.string.dhuhr ;
                prayer_color_id = R.id.notification_dohr_time ;
                break;
            case 2:
                targetTime = prayers.Asr();
                prevTime= prayers.Duhr();
                layout_id = R.id.notification_layout_asr ;
                namePrayer = R.string.dhuhr ;
                nameNextPrayer = R.string.asr ;
                prayer_color_id = R.id.notification_asr_time ;
                break;
            case 3:
                targetTime = prayers.Maghrib();
                prevTime= prayers.Asr();
                layout_id = R.id.notification_layout_maghrib ;
                namePrayer = R.string.asr ;
                nameNextPrayer = R.string.maghrib ;
                prayer_color_id = R.id.notification_maghrib_time ;
                break;
            case 4:
                targetTime = prayers.Ichaa();
                prevTime= prayers.Maghrib();

                layout_id = R.id.notification_layout_ichaa ;
                namePrayer = R.string.maghrib ;
                nameNextPrayer = R.string.ichaa ;
                prayer_color_id = R.id.notification_ichaa_time ;
                break;
            default:
                layout_id = R.id.notification_layout_fajr ;
                namePrayer = R.string.fajr ;
                nameNextPrayer = R.string.fajr ;
                prayer_color_id = R.id.notification_fajr_time ;
                break;
        }

        // One timestamp is shared by both calendars and both differences, so they agree with each
        // other.
        long currentTimeInMillis = System.currentTimeMillis();

        // здесь хранится время с учетом даты
        Calendar calTargetTime = Calendar.getInstance();
        calTargetTime.setTimeInMillis(currentTimeInMillis);

        // Today's date with the prayer's hour and minute and seconds set to 0; the milliseconds
        // still come from now.
        calTargetTime.set(Calendar.HOUR_OF_DAY, targetTime.getHeure());
        calTargetTime.set(Calendar.MINUTE, targetTime.getMinute());
        calTargetTime.set(Calendar.SECOND, 0);

        // l'heure de dernier prière
        Calendar calPrevTime = Calendar.getInstance();
        calPrevTime.setTimeInMillis(currentTimeInMillis);

        calPrevTime.set(Calendar.HOUR_OF_DAY, prevTime.getHeure());
        calPrevTime.set(Calendar.MINUTE, prevTime.getMinute());
        calPrevTime.set(Calendar.SECOND, 0);


        // A target already passed today moves to tomorrow. For example, Fajr at 05:10 checked at
        // 22:00 gives a gap of about 7 h 10 min instead of a negative value.
        if (calTargetTime.compareTo(Calendar.getInstance()) == -1) {
            calTargetTime.add(Calendar.DAY_OF_YEAR, 1);
        }


        // prevTime is never moved back a day, so a previous-prayer time later today than now gives
        // a negative gap and falls through to the countdown.
        final long timeToNextPrayer = calTargetTime.getTimeInMillis() - currentTimeInMillis;
         // temps ajouté de prière demarré
        final long timeGoneFromThePrayer = currentTimeInMillis - calPrevTime.getTimeInMillis();

        // Within 20 minutes after the previous prayer, the elapsed time is shown with "+" and the
        // previous prayer's name. For example, Asr at 15:30 checked at 15:42 shows "(+0:12)" and
        // Asr. Otherwise the remaining time is shown.
        if ((timeToNextPrayer) == 0 || (timeGoneFromThePrayer >= 0 && timeGoneFromThePrayer < 20*60*1000)) {



            // Both values are truncated to whole minutes and hours; seconds are dropped.
            minutes = (int) (timeGoneFromThePrayer / (60 * 1000) % 60);
            hours = (int) (timeGoneFromThePrayer / (60 * 60 * 1000) % 24);

            String timeText = String.format(new Locale("fr"), "+%d:%02d", hours, minutes);

            contentView.setTextViewText(R.id.notification_rest_time, "("+ timeText + ")");
            int rgbBackground = getResources().getColor(R.color.color_rest_time_main_after);
            contentView.setInt(R.id.notification_rest_time, "setTextColor", rgbBackground);

            contentView.setTextViewText(R.id.notification_next_prayer, ArabicUtilities.reshapeSentence(getResources().getString(namePrayer)));
        } else {
            // For example, 2 h 5 min 30 s remaining is 7,530,000 ms: minutes = 125 % 60 = 5 and
            // hours = 2, so the text is "-2:05".
            minutes = (int) (timeToNextPrayer/ (60 * 1000) % 60);
            hours = (int) (timeToNextPrayer / (60 * 60 * 1000) % 24);

            // remaining time to show in format -H:MM
            String timeText = String.format(new Locale("fr"), "-%d:%02d", hours, minutes);
            contentView.setTextViewText(R.id.notification_rest_time, "("+ timeText + ")");

            // Under five minutes left, a separate colour is used as a warning.
            if (timeToNextPrayer < 5 * 60 * 1000) {
                // le temps restant < 5 minutes
                int rgbBackground = getResources().getColor(R.color.color_rest_time_main_before);
                contentView.setInt(R.id.notification_rest_time, "setTextColor", rgbBackground);
            } else {
                // les autres cas du temps restant
                int rgbBackground = getResources().getColor(R.color.color_rest_time_main);
                contentView.setInt(R.id.notification_rest_time, "setTextColor", rgbBackground);
            }
            contentView.setTextViewText(R.id.notification_next_prayer, ArabicUtilities.reshapeSentence(getResources().getString(nameNextPrayer)));
        }


            // The upcoming prayer's row and time are highlighted in both branches, even when the
            // "+" text names the previous prayer.
            contentView.setInt(layout_id, "setBackgroundResource", R.drawable.border_notification_prayer);

            int color2 = Color.parseColor("#00FF00");
            contentView.setInt(prayer_color_id, "setTextColor", color2);


        /**
         * Fill in prayer times in textViews
         */
         contentView.setTextViewText(R.id.notification_fajr_time,  prayers.Fajr().toString());
         contentView.setTextViewText(R.id.notification_shorok_time,  prayers.Shurok().toString());
         contentView.setTextViewText(R.id.notification_dohr_time,  prayers.Duhr().toString());
         contentView.setTextViewText(R.id.notification_asr_time,  prayers.Asr().toString());
         contentView.setTextViewText(R.id.notification_maghrib_time,  prayers.Maghrib().toString());
         contentView.setTextViewText(R.id.notification_ichaa_time,  prayers.Ichaa().toString());

        // The RemoteViews is put directly on the built Notification; notifying with the same id
        // replaces the earlier content.
        notification.contentView = contentView;
        nm.notify(ID_Notify, notification);
    }


    @Override
    public void onDestroy() {

        // Only logs; the posted notification is not removed here.
        super.onDestroy();
        Log.d("MAZDEV", "onDestroy createNotification");


    }
}
