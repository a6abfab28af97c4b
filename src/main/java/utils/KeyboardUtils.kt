/*
 * Shows and hides the soft keyboard through the InputMethodManager looked up from the view's own
 * context.
 */
package utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {
    /** Opens the soft keyboard on the view. */
    fun showKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard only opens for a view that has input focus.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Closes the soft keyboard opened for the view's window. */
    fun hide(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The view's window token picks the window; a view not yet attached has none to pass.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
