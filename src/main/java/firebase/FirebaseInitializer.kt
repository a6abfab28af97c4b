/*
 * Asks Firebase Messaging for the current token and stores it in PushManager when it arrives.
 */
package firebase

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import core.PushManager

/**
 * Keeps the app's push token in step with Firebase's.
 */
class FirebaseInitializer(private val context: Context) {
    fun updateToken() {
        // With no Firebase app initialized there is no messaging instance to ask, so PushManager
        // keeps its old token.
        if (FirebaseApp.getApps(context).isEmpty()) return
        FirebaseMessaging.getInstance().token.addOnSuccessListener { PushManager.token = it }
    }
}
