/*
 * Follows one reminder from scheduling to the notification it shows. NotificationScheduler arms an
 * alarm for the given time, the test takes the intent saved in that alarm, and calls
 * ReminderAlarmReceiver.onReceive with it directly instead of waiting for the alarm to fire. The
 * notification is then found under the item's moeId, and its tap intent opens the splash.
 */
package com.obteria.kplus.reminder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.obteria.kplus.activity.ActivitySplash;
import com.obteria.kplus.model.NotificationItemModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmReceiverTest {

    @Test
    public void reminderSchedulesAnAlarmWhoseBroadcastShowsTheProgramNotification() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationItemModel item = new NotificationItemModel();
        // The moeId, 42, is also the id the notification is posted under, as the lookup below
        // shows.
        item.setMoeId(42);
        item.setTitle("Evening Match");
        item.setMessage("Starts in 15 minutes");
        item.setScreenName("LIVE_TV_PROGRAM");
        item.setChannelId("101");
        Calendar at = Calendar.getInstance();
        // Two hours ahead keeps the trigger time in the future.
        at.add(Calendar.HOUR_OF_DAY, 2);

        NotificationScheduler.setReminder(context, ReminderAlarmReceiver.class, at, item);

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm fires at exactly the requested time, to the millisecond.
        assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The receiver gets the same intent the alarm would have delivered, so the test checks the
        // data passed through the alarm and does not depend on the clock.
        new ReminderAlarmReceiver().onReceive(context, fired);

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(42);
        assertEquals("Evening Match", shadowOf(notification).getContentTitle());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivitySplash.class.getName(), open.getComponent().getClassName());
    }
}
