package internal.app.core.ui.home;

import androidx.lifecycle.ViewModel;

/** The home screen's view model (it holds nothing yet). */
public class HomeViewModel extends ViewModel {
}
