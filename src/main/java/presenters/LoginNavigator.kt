/*
 * The result is set before finish, so the opening screen receives RESULT_OK.
 */
package presenters

import android.app.Activity

/** Where a screen goes once its login succeeded: it closes with RESULT_OK for the screen that opened it. */
class LoginNavigator(private val activity: Activity) {
    fun onLoggedIn() {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
