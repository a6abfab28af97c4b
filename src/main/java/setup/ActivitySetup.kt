/*
 * Screens pass themselves to setUp, which forwards them to the component's current-activity
 * holder.
 */
package setup

import android.app.Activity
import app.norvator.tv.norvator.ExApplication

object ActivitySetup {
    /** Makes the screen the app's current one (dialogs and errors are shown on it). */
    fun setUp(activity: Activity) = ExApplication.component.currentActivityHolder().setActivity(activity)
}
