/*
 * Possible fingerprint outcomes: per-channel overlays, one default overlay, logging the user out,
 * or nothing.
 */
package app.norvator.tv.norvator.model.fingerprint

sealed class FingerprintResult {
    class ShowOverlay(val overlays: List<FingerprintOverlayModel>) : FingerprintResult() {

        /**
         * First overlay for the channel, or null.
         */
        fun getOverlay(channelId: String) = overlays.firstOrNull { it.channelId == channelId }
    }

    class ShowDefaultOverlay(val overlay: FingerprintOverlayModel) : FingerprintResult()
    object LogOutUser : FingerprintResult()
    object None : FingerprintResult()
}
