/*
 * Supplies view model stores and a factory for ViewModelLazy, plus a helper that collects a flow
 * in a lifecycle's scope.
 */
package i

import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.ExApplication
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import n2.ParentalPinViewModel

/** The view model store of an activity, for a ViewModelLazy. */
class ActivityStoreProducer(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}

/** Builds the app's view models with what they need from the app's graph. */
object ViewModelFactory : () -> ViewModelProvider.Factory {
    private val factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
            // Matched by exact class, so a subclass of a listed model is not built with its
            // dependencies. Any other class is created through its no-argument constructor by
            // reflection, which throws if the class has none.
            ParentalPinViewModel::class.java -> ParentalPinViewModel(
                ExApplication.dependencies.tvApi(), ExApplication.component.sessionCache(), ExApplication.component.translator()
            ) as T
            q3.PlayerViewModel::class.java -> q3.PlayerViewModel(ExApplication.component.downloadToGoRepository()) as T
            else -> modelClass.getDeclaredConstructor().newInstance()
        }
    }

    /**
     * Returns the same factory instance on every call.
     */
    override fun invoke(): ViewModelProvider.Factory = factory
}

/** Collects the flow while the owner lives, handing each value to the block on the main thread. */
fun <T> observe(owner: LifecycleOwner, flow: Flow<T>, block: (T) -> Unit) {
    // lifecycleScope runs on the main thread and is cancelled when the owner is destroyed;
    // collection goes on while the owner is only stopped.
    owner.lifecycleScope.launch { flow.collect { block(it) } }
}
