package o2

import pin.PinResult

/** A request for the parental PIN screen; the callback gets its result. */
class PinRequest(val action: PinAction, val callback: (PinResult) -> Unit)
