/*
 * Thin wrappers over View and LayoutInflater calls, used instead of calling the framework APIs
 * directly.
 */
package util

import android.graphics.drawable.Drawable
import android.widget.TextView

object ViewUtils {
    /** Shows the icon above the text. */
    fun setIcon(textView: TextView, icon: Drawable) {
        // The null start, end and bottom slots clear any other compound drawables the view had.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null)
    }

    fun setOnApplyInsetsListener(view: android.view.View, listener: (android.view.View, android.view.WindowInsets) -> android.view.WindowInsets) {
        // Adapts the Kotlin function to the framework listener; whatever the function returns goes
        // back to the framework as the result insets.
        view.setOnApplyWindowInsetsListener { v, insets -> listener(v, insets) }
    }

    /** Inflates the layout into the parent; the result is the parent when attached, else the layout's root. */
    fun inflateLayout(parent: android.view.ViewGroup, layoutId: Int, attach: Boolean): android.view.View =
        android.view.LayoutInflater.from(parent.context).inflate(layoutId, parent, attach)

    /** Runs the action once the view is laid out (now if it is). */
    fun onLayoutReady(view: android.view.View, action: () -> Unit) {
        // Before the first layout, the action is posted to the view's message queue instead of
        // running at once.
        if (view.isLaidOut) action() else view.post { action() }
    }
}
