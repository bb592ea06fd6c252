/*
 * Robolectric tests for the adhkar reminders. One test sets the morning reminder to 25 minutes
 * through the settings dialog and checks that an ADKAR alarm is due 25 minutes after Fajr. It then
 * delivers that alarm's intent to Alarm and checks that the posted notification's tap opens
 * AdkarActivity. The other test turns reminders off and checks that none is scheduled.
 */
package ma.mazdev.adanmuslim.athan;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.TestSupport;
import ma.mazdev.adanmuslim.adkar.AdkarActivity;
import ma.mazdev.adanmuslim.alarm.Alarm;
import ma.mazdev.adanmuslim.ui.settings.activities.AdkarsSettingActivity;
import ma.mazdev.adanmuslim.utils.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdkarReminderTest {
    /**
     * Alarms are matched on this action in their saved intent, together with the int "key" extra.
     */
    private static final String ADKAR = "ma.mazdev.adanmuslim.alarm.ADKAR";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The place is stored before each test, so Alarm and Scheduled.next compute prayer times
        // for the same location.
        TestSupport.storeCasablanca();
    }

    @Test
    public void morningReminderAfterFajrPostsANotificationThatOpensTheAdhkar() throws Exception {
        ActivityController<AdkarsSettingActivity> screen = Robolectric.buildActivity(AdkarsSettingActivity.class).setup();
        // Clicking the minutes row opens an AlertDialog holding a NumberPicker, which the next
        // lines read and set.
        screen.get().findViewById(R.id.adkar_morning_minute).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(dialog).getView()).setValue(25);
        // The positive button commits the picked 25 minutes.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click posted before the screen pauses.
        shadowOf(Looper.getMainLooper()).idle();
        // The scheduled alarm is only looked up after the pause, so the test expects the reminders
        // to be set by then.
        screen.pause();
        ShadowAlarmManager.ScheduledAlarm morning = Scheduled.find(ADKAR, "key", 1);
        // Scheduled.next(0, 25) gives Fajr plus 25 minutes today, or tomorrow's if that has
        // already passed.
        assertEquals(Scheduled.next(0, 25), morning.triggerAtTime);

        // The saved intent is handed straight to a new receiver, in the same way a firing alarm
        // would deliver it.
        new Alarm().onReceive(app, Scheduled.intent(morning));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.adkar_morning), shadowOf(notification).getContentTitle());
        // Sending the content intent records the activity start, which the next line reads back.
        notification.contentIntent.send();
        assertEquals(AdkarActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void remindersOffLeaveNoneScheduled() {
        Prefs.setPrefBooleanId(R.string.adkars_key_active, false);
        // With the master switch false, updateAll must leave no ADKAR alarm for any key.
        Alarm.updateAll(app);
        // Keys 0 through 3 are each checked for an absent alarm.
        for (int j = 0; j < 4; j++) {
            assertNull(Scheduled.find(ADKAR, "key", j));
        }
    }
}
