/*
 * Checks that a boot broadcast re-arms alarms only for stored reminders that are still in the
 * future, at their original times, and without adding rows. Two reminders are set up: one through
 * NotificationScheduler, which arms an alarm and stores a row, and one past reminder stored
 * directly. The alarms are then cancelled to mimic a restart, ACTION_BOOT_COMPLETED is broadcast,
 * and the test waits for the receiver to re-arm asynchronously before checking the alarm and the
 * row count.
 */
package com.obteria.kplus.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obteria.kplus.StandInBackend;
import com.obteria.kplus.model.NotificationItemModel;
import com.obteria.kplus.nativereminder.ReminderInfoEntity;
import com.obteria.kplus.nativereminder.ReminderInfoRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    /**
     * Builds the smallest reminder item the scheduler accepts; the id and title tell the two
     * reminders apart.
     */
    private static NotificationItemModel item(long moeId, String title) {
        NotificationItemModel item = new NotificationItemModel();
        item.setMoeId(moeId);
        item.setTitle(title);
        item.setScreenName("BROADCAST");
        return item;
    }

    /**
     * Wraps the asynchronous reminder query in a wait; only onSuccess sets the flag, so the
     * single-reminder callback is left empty.
     */
    private List<ReminderInfoEntity> storedReminders() throws InterruptedException {
        final List<ReminderInfoEntity> stored = new ArrayList<>();
        final boolean[] done = {false};
        new ReminderInfoRepository(context).getAllReminders(new ReminderInfoRepository.FetchReminderList() {
            @Override
            public void onSuccess(List<ReminderInfoEntity> reminders) {
                stored.addAll(reminders);
                done[0] = true;
            }

            @Override
            public void onGetSingleReminder(ReminderInfoEntity reminder) {
            }
        });
        StandInBackend.waitFor(() -> done[0]);
        return stored;
    }

    @Test
    public void bootReArmsOnlyFutureRemindersOnceEach() throws Exception {
        // Starts from an empty reminder table so the counts below only see this test's rows.
        new ReminderInfoRepository(context).clearAllReminder();
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 3);
        // Scheduling both stores a row and arms an alarm three hours ahead.
        NotificationScheduler.setReminder(context, ReminderAlarmReceiver.class, later, item(11, "Later"));
        // This reminder is stored a minute in the past and has no alarm, so the device "missed"
        // it.
        new ReminderInfoRepository(context).insertReminder(item(12, "Missed"), System.currentTimeMillis() - 60_000L);
        assertEquals(2, storedReminders().size());
        // The future reminder has the only alarm, and its trigger time is kept to compare after
        // re-arming.
        long armedAt = shadowOf(alarmManager).peekNextScheduledAlarm().triggerAtTime;
        // The device restarts: its alarms are gone.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Cancelling with each alarm's own PendingIntent removes it, leaving no alarms, as
            // after a restart.
            alarmManager.cancel(alarm.operation);
        }
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());

        // Robolectric delivers the broadcast to the app's registered receiver.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Re-arming runs off the main thread, so the test polls until an alarm shows up.
        StandInBackend.waitFor(() -> !shadowOf(alarmManager).getScheduledAlarms().isEmpty());

        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        // Only one alarm comes back because the past reminder is skipped.
        assertEquals(1, alarms.size());
        // The re-armed alarm keeps the stored trigger time rather than a new one.
        assertEquals(armedAt, alarms.get(0).triggerAtTime);
        Intent fires = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(ReminderAlarmReceiver.class.getName(), fires.getComponent().getClassName());
        // The alarm's PendingIntent must carry FLAG_IMMUTABLE.
        assertNotEquals(0, shadowOf(alarms.get(0).operation).getFlags() & PendingIntent.FLAG_IMMUTABLE);
        // Re-arming keeps one row per reminder.
        assertEquals(2, storedReminders().size());
    }
}
