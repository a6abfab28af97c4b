/*
 * Turns the difference from a previous object into a Bundle, or returns null.
 */
package app.norvator.tv.norvator.model.utils

import android.os.Bundle

interface Diffable {
    fun diffToBundle(previous: Any): Bundle?
}
