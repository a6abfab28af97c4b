/*
 * Returns a view's lifecycle scope, or a main-thread scope when the view has no lifecycle owner.
 */
package app.norvator.tv.norvator.util

import android.view.View
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/** Coroutine scopes of views: work a view starts ends with the screen (lifecycle) it is shown in. */
object CountdownTicker {
    /**
     * The MainScope fallback is tied to no lifecycle and runs until it is cancelled.
     */
    fun viewScope(view: View): CoroutineScope = view.findViewTreeLifecycleOwner()?.lifecycleScope ?: MainScope()
}
