/*
 * A cold flow: each collector gets its own count, and the first value comes after one full period.
 * A count below 1 emits nothing.
 */
package timer

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Emits 1, 2, ... [count], one each [period] of [unit]. */
fun tickerFlow(period: Long, unit: TimeUnit, count: Int): Flow<Long> = flow {
    for (tick in 1..count) {
        delay(unit.toMillis(period))
        emit(tick.toLong())
    }
}
