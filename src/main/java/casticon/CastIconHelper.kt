/*
 * The helper keeps only one listener, and a second setListener replaces it; update does nothing
 * until a listener is set.
 */
package casticon

import castsession.CastState

/** Picks the cast icon's glyph for the cast state and hands it to the listener (null: the default icon). */
class CastIconHelper {
    private var listener: ((String?) -> Unit)? = null

    fun setListener(listener: (String?) -> Unit) {
        this.listener = listener
    }

    fun update(state: CastState) {
        // Unavailable and available both hand null to the listener.
        listener?.invoke(
            when (state) {
                CastState.STATE_CASTING -> "e912"
                CastState.STATE_CONNECTING -> "e913"
                else -> null
            }
        )
    }
}
