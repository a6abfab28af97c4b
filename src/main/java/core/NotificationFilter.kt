/*
 * Tracks the resumed activity through lifecycle callbacks, plus a set of activities that block
 * notifications. handleMessage answers true, and so drops the message, only when the resumed
 * activity is in that set. The callbacks must be registered with the Application; otherwise
 * resumed stays null and nothing is ever dropped. They also forget a blocked activity once it is
 * destroyed.
 */
package core

import android.app.Activity
import android.app.Application
import android.content.res.Resources
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage

/**
 * Decides whether pushed notifications may be shown over the screen in front; screens can be
 * blocked and unblocked, and destroyed screens are forgotten.
 */
object NotificationFilter {
    var buildType: String = "release"
        private set
    var resources: Resources? = null
        private set

    /**
     * Holds identity hash codes rather than the activities themselves, so the set never keeps a
     * destroyed screen in memory.
     */
    private val blocked = mutableSetOf<Int>()

    fun setBuildType(buildType: String) {
        this.buildType = buildType
    }

    fun setResources(resources: Resources) {
        this.resources = resources
    }

    fun isBlocked(activity: Activity): Boolean = System.identityHashCode(activity) in blocked

    fun block(activity: Activity) {
        blocked += System.identityHashCode(activity)
    }

    fun unblock(activity: Activity) {
        blocked -= System.identityHashCode(activity)
    }

    private var resumed: Activity? = null

    /** Takes (drops) a pushed message while the screen in front blocks notifications. */
    fun handleMessage(message: RemoteMessage): Boolean = resumed?.let { isBlocked(it) } == true

    fun lifecycleCallbacks(): Application.ActivityLifecycleCallbacks? = callbacks

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityDestroyed(activity: Activity) = unblock(activity)
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {
            resumed = activity
        }
        // Compared by identity, so a pause that arrives after the next screen's resume doesn't
        // clear that newer screen.
        override fun onActivityPaused(activity: Activity) {
            if (resumed === activity) resumed = null
        }
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }
}
