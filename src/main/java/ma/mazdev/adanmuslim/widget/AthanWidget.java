package ma.mazdev.adanmuslim.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * Home-screen widget of today's prayer times; AthanWidgetService fills it.
 */
public class AthanWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Every AthanWidget is refreshed at once, so the given ids are not needed.
        AthanWidgetService.update(context);
    }
}
