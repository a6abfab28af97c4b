package o2

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

/**
 * Opens the parental PIN screen for a [PinRequest] and reads its result: a success under "action", a
 * cancel under "state"; anything else is unsuccessful. The request's callback gets the result too.
 */
class PinContract : ActivityResultContract<PinRequest, PinResult>() {
    private var callback: ((PinResult) -> Unit)? = null

    override fun createIntent(context: Context, input: PinRequest): Intent {
        callback = input.callback
        return Intent().setClassName(context, "app.norvator.tv.norvator.parentalcontrol.ParentalPinActivity")
            .putExtra("state", input.action)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): PinResult {
        val extras = if (resultCode == Activity.RESULT_OK) intent?.extras else null
        val result = (extras?.getSerializable("action") ?: extras?.getSerializable("state")) as? PinResult
            ?: PinResult.UNSUCCESSFUL
        callback?.invoke(result)
        callback = null
        return result
    }
}
