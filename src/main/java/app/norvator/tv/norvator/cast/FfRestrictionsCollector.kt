/*
 * Passes each emitted FfRestrictions value straight to the cast view's ffRestrictionsObserver.
 */
package app.norvator.tv.norvator.cast

import h.FfRestrictions
import kotlinx.coroutines.flow.FlowCollector

internal class FfRestrictionsCollector(private val view: CastView) : FlowCollector<FfRestrictions> {
    override suspend fun emit(value: FfRestrictions) = view.ffRestrictionsObserver.invoke(value)
}
