package internal.app.core.ui.vod;

import androidx.lifecycle.ViewModel;

/** The vod screen's view model (it holds nothing yet). */
public class VodViewModel extends ViewModel {
}
