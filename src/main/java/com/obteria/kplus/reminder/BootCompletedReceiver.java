/*
 * Re-arms reminders from the local store. When a broadcast arrives, it loads every saved reminder
 * through ReminderInfoRepository. Each reminder still in the future goes to
 * NotificationScheduler.setReminder with ReminderAlarmReceiver as target; reminders whose time has
 * passed are only logged.
 */
package com.obteria.kplus.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obteria.kplus.application.ApplicationKPlus;
import com.obteria.kplus.nativereminder.ReminderInfoEntity;
import com.obteria.kplus.nativereminder.ReminderInfoRepository;
import com.obteria.kplus.utility.UtilityCommon;

import java.util.Calendar;
import java.util.List;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ReminderInfoRepository reminderInfoRepository = new ReminderInfoRepository(ApplicationKPlus.getContext());

        reminderInfoRepository.getAllReminders(new ReminderInfoRepository.FetchReminderList() {
            @Override
            public void onSuccess(List<ReminderInfoEntity> reminderInfoEntities) {
                // The time is read once, so every reminder is compared with the same instant. A
                // reminder due exactly now counts as expired because the test is strict.
                long deviceTimeMills = System.currentTimeMillis();

                for (ReminderInfoEntity reminderInfoEntity : reminderInfoEntities) {

                    if (reminderInfoEntity.getReminderTime() > deviceTimeMills) {

                        UtilityCommon.log("BootCompletedReceiver", "Resetting alarm for" + reminderInfoEntity.getScreenName());
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(reminderInfoEntity.getReminderTime());
                        // setReminder zeroes the seconds, reuses the moe id as request code,
                        // stores the reminder again and sends a reminder-set event, so each re-arm
                        // repeats those effects.
                        NotificationScheduler.setReminder(context, ReminderAlarmReceiver.class, calendar,UtilityCommon.convertReminderInfoEntityToNotificationItemModel(reminderInfoEntity));

                    } else {
                        UtilityCommon.log("BootCompletedReceiver","Alarm Time has expired !!!!");
                    }
                }
            }

            // Only the list callback is used here.
            @Override
            public void onGetSingleReminder(ReminderInfoEntity reminderInfoEntity) {

            }

        });
    }
}
