/*
 * Watches the app's lifecycle to react when it moves to the foreground or the background. On start
 * it may open the login screen over the currently started activity. It then emits false on the
 * app-state event and, if the flavor enables it, subscribes to preference changes. On stop it
 * emits true and unsubscribes. While subscribed, a change to the state key blocks or unblocks
 * NotificationFilter on the current activity.
 */
package app.norvator.tv.norvator.common

import android.app.Activity
import android.app.Application
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import core.NotificationFilter
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.error_reporter.CrashActivity
import app.norvator.tv.norvator.login.LoginActivity
import com.obteria.kplus.activity.ActivitySplash
import config.FlavorConstants
import appstate.AppStateEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import prefs.AppSharedPrefs

class AppLifecycleListener(
    private val application: Application,
    private val flavorConstants: FlavorConstants,
    private val sharedPrefs: AppSharedPrefs,
    private val scope: CoroutineScope,
    private val appStateEvent: AppStateEvent
) : LifecycleObserver, SharedPreferences.OnSharedPreferenceChangeListener {

    private fun showLoginScreen(currentActivity: AppCompatActivity) {
        LoginActivity.start(currentActivity)
    }

    /**
     * True only for a non-null AppCompatActivity that is not the login, splash or crash screen, so
     * login is never opened on top of itself or over those screens.
     */
    private fun isLoginCandidate(activity: Activity?): Boolean =
        activity != null &&
                activity !is LoginActivity &&
                activity !is ActivitySplash &&
                activity !is CrashActivity &&
                activity is AppCompatActivity

    private fun showLoginIfNeeded() {
        (application as ExApplication).currentStartedActivity.run {
            @Suppress("SENSELESS_COMPARISON")
            if (isLoginCandidate(this) && this != null)
                showLoginScreen(this as AppCompatActivity)
        }
    }

    private fun updateAppState(enterBackground: Boolean) {
        // Emission runs in a coroutine on the injected scope, so it may finish after the caller
        // returns.
        scope.launch {
            appStateEvent.emit(enterBackground)
        }
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        updateAppState(true)
        if (flavorConstants.isPrefsListenerEnabled()) {
            sharedPrefs.unregisterListener(this)
        }
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        if (flavorConstants.isLoginRequired()) {
            // Login is checked only when the flavor requires it and the user is not logged in, and
            // this happens before the foreground state is emitted.
            if (!sharedPrefs.isLoggedIn()) showLoginIfNeeded()
        }
        updateAppState(false)
        if (flavorConstants.isPrefsListenerEnabled()) {
            // Registered on every start and removed on every stop, so preference changes are
            // handled only while the app is in the foreground.
            sharedPrefs.registerListener(this)
        }
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        if (key == sharedPrefs.stateKey() && flavorConstants.isPrefsListenerEnabled()) {
            (application as ExApplication).currentStartedActivity?.run {
                // If blocking is enabled and the activity is blocked, it is unblocked and the
                // branch ends. If blocking is disabled and it is not blocked, it is blocked. The
                // other two combinations leave it unchanged.
                if (sharedPrefs.isBlockingEnabled() && NotificationFilter.isBlocked(this)) {
                    NotificationFilter.unblock(this)
                    return@run
                }
                if (!sharedPrefs.isBlockingEnabled() && !NotificationFilter.isBlocked(this)) NotificationFilter.block(
                    this
                )
            }
        }
    }
}
