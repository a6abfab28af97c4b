package viewmodel

import androidx.lifecycle.ViewModel

/** The view model of a navigation screen, shared by the fragments it hosts. */
class ActivityViewModel : ViewModel()
