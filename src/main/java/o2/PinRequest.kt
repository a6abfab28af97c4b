package o2

/** A request for the parental PIN screen; the callback gets its result. */
class PinRequest(val action: PinAction, val callback: (PinResult) -> Unit)
