/*
 * Lets callers reach the extension scope through a plain function call.
 */
package viewscope

import android.view.View
import extensions.lifecycleScope as viewLifecycleScope
import kotlinx.coroutines.CoroutineScope

fun lifecycleScope(view: View): CoroutineScope = view.viewLifecycleScope
