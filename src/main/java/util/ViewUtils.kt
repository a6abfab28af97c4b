package util

import android.graphics.drawable.Drawable
import android.widget.TextView

object ViewUtils {
    /** Shows the icon above the text. */
    fun setIcon(textView: TextView, icon: Drawable) {
        textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null)
    }

    fun setOnApplyInsetsListener(view: android.view.View, listener: (android.view.View, android.view.WindowInsets) -> android.view.WindowInsets) {
        view.setOnApplyWindowInsetsListener { v, insets -> listener(v, insets) }
    }
}
