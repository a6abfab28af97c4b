/*
 * Receives Firebase push messages and routes each one in turn. A filter may consume the message
 * first, and messages are dropped until the app config reports it is initialized. After that, the
 * data payload decides whether the message goes to emarsysHelper, becomes an app-wide change
 * event, becomes a program reminder broadcast, or becomes a notification. Change events go through
 * LiveData objects looked up by action name in the injected broadcastIntentMap. Notifications
 * share one builder path: createNotificationBuilder picks a channel, then optional buttons, a tap
 * intent and an image are added, and showNotification sets the common fields and posts the result
 * under a random id.
 */
package app.norvator.tv.norvator.fcm

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.MutableLiveData
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.models.listeners.Client
import app.norvator.tv.norvator.ds.models.program.UProgram
import com.obteria.kplus.activity.ActivitySplash
import app.norvator.tv.norvator.network.NotificationReceiver
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.obteria.kplus.R
import firebase.FirebaseInitializer
import compat.PendingIntentFlags
import java.net.HttpURLConnection
import java.net.URL
import java.util.Random
import javax.inject.Inject
import emarsys.EmarsysHelper
import broadcast.BroadcastIntentMap
import core.NotificationFilter

class MyFirebaseMessagingService : FirebaseMessagingService() {

    @Inject
    lateinit var emarsysHelper: EmarsysHelper

    @Inject
    lateinit var broadcastIntentMap: BroadcastIntentMap

    @Inject
    lateinit var firebaseInitializer: FirebaseInitializer

    /**
     * Injection runs in the constructor, so the three lateinit fields are set before Firebase
     * calls onMessageReceived or onNewToken.
     */
    init {
        ExApplication.component.inject(this)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // When the filter returns true, the message counts as handled and nothing below runs.
        if (NotificationFilter.handleMessage(message)) {
            return
        }
        val data = message.data
        // Messages are ignored until the application is initialized
        if (!ExApplication.config().isInitialized()) {
            return
        }
        // This is read before the branches below, though only the last two branches use it.
        val appInForeground = isAppInForeground
        // A message with no data payload can only show its notification part, so title and body
        // come from it.
        if (data.isEmpty()) {
            showSystemNotification(message.getNotification())
            return
        }

        // Keys are checked in this order and only the first match runs. For example, data holding
        // both "no" and "p" is handled as a "no" event, and no reminder is sent. Data with none of
        // the keys becomes a rich notification only while the app is in the background.
        if (data.containsKey("ems_msg")) {
            emarsysHelper.handleMessage(message)
        } else if (data.containsKey("no")) {
            handleNoMessage(data)
        } else if (data.containsKey("p")) {
            handleReminderMessage(data)
        } else if (!appInForeground) {
            showDataNotification(data)
        } else {
            // app is in foreground => show system notification
            showSystemNotification(message.getNotification())
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        emarsysHelper.setPushToken(token)
        firebaseInitializer.updateToken()
    }

    /**
     * This is true when a running process with this package's name has foreground importance.
     */
    private val isAppInForeground: Boolean
        get() {
            // Scans the app's running processes. A null list from the system counts as not in the
            // foreground.
            val am = getSystemService(ACTIVITY_SERVICE) as android.app.ActivityManager
            val processes: List<ActivityManager.RunningAppProcessInfo>? =
                am.getRunningAppProcesses()
            if (processes != null) {
                for (process in processes) {
                    if (process.processName == packageName &&
                        process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    ) {
                        return true
                    }
                }
            }
            return false
        }

    /**
     * A missing value, or any value other than the four listed, is ignored.
     */
    private fun handleNoMessage(data: Map<String, String>) {
        val no = data.get("no")
        if (no != null) {
            when (no) {
                "product" -> notifyEntitlementsChanged()
                "pnm" -> notifyPickMixChanged()
                "fave" -> notifyFavoritesChanged()
                "session" -> notifySessionChanged()
                else -> {}
            }
        }
    }

    /**
     * Posts to the LiveData registered under the action name, and nothing happens if the map has
     * no entry for it. postValue delivers on the main thread, and if several posts arrive before
     * it runs, observers see only the last one.
     */
    private fun notifySessionChanged() {
        val action = "sessionChanged"
        (broadcastIntentMap.map.get(action) as MutableLiveData<Intent>?)
            ?.postValue(Intent(action))
    }

    private fun notifyPickMixChanged() {
        val action = "pickMixChanged"
        (broadcastIntentMap.map.get(action) as MutableLiveData<Intent>?)
            ?.postValue(Intent(action))
    }

    private fun notifyFavoritesChanged() {
        val action = "favoritesChanged"
        val intent = Intent(action)
        // Unlike the other events, this intent is limited to the app's own package.
        intent.setPackage(packageName)
        (broadcastIntentMap.map.get(action) as MutableLiveData<Intent>?)
            ?.postValue(intent)
    }

    private fun notifyEntitlementsChanged() {
        val action = "entitlementsChanged"
        (broadcastIntentMap.map.get(action) as MutableLiveData<Intent>?)
            ?.postValue(Intent(action))
    }

    /**
     * Both steps always run. The reminder event is posted even when sendProgramReminderBroadcast
     * later drops the message for missing fields.
     */
    private fun handleReminderMessage(data: Map<String, String>) {
        notifyReminder()
        sendProgramReminderBroadcast(data)
    }

    private fun notifyReminder() {
        val action = "app.norvator.tv.online.Reminder"
        (broadcastIntentMap.map.get(action) as MutableLiveData<Intent>?)
            ?.postValue(Intent(action))
    }

    /**
     * Show a notification of a single message
     */
    private fun showSystemNotification(notification: RemoteMessage.Notification?) {
        // A tap opens the splash activity. SINGLE_TOP reuses that activity if it is already on top
        // instead of starting another copy.
        val intent = Intent(
            this,
            ActivitySplash::class.java
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val pendingIntent =
            PendingIntent.getActivity(this, 0, intent, PendingIntentFlags.compatFlags(PendingIntent.FLAG_ONE_SHOT))
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val notificationBuilder = createNotificationBuilder(notificationManager)
        notificationBuilder.setContentIntent(pendingIntent)
        showNotification(notificationBuilder, notification?.title, notification?.body, notificationManager)
    }

    private fun showDataNotification(data: Map<String, String>) {
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val notificationBuilder = createNotificationBuilder(notificationManager)
        // Only data notifications get the notification colour; system notifications keep the
        // default.
        notificationBuilder.setColor(
            ResourcesCompat.getColor(
                getResources(),
                R.color.notificationColor,
                null
            )
        )
        // Buttons are added in order, button one first. A title key may be missing, which gives a
        // button with a null title. Each button opens the splash activity with its URL.
        if (data.containsKey("buttonOneActionUrl")) {
            addActionButton(
                notificationBuilder,
                data.get("buttonOneActionUrl"),
                data.get("buttonOneTitle")
            )
        }
        if (data.containsKey("buttonTwoActionUrl")) {
            addActionButton(
                notificationBuilder,
                data.get("buttonTwoActionUrl"),
                data.get("buttonTwoTitle")
            )
        }
        // Without this key the notification has no tap action.
        if (data.containsKey("notificationActionUrl")) {
            addContentIntent(notificationBuilder, data.get("notificationActionUrl"))
        }
        if (data.containsKey("imageUrl")) {
            // The image is fetched before posting, so the notification appears only after the
            // download ends or fails.
            showImageNotification(
                notificationBuilder,
                data.get("imageUrl"),
                data.get("title"),
                data.get("body"),
                notificationManager
            )
        } else {
            showNotification(notificationBuilder, data.get("title"), data.get("body"), notificationManager)
        }
    }

    private fun addContentIntent(builder: NotificationCompat.Builder, url: String?) {
        val intent = Intent(
            this,
            ActivitySplash::class.java
        )
        // This runs only after the key check, and map values are non-null, so the URL parsed here
        // is never null.
        intent.setData(Uri.parse(url))
        // CLEAR_TOP brings an existing splash activity forward and removes the activities above
        // it. The URL is also put in the extras, so it can be read there as well as from the data
        // URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("notificationAction", url)
        val pendingIntent =
            PendingIntent.getActivity(this, 0, intent, PendingIntentFlags.compatFlags(PendingIntent.FLAG_ONE_SHOT))
        builder.setContentIntent(pendingIntent)
    }

    private fun showImageNotification(
        builder: NotificationCompat.Builder,
        url: String?,
        title: String?,
        body: String?,
        notificationManager: NotificationManager
    ) {
        // loadBitmap invokes the callback before it returns, so the download and the post both
        // happen on the calling thread.
        loadBitmap(
            url,
            object : Client<Bitmap?> {
                override fun give(arg: Bitmap?) {
                    onImageLoaded(builder, title, body, notificationManager, arg)
                }
            })
    }

    private fun onImageLoaded(
        builder: NotificationCompat.Builder,
        title: String?,
        body: String?,
        notificationManager: NotificationManager,
        arg: Bitmap?
    ) {
        // A null bitmap from a failed download still posts the notification, with the big picture
        // style set.
        builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(arg))
        showNotification(builder, title, body, notificationManager)
    }

    private fun createNotificationBuilder(notificationManager: NotificationManager): NotificationCompat.Builder {
        // Channels exist only from Android O. Earlier versions ignore the channel id, so an empty
        // string is passed.
        val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ensureNotificationChannel(notificationManager)
        } else {
            ""
        }
        return NotificationCompat.Builder(this, channelId)
    }

    private fun addActionButton(builder: NotificationCompat.Builder, url: String?, title: String?) {
        val intent = Intent(
            this,
            ActivitySplash::class.java
        )
        intent.setData(Uri.parse(url))
        intent.putExtra("notificationAction", url)
        val pendingIntent =
            PendingIntent.getActivity(this, 0, intent, PendingIntentFlags.compatFlags(PendingIntent.FLAG_ONE_SHOT))
        val action: NotificationCompat.Action = NotificationCompat.Action.Builder(
            R.drawable.ic_stat_notification,
            title,
            pendingIntent
        ).build()
        builder.addAction(action)
    }

    /**
     * Show a notification of a single message
     */
    private fun showNotification(
        notificationBuilder: NotificationCompat.Builder,
        title: String?,
        body: String?,
        notificationManager: NotificationManager
    ) {
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // Ids range from 0 to 59999. A repeated id replaces the notification already shown under
        // it instead of adding a new one.
        val notificationId = Random().nextInt(60000)
        // Auto-cancel removes the notification once it is tapped.
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)

        notificationManager.notify(notificationId, notificationBuilder.build())
    }

    private fun loadBitmap(url: String?, client: Client<Bitmap?>) {
        try {
            // Any failure in opening, connecting, reading or decoding ends in the catch and gives
            // the client null; this includes a null or malformed url. decodeStream also returns
            // null for data that is not an image.
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.setDoInput(true)
            connection.connect()
            val input = connection.getInputStream()
            client.give(BitmapFactory.decodeStream(input))
        } catch (e: Exception) {
            client.give(null)
        }
    }

    /**
     * Ensures instantiation on Android Oreo and newer.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun ensureNotificationChannel(notificationManager: NotificationManager): String {
        // Creating a channel whose id already exists adds no duplicate, so this can run for every
        // notification. With an app name of Demo, the id is com.norvator.tv.Demo.
        val channelName = ExApplication.config().appName()
        val channelId = FCM_CHANNEL_ID_PREFIX + channelName
        notificationManager.createNotificationChannel(
            NotificationChannel(
                channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT
            )
        )
        return channelId
    }

    /**
     * Broadcasts a program reminder when all program details are present.
     */
    private fun sendProgramReminderBroadcast(data: Map<String, String>) {
        // All four values are required. A missing key becomes an empty string, and a start time of
        // 0 means neither dt nor l gave one.
        val locId = data.get("l")?.toString() ?: ""
        val fcmChannelName = ExApplication.config().appName()

        val channelName = data.get("ch")?.toString() ?: ""
        val programName = data.get("p")?.toString() ?: ""
        val startTime = parseProgramStartTime(data)
        if (locId.isEmpty() || channelName.isEmpty() || programName.isEmpty() || startTime == 0L) {
            return
        }

        val intent = Intent(
            this,
            NotificationReceiver::class.java
        )
        intent.setPackage(this.packageName)
        intent.putExtra("channelName", channelName)
        intent.putExtra("programStartTime", parseProgramStartTime(data))
        intent.putExtra("programName", programName)
        intent.putExtra("programLocId", locId)
        // The channel id and name are built the same way as in ensureNotificationChannel, so the
        // receiver gets the same channel values the service uses.
        intent.putExtra("fcm_channel_id", FCM_CHANNEL_ID_PREFIX + fcmChannelName)
        intent.putExtra("fcm_channel_name", fcmChannelName)
        sendBroadcast(intent)
    }

    /**
     * dt takes precedence over l: with a dt of 12345 the result is 12345, whatever l holds. A dt
     * that is not a plain number makes toLong throw NumberFormatException, which is not caught
     * here. With neither key the result is 0, which sendProgramReminderBroadcast treats as
     * missing.
     */
    private fun parseProgramStartTime(data: Map<String, String>): Long {
        val dt = data.get("dt")
        if (dt != null) {
            return dt.toLong()
        }

        val loc = data.get("l")
        // the start time can also be derived from the locId
        return if (loc != null) UProgram.crackLocIdForStartTime(loc) else 0L
    }

    companion object {
        /**
         * Shared prefix for the notification channel id and for the channel id sent with reminder
         * broadcasts.
         */
        private const val FCM_CHANNEL_ID_PREFIX = "com.norvator.tv."
    }
}
