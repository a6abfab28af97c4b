/*
 * Tells the cast view to update on each translation signal from the flow.
 */
package app.norvator.tv.norvator.cast

import kotlinx.coroutines.flow.FlowCollector

internal class TranslationUpdateCollector(private val view: CastView) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) = view.doOnTranslationUpdate()
}
