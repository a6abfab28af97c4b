/*
 * Holds the marketing credentials and the push token, and collects the data of received push
 * messages while credentials are set.
 */
package emarsys

import app.norvator.tv.norvator.model.login.EmarsysCredentials
import app.norvator.tv.norvator.model.login.isEmpty
import com.google.firebase.messaging.RemoteMessage

/**
 * The marketing-message account of the logged-in user (Emarsys): its credentials and push token.
 */
class EmarsysHelper {
    var credentials: EmarsysCredentials = EmarsysCredentials.EMPTY
    var pushToken: String? = null
        private set

    /**
     * Credentials start as EMPTY, so a new helper is disabled until they are set.
     */
    fun isEnabled(): Boolean = !credentials.isEmpty()

    /** Marketing messages received for the user (their data), kept for the app's inbox. */
    val messages = mutableListOf<Map<String, String>>()

    fun handleMessage(message: RemoteMessage) {
        // While the helper is disabled a message is dropped, not kept for later.
        if (isEnabled()) messages += message.data
    }

    fun setPushToken(token: String) {
        pushToken = token
    }
}
