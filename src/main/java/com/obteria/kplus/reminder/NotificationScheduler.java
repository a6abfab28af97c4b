/*
 * Schedules and cancels reminder alarms. setReminder packs a NotificationItemModel into a
 * broadcast intent for the given receiver class, arms a wake-up alarm at the reminder time, stores
 * the reminder and sends a reminder-set event. cancelReminder cancels the matching alarm and
 * deletes the stored row. The two meet through the request code (the moe id cast to int) and the
 * receiver class.
 */
package com.obteria.kplus.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;

import com.obteria.kplus.application.ApplicationKPlus;
import com.obteria.kplus.model.NotificationItemModel;
import com.obteria.kplus.nativereminder.ReminderInfoRepository;
import com.obteria.kplus.utility.UtilityCommon;

import java.util.Calendar;

public class NotificationScheduler {

    public static final String TAG = "NotificationScheduler";
    /**
     * Extra key shared with ReminderAlarmReceiver, which reads the marshalled model back under
     * this name.
     */
    public static final String NOTIFICATION_MODEL = "notificationItemModel";
    public static final String CHANNEL_ID = "reminder_channel";



    //Sets the handler for alarm at the specified time
    public static void setReminder(Context context, Class<?> cls, Calendar programTimeCalendar, NotificationItemModel notificationItemModel) {

        // Seconds are zeroed and milliseconds left alone: a reminder for 20:59:42 fires at
        // 20:59:00 plus any leftover milliseconds.
        programTimeCalendar.set(Calendar.SECOND, 0);
        // The cast keeps the low 32 bits of the moe id; cancelReminder derives the same code and
        // so reaches the same PendingIntent.
        int REQUEST_CODE = (int) notificationItemModel.getMoeId();
        ComponentName receiver = new ComponentName(context, cls);
        PackageManager pm = context.getPackageManager();

        // Enables the target receiver; DONT_KILL_APP keeps this state change from stopping the
        // running app.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        int id = (int) System.currentTimeMillis();
        Intent intent1 = new Intent(context, cls);
        intent1.putExtra("id", id);

        //To pass model in intent
        Parcel parcel = Parcel.obtain();
        notificationItemModel.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // ReminderAlarmReceiver unmarshalls these bytes and rebuilds the model through
        // NotificationItemModel.CREATOR.
        intent1.putExtra(NOTIFICATION_MODEL, parcel.marshall());


        // FLAG_UPDATE_CURRENT puts the new extras into an existing PendingIntent with this code,
        // so setting the same moe id again moves the one alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The reminder is stored and the event sent only when an AlarmManager is present.
        if (am != null) {
            // From M on the alarm fires even in Doze, from L up to M it is exact, and older versions
            // use plain set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, programTimeCalendar.getTimeInMillis(), pendingIntent);

            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.RTC_WAKEUP, programTimeCalendar.getTimeInMillis(), pendingIntent);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, programTimeCalendar.getTimeInMillis(), pendingIntent);
            }

            //insert in local db (replacing the row of the same moe id, e.g. when re-armed at boot)
            ReminderInfoRepository reminderInfoRepository = new ReminderInfoRepository(ApplicationKPlus.getContext());
            // Stores the zeroed-second time, the same value given to the alarm.
            reminderInfoRepository.insertReminder(notificationItemModel,programTimeCalendar.getTimeInMillis());

            // Send REMINDER SET event to MOENGAGE
            UtilityCommon.sendReminderSetEventToMoengage(notificationItemModel, true);

        }

    }

    // function to cancel the alarm for specified time
    public static void cancelReminder(Context context, Class<?> cls,NotificationItemModel notificationItemModel) {

        // PendingIntent matching ignores extras, so this bare intent with the same code and class
        // finds the scheduled one.
        int REQUEST_CODE = (int) notificationItemModel.getMoeId();
        ComponentName receiver = new ComponentName(context, cls);
        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(context, cls);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Cancel alarms
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }

        // The stored reminder is deleted even when no AlarmManager is returned.
        ReminderInfoRepository reminderInfoRepository = new ReminderInfoRepository(ApplicationKPlus.getContext());
        reminderInfoRepository.deleteTask(notificationItemModel.getMoeId());
    }

}
