/*
 * Runs the PIN check on the IO dispatcher and reports back on the main thread through the view.
 * attach must come first, since view and dataProvider are lateinit and any other call before it
 * fails.
 */
package app.norvator.tv.norvator.pick_mix

import android.os.Bundle
import app.norvator.tv.norvator.ExApplication
import data.DataProvider
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Checks the PIN with the TV API (the parental PIN of the account): a right one verifies, a wrong
 * one or a locked entry is an error on the screen. The extra "incorrect pin" shows the first-entry
 * error at once.
 */
class PickMixPinPresenterImpl : PickMixPinPresenter {
    private lateinit var view: PickMixPinView
    private lateinit var dataProvider: DataProvider
    /**
     * SupervisorJob keeps one failed check from cancelling the scope for later checks.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun attach(view: PickMixPinView, dataProvider: DataProvider) {
        this.view = view
        this.dataProvider = dataProvider
    }

    override fun handleExtras(extras: Bundle?) {
        view.populateLabels()
        // Null extras or a missing flag show no error.
        if (extras?.getBoolean("incorrect pin") == true) view.showFirstEntryError()
    }

    override fun checkPin(pin: String) {
        scope.launch {
            try {
                withContext(Dispatchers.IO) { dataProvider.tvApi().verifyParentalPin(pin) }
                // Reached only when verifyParentalPin returns without throwing.
                view.onPinVerified()
            } catch (e: HttpException) {
                // HTTP 429 (Too Many Requests) shows one message; any other HTTP status shows the
                // other.
                val key = if (e.code() == 429) "sg.ui.error.parental.incorrect_parental_pin" else "sg.ui.pin.status.incorrect"
                view.showError(ExApplication.component.translator().translate(key))
            } catch (e: IOException) {
                // Network failures that produced no HTTP response land here.
                view.showError(ExApplication.component.translator().translate("sg.ui.error.network"))
            }
        }
    }
}
