/*
 * Shows a pairing-code field and signs in once exactly four characters are entered. Each text
 * change clears the error on pinLayout and calls trySubmitCode, so typing the fourth character
 * submits the code at once. Pressing Enter also submits, but only when the length is right.
 * showError puts the incorrect-PIN message back on the same layout.
 */
package app.norvator.tv.norvator.login.login_types.norvator

import com.obteria.kplus.R.id as ViewIds
import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView

import com.google.android.material.textfield.TextInputLayout
import com.obteria.kplus.R

import utils.KeyboardUtils

import extensions.addTextChangedListener

import login.LoginBaseActivity

class DigitLoginActivity : LoginBaseActivity() {

    /**
     * Returns true only after handing the code to the presenter. For example, "123" gives false
     * and nothing is sent, while "1234" calls submitPin("1234").
     */
    private fun trySubmitCode(): Boolean {
        val pin = findViewById<EditText>(ViewIds.pairing_code_edit_text).text.toString()
        if (pin.length == MAX_CODE_LENGTH) {
            presenter.submitPin(pin)
            return true
        }
        return false
    }

    override fun getScreenTitle(): String {
        return stringProvider.getString("sg.ui.action.login.pairing")
    }

    override fun setupViews() {
        setupEditText(findViewById(ViewIds.pairing_code_edit_text))
        with(findViewById<EditText>(ViewIds.pairing_code_edit_text)) {
            hint = stringProvider.getString("sg.ui.action.login.pairing")
            requestFocus()
            KeyboardUtils.showKeyboard(this)
            addTextChangedListener(PinTextWatcher())
            setImeActionLabel(
                stringProvider.getString("sg.ui.action.ok"),
                KeyEvent.KEYCODE_ENTER
            )
            // The event is null when the soft keyboard sends an action without a key event, and
            // then nothing is submitted. Returning false for a short code leaves the key
            // unconsumed.
            setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return@OnEditorActionListener trySubmitCode()
                }
                false
            })
        }
        findViewById<TextView>(ViewIds.pairingDesc).text =
                stringProvider.getString("sg.ui.signin.mob.pairing.desc")
    }


    override fun showError() {
        findViewById<TextInputLayout>(ViewIds.pinLayout).error =
                stringProvider.getString("sg.ui.pin.status.incorrect")
        findViewById<TextInputLayout>(ViewIds.pinLayout).isErrorEnabled = true
    }

    private inner class PinTextWatcher : (String) -> Unit {
        override operator fun invoke(text: String) {
            // The error is cleared before the submit attempt, so an old incorrect-PIN message does
            // not stay shown while a new code is typed.
            findViewById<TextInputLayout>(ViewIds.pinLayout).error = null
            findViewById<TextInputLayout>(ViewIds.pinLayout).isErrorEnabled = false
            trySubmitCode()
        }
    }

    override fun getPageName(): String {
        return "digitlogin_page"
    }

    override fun getContentLayoutId(): Int {
        return R.layout.digit_login_activity
    }

    companion object {
        private const val MAX_CODE_LENGTH = 4
    }
}
