/*
 * Passes the PIN outcome to a PinResultHandler built around this object, so implementers supply
 * only the two follow-up steps.
 */
package app.norvator.tv.norvator.ds.models.listeners

import app.norvator.tv.norvator.cast.PinResultHandler
import pin.PinResult

/** A request waiting on the parental PIN: the PIN's result, then going on or giving up. */
interface RequestActions {
    /** Only a successful verification goes on with the request. */
    fun onPinEntered(result: PinResult) = PinResultHandler(this).invoke(result)
    fun doAfterSuccess()
    fun doAfterCancel()
}
