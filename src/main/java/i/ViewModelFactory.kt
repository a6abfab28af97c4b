package i

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.norvator.tv.norvator.ExApplication

/** Creates the app's view models with what they need from the app's graph. */
object ViewModelFactory : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
            q3.PlayerViewModel::class.java -> q3.PlayerViewModel(ExApplication.component.downloadToGoRepository()) as T
            else -> throw IllegalArgumentException("Unknown view model $modelClass")
        }
    }
}
