/*
 * Base view model that tracks whether notifications are enabled in an ObservableValue and
 * refreshes it on each ON_RESUME of the given lifecycle owner. The observer is registered in init
 * and removed in onCleared, so subclasses get updates for as long as the view model lives.
 */
package app.norvator.tv.norvator.gdpr.common

import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import observable.ObservableValue

abstract class NotificationStateAwareViewModel(
    private val notificationManager: NotificationManagerCompat,
    private val appLifecycleOwner: LifecycleOwner
) : ViewModel() {

    /**
     * Starts as false until the first ON_RESUME reads the real status.
     */
    private val areNotificationsEnabled = ObservableValue(false)
    protected fun getAreNotificationsEnabled() = areNotificationsEnabled

    private val lifecycleObserver = object : LifecycleObserver {

        @Suppress("unused")
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            notificationManager.let {
                val currentStatus = it.areNotificationsEnabled()

                // The value is written only when it differs from the stored one.
                if (areNotificationsEnabled.value != currentStatus) {
                    areNotificationsEnabled.value = currentStatus
                }
            }
        }
    }

    init {
        appLifecycleOwner.lifecycle.addObserver(lifecycleObserver)
    }

    override fun onCleared() {
        super.onCleared()
        // Without this removal, the owner's lifecycle would keep calling this observer after the
        // view model is cleared.
        appLifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
    }
}
