package app.norvator.tv.norvator.cast

import playback.FfRestriction
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards each fast-forward restriction to the view's observer.
 */
internal class FfRestrictionsCollector(private val view: CastView) : FlowCollector<FfRestriction> {
    override suspend fun emit(value: FfRestriction) = view.ffRestrictionsObserver.invoke(value)
}
