/*
 * Each value is a function that takes a receiver and only sends its request when called, and it
 * sends again on every call. The fixed requests differ only in their PlayerCommand. forSoid builds
 * its request by hand: a QueryNode registers the continuation, and the buffer holds the node's
 * operation id followed by the SOID.
 */
package app.pelvotia

import app.ipc.AlignedBuffer
import app.ipc.QueryNode
import app.ipc.ServiceException
import app.ipc.ServiceStateException
import app.ipc.ViaccessOrcaService
import tasks.Continuation

/**
 * The CAS queries of the set-top box: each sends its request over the platform bus and hands the
 * finished operation's result to the given receiver. A bus that is down fails the call.
 */
object CasRequests {
    /**
     * Wraps the receiver in a Continuation inside a TaggedPayload with tag 0 and hands that to the
     * command.
     */
    private fun request(command: PlayerCommand): ((Any?) -> Unit) -> Unit = { receiver ->
        command.invoke(TaggedPayload(0, Continuation { receiver(it) }))
    }

    /**
     * Nothing is sent until this function is called with a receiver.
     */
    val CHIP_ID = request(PlayerCommand.binderActionC)
    val SOIDS = request(PlayerCommand.binderActionB)
    val TERMINAL_ACTIVATION_STATE = request(PlayerCommand.binderActionD)
    val TERMINAL_NETWORK_STATE = request(PlayerCommand.binderActionA)
    val UNIQUE_ADDRESS = request(PlayerCommand.binderActionE)
    val VERSION_INFO = request(PlayerCommand.binderActionF)

    /**
     * A query about one SOID: kind 1 its class subscriptions (a class list), kind 2 its label (a
     * text result).
     */
    fun forSoid(soid: String, kind: Int): ((Any?) -> Unit) -> Unit = { receiver ->
        val service = ViaccessOrcaService.getInstance()
        val node = QueryNode(service, service.address, TaggedPayload(0, Continuation { receiver(it) }),
            if (kind == 1) 7 else 6)
        val buffer = AlignedBuffer()
        buffer.writeInt(node.info.operationId)
        buffer.writeString(soid)
        try {
            // kind 1 and every other kind use different send codes.
            service.send(buffer, "ITeiViaccessOrcaService", if (kind == 1) 7 else 5)
        } catch (e: ServiceException) {
            // Only code 603 becomes a ServiceStateException; any other ServiceException code
            // returns normally.
            if (e.code == 603) throw ServiceStateException(e.message)
        }
    }
}
