package emarsys

import app.norvator.tv.norvator.model.login.EmarsysCredentials
import app.norvator.tv.norvator.model.login.isEmpty

/**
 * The marketing-message account of the logged-in user (Emarsys): its credentials and push token.
 */
class EmarsysHelper {
    var credentials: EmarsysCredentials = EmarsysCredentials.EMPTY
    var pushToken: String? = null
        private set

    fun isEnabled(): Boolean = !credentials.isEmpty()

    fun setPushToken(token: String) {
        pushToken = token
    }
}
