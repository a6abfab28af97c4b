/*
 * Turns on Firebase Cloud Messaging only when a Firebase app exists, setting auto-init from the
 * given flag and fetching the registration token.
 */
package core

import android.app.Application
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Starts Firebase Cloud Messaging for the push flavours.
 */
object PushManager {
    private const val TAG = "PushManager"

    var token: String? = null

    fun init(application: Application, autoInit: Boolean) {
        // Without a configured Firebase project (no google-services values) there is no sender to
        // register with.
        if (FirebaseApp.getApps(application).isEmpty()) {
            Log.w(TAG, "Firebase is not configured, push is off")
            return
        }
        val messaging = FirebaseMessaging.getInstance()
        messaging.isAutoInitEnabled = autoInit
        // The token arrives asynchronously, so token stays null until the task succeeds and
        // remains null if it fails.
        messaging.token.addOnSuccessListener { token = it }
    }
}
