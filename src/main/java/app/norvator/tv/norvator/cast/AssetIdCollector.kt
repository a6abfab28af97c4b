/*
 * Turns emitted id strings into numeric asset ids for the cast view's controller.
 */
package app.norvator.tv.norvator.cast

import android.text.TextUtils
import kotlinx.coroutines.flow.FlowCollector

internal class AssetIdCollector(private val view: CastView) : FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) {
        // Empty and non-digit strings are dropped, so ["12","x","7"] sends [12, 7]; if none
        // remain, nothing is sent.
        view.castController.setSelectedIds(
            value
                .filter { it.isNotEmpty() && TextUtils.isDigitsOnly(it) }
                .map { it.toLong() }
                .takeIf { it.isNotEmpty() }
                ?.toLongArray() ?: return
        )
    }
}
