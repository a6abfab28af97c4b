package internal.app.core.ui.live;

import androidx.lifecycle.ViewModel;

/** The live screen's view model (it holds nothing yet). */
public class LiveViewModel extends ViewModel {
}
