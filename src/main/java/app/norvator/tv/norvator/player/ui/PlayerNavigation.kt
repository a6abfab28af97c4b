/*
 * Closes the player screen by finishing the activity passed in.
 */
package app.norvator.tv.norvator.player.ui

import android.app.Activity

object PlayerNavigation {
    /** Leaves the player (its player is released as it is destroyed). */
    fun finish(activity: Activity) {
        activity.finish()
    }
}
