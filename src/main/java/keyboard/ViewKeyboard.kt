package keyboard

import android.view.View
import utils.KeyboardUtils

/** Closes the soft keyboard opened for this view's window. */
fun View.hideSoftKeyboard() = KeyboardUtils.hide(this)
