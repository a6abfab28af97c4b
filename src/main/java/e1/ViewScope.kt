/*
 * Holds a view's scope lookup and a one-shot timer flow.
 */
package e1

import android.view.View
import extensions.lifecycleScope
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun View.viewScope(): CoroutineScope = lifecycleScope

/** One tick after the time has passed. */
fun timerFlow(time: Long, unit: TimeUnit): Flow<Unit> = flow {
    // The flow is cold: each collector waits on its own (3 SECONDS waits 3000 ms), and a cancelled
    // collector gets no tick.
    delay(unit.toMillis(time))
    emit(Unit)
}
