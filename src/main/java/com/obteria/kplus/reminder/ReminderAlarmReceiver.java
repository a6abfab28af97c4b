/*
 * Handles the alarm broadcast armed by NotificationScheduler. It rebuilds the
 * NotificationItemModel from the byte array extra, shows its notification and deletes the reminder
 * from the local store. It then sends a local "NotificationReceived" broadcast that carries no
 * extras.
 */
package com.obteria.kplus.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.obteria.kplus.model.NotificationItemModel;
import com.obteria.kplus.utility.UtilityCommon;

public class ReminderAlarmReceiver extends BroadcastReceiver {

    String TAG = "ReminderAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "onReceive: ");

        // The extra is required: if it is missing, bytes is null and bytes.length throws before
        // anything is shown.
        byte[] bytes = intent.getByteArrayExtra(NotificationScheduler.NOTIFICATION_MODEL);
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes,0,bytes.length);
        // unmarshall leaves the position at the end, so it is reset before CREATOR reads.
        parcel.setDataPosition(0);

        final NotificationItemModel notificationItemModel = (NotificationItemModel) NotificationItemModel.CREATOR.createFromParcel(parcel);

        //Showing the notification
        UtilityCommon.showNotification(context, notificationItemModel);

        //remove reminder from db
        UtilityCommon.deleteReminderFromDb(context,notificationItemModel);

        //Sending broadcast that a reminder notification was received
        Intent reminderIntent = new Intent("NotificationReceived");
        LocalBroadcastManager.getInstance(context).sendBroadcast(reminderIntent);
    }
}
