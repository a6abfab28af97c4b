package i

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/** The view-model store of an activity, for a lazily created view model. */
class ActivityStoreProducer(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
