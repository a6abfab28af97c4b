/*
 * Builds and posts a reminder notification from a broadcast's extras, on the channel those extras
 * name, creating that channel first on platforms that need channels. The notification id comes
 * from the programme, so reminders for different programmes stack while a repeat for the same one
 * replaces it.
 */
package app.norvator.tv.norvator.network

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.obteria.kplus.R

/**
 * Shows the reminder of a programme pushed by the server: "<programme>" on "<channel>".
 */
class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any of the three required extras missing ends the broadcast with no notification.
        val programName = intent.getStringExtra("programName") ?: return
        val channelName = intent.getStringExtra("channelName") ?: return
        val channelId = intent.getStringExtra("fcm_channel_id") ?: return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist from API 26; the name falls back to the channel id when fcm_channel_name
        // is absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(channelId,
                intent.getStringExtra("fcm_channel_name") ?: channelId, NotificationManager.IMPORTANCE_DEFAULT))
        }
        // Shown time is programStartTime, 0 when the extra is absent; auto-cancel clears the
        // notification on tap.
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_stat_notification)
            .setContentTitle(programName)
            .setContentText(channelName)
            .setWhen(intent.getLongExtra("programStartTime", 0L))
            .setShowWhen(true)
            .setAutoCancel(true)
            .build()
        // The id is the hash of programLocId, or of the title when that is absent, so a later
        // reminder for the same programme replaces the earlier one.
        manager.notify((intent.getStringExtra("programLocId") ?: programName).hashCode(), notification)
    }
}
