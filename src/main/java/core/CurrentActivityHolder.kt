/*
 * Holds the activity only through a WeakReference, so it never keeps a screen alive. activity
 * turns null after setActivity(null) or once the screen is collected.
 */
package core

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Holds the resumed activity (weakly), so helpers outside the UI can reach the screen in front.
 */
class CurrentActivityHolder {
    private var reference: WeakReference<Activity>? = null

    val activity: Activity? get() = reference?.get()

    fun setActivity(activity: Activity?) {
        reference = activity?.let { WeakReference(it) }
    }
}
