package ma.mazdev.adanmuslim.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.prayers.Prayers;
import ma.mazdev.adanmuslim.utils.MyLocation;
import ma.mazdev.adanmuslim.utils.Prefs;

/**
 * Short-lived service that writes today's prayer times of the stored place into every
 * AthanWidget, then stops itself.
 */
public class AthanWidgetService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stops after a single update; START_NOT_STICKY keeps the system from restarting the
        // service after it is killed.
        update(this);
        stopSelf();
        return START_NOT_STICKY;
    }

    /**
     * Writes today's times into every AthanWidget; broadcast receivers call it directly, since
     * Android 8+ refuses to start a service from the background.
     */
    public static void update(Context context) {
        // The widget can be placed before any place is stored; it then keeps its empty layout.
        MyLocation location = Prefs.getPrefLocation();
        if (location != null) {
            // The times are written as their toString, the same text the main screen shows for
            // today.
            Prayers prayers = new Prayers();
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.athan_widget);
            views.setTextViewText(R.id.widget_city, location.getCityName());
            views.setTextViewText(R.id.widget_fajr_time, prayers.Fajr().toString());
            views.setTextViewText(R.id.widget_shorok_time, prayers.Shurok().toString());
            views.setTextViewText(R.id.widget_dohr_time, prayers.Duhr().toString());
            views.setTextViewText(R.id.widget_asr_time, prayers.Asr().toString());
            views.setTextViewText(R.id.widget_maghrib_time, prayers.Maghrib().toString());
            views.setTextViewText(R.id.widget_ichaa_time, prayers.Ichaa().toString());
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // All placed widgets get the same views. With none placed the id array is empty and
            // nothing is written.
            manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, AthanWidget.class)), views);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
}
