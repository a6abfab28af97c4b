/*
 * Scans each metadata entry from the player for DASH event messages with the callback scheme and
 * passes their payload, decoded as UTF-8 text, to the adapter's onDashEvent. Entries of other
 * types or schemes are ignored.
 */
package tv.zenmetor.smartlib.player

import androidx.media3.common.Metadata
import androidx.media3.exoplayer.metadata.MetadataOutput
import androidx.media3.extractor.metadata.emsg.EventMessage

import tv.zenmetor.smartlib.engine.manager.LoggerManager
import tv.zenmetor.smartlib.engine.player.PlayerAdapterHandler

class Media3EventListener( val  adapter : PlayerAdapterHandler) : MetadataOutput {

    override fun onMetadata(metadata: Metadata) {
            LoggerManager.getInstance().printDebugLogs("BpkMedia3EventListener", "Event received")
            for (i in 0 until metadata.length()) {
                if (metadata.get(i) is EventMessage) {
                    val message = metadata.get(i) as EventMessage
                    // Each matching entry is forwarded on its own, so a batch holding two callback
                    // events makes two onDashEvent calls.
                    if ("urn:mpeg:dash:event:callback:2015" == message.schemeIdUri) { //EMSG content string
                        val messageData = message.messageData
                        val emsgPayload =
                            String(messageData, Charsets.UTF_8) //change the charset as required
                        adapter.onDashEvent(emsgPayload)
                    }
                }
            }
        }

    companion object
    }
