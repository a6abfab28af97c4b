package tv.zenmetor.smartlib.player

import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.MetadataOutput
import com.google.android.exoplayer2.metadata.emsg.EventMessage

import tv.zenmetor.smartlib.engine.manager.LoggerManager
import tv.zenmetor.smartlib.engine.player.PlayerAdapterHandler

/**
 *
 * ExoPlayer Event listener used by ExoPLayer object
 *
 * The event listener will parse DASH signaling
 *
 */
class ExoPlayerEventListener(private val adapter: PlayerAdapterHandler) : MetadataOutput {

    companion object {
        private const val TAG = "BpkExoPlayerEventListener"
    }

    /**
     * Override method from MetadataOutput
     * method is called by player when metadata signaling is present in DASH
     */
    override fun onMetadata(metadata: Metadata) {
        LoggerManager.getInstance().printDebugLogs(TAG, "Event received")
        // One metadata batch can carry several entries, so each matching entry produces its own
        // onDashEvent call.
        for (i in 0 until metadata.length()) {
            if (metadata[i] is EventMessage) {
                val eventMessage = metadata[i] as EventMessage
                // Only callback events are forwarded; other EMSG schemes in the same metadata are
                // ignored, and non-EventMessage entries are skipped by the type check above.
                if (eventMessage.schemeIdUri == "urn:mpeg:dash:event:callback:2015") {
                    // Payload bytes are decoded with the platform default charset, so a non-UTF-8
                    // payload may be mangled.
                    val rawMessage = String(eventMessage.messageData)
                    adapter.onDashEvent(rawMessage)
                }
            }
        }
    }

}
