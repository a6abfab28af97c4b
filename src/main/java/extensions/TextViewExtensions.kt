/*
 * TextView helpers: a change listener that gets only the final text, and showing text or hiding
 * the view.
 */
package extensions

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

/** Hands the field's new text to the listener after each change. */
fun TextView.addTextChangedListener(listener: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) = listener(s.toString())
    })
}

/** Shows the text, or hides the view when there is none. */
fun TextView.setTextOrHide(text: CharSequence?) {
    this.text = text
    // Blank text such as " " also hides the view, and GONE frees the view's space in the layout.
    visibility = if (text.isNullOrBlank()) android.view.View.GONE else android.view.View.VISIBLE
}
