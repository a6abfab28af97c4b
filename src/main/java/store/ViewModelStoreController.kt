/*
 * clear clears every ViewModel in the shared store and then empties the store.
 */
package store

import androidx.lifecycle.ViewModelStore

/**
 * The app-wide ViewModel store, shared by screens that keep state across activities.
 */
class ViewModelStoreController {
    val store = ViewModelStore()

    fun clear() = store.clear()
}
