/*
 * Gives a view its lifecycle owner's scope, which is cancelled when that owner is destroyed;
 * otherwise a new MainScope on each call, which no lifecycle cancels.
 */
package e1

import android.view.View
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

object LifecycleUtils {
    /** The scope of the screen the view is on (a view on no screen gets a main-thread scope). */
    fun viewScope(view: View): CoroutineScope = view.findViewTreeLifecycleOwner()?.lifecycleScope ?: MainScope()
}
