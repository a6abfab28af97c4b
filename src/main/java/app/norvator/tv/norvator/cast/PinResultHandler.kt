package app.norvator.tv.norvator.cast

import app.norvator.tv.norvator.ds.models.listeners.RequestActions
import o2.PinResult

/**
 * Only a successful verification continues the request; any other result cancels it.
 */
internal class PinResultHandler(private val actions: RequestActions): (PinResult) -> Unit {
    override fun invoke(result: PinResult) {
        when(result) {
            PinResult.SUCCESSFUL_VERIFICATION -> actions.doAfterSuccess()
            else -> actions.doAfterCancel()
        }
    }
}
