/*
 * A hand-built coroutine body: invoking it with the caller's continuation starts load() without a
 * dispatcher hop. Once the repository's IO work returns, the items therefore reach the adapter on
 * the caller scope's dispatcher.
 */
package app.main.core

import app.main.core.model.ItemRepository
import app.main.core.ui.adapter.ContentAdapter
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** The coroutine of the genre rail: loads its items, then hands them to the adapter (on the caller's scope). */
class ItemsLoader(
    private val repository: ItemRepository,
    private val url: String,
    @Suppress("UNUSED_PARAMETER") genreId: Int,
    private val adapter: ContentAdapter,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : (CoroutineScope, Continuation<in Unit>) -> Any? {
    /**
     * Returns COROUTINE_SUSPENDED while the fetch is pending, or Unit when load finishes without
     * suspending.
     */
    override fun invoke(scope: CoroutineScope, continuation: Continuation<in Unit>): Any? =
        suspend { load() }.startCoroutineUninterceptedOrReturn(continuation)

    private suspend fun load() {
        adapter.setItems(repository.getItems(url))
    }
}
