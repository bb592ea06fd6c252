package ma.mazdev.adanmuslim.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ma.mazdev.adanmuslim.MainActivity;

/**
 * Receives the tap on the ongoing prayer-times notification and opens the main screen.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent main = new Intent(context, MainActivity.class);
        // A receiver's context is not an activity, so the activity needs a new task.
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(main);
    }
}
