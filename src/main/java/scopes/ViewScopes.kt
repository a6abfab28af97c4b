/*
 * Offers the extensions property as a function; the import alias keeps the two names apart.
 */
package scopes

import android.view.View
import extensions.lifecycleScope as viewLifecycleScope
import kotlinx.coroutines.CoroutineScope

fun View.lifecycleScope(): CoroutineScope = viewLifecycleScope
