/*
 * Shows a PIN entry screen and hands the typed PIN back to the caller as an activity result,
 * without checking the PIN itself. onCreate builds the screen and shows a translated error when
 * the launching intent flags an earlier wrong PIN. It then wires the field listeners and the two
 * buttons, and focuses the field with the soft keyboard. Every submit path goes through submitPin,
 * which finishes with RESULT_OK and the PIN under "pin_result_extra" once at least four characters
 * are typed. Cancel finishes with RESULT_CANCELED and no data.
 */
package app.norvator.tv.norvator.stb

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import app.norvator.tv.norvator.ExApplication
import com.obteria.kplus.R.id as ViewIds
import app.norvator.tv.norvator.analytics.pages.AnalyticsPage
import base.BaseActivity
import app.norvator.tv.norvator.ds.common.CommonUtils
import data.DataProvider
import app.norvator.tv.norvator.navigation.router.AppRouter
import com.google.android.material.button.MaterialButton
import com.obteria.kplus.R
import javax.inject.Inject

class StbPinActivity : BaseActivity(), AnalyticsPage {

    @Inject
    lateinit var presenter: AppRouter

    private var dataProvider: DataProvider = ExApplication.dependencies

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.parental_control_pin_activity)
        ExApplication.component.inject(this)

        // The loader starts hidden, and showError hides it again whenever an error is shown.
        findViewById<ContentLoadingProgressBar>(ViewIds.progress_bar).visibility = View.GONE

        findViewById<TextView>(ViewIds.title).text = translator().translate("sg.ui.castmenu.pin.check")

        // This must run after setContentView, because showError looks up the error and progress
        // views.
        checkIncorrectPin()
        setupListeners()

        val pinInput = findViewById<EditText>(ViewIds.pin)
        focusAndShowKeyboard(pinInput)

        val okButton = findViewById<MaterialButton>(ViewIds.ok_button)
        okButton.setOnClickListener { submitPin() }

        val cancelButton = findViewById<MaterialButton>(ViewIds.cancel_button)
        cancelButton.setOnClickListener { cancelPin() }
    }

    /**
     * Focus is requested first so the input method attaches to this field. SHOW_IMPLICIT asks for
     * the keyboard without forcing it, so the system may decline.
     */
    private fun focusAndShowKeyboard(pinInput: EditText) {
        pinInput.requestFocus()

        val mgr = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        mgr.showSoftInput(pinInput, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun setupListeners() {
        val pinInput = findViewById<EditText>(ViewIds.pin)
        // A null key event is consumed without submitting, so IME actions that arrive without an
        // event do nothing here. With an event, only the ACTION_DOWN half submits, so one key
        // press doesn't submit twice for down and up.
        pinInput.setOnEditorActionListener { _, actionId, keyEvent ->
            if (keyEvent == null) return@setOnEditorActionListener true

            // Only the done action or a plain key event submits the pin
            if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_NULL) return@setOnEditorActionListener false

            if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                submitPin()
            }
            return@setOnEditorActionListener true
        }

        pinInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Every edit calls submitPin, so the screen completes by itself once the fourth
            // character is typed, without pressing OK; shorter text is ignored there.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = submitPin()
        })
    }

    private fun showError(error: String) {
        findViewById<TextView>(ViewIds.error).apply {
            text = error
            visibility = View.VISIBLE
        }
        findViewById<ContentLoadingProgressBar>(ViewIds.progress_bar).visibility = View.GONE
    }

    /**
     * The launcher sets the boolean extra "incorrect pin" to ask for the retry message. A missing
     * bundle or key reads as false, and no error is shown.
     */
    private fun checkIncorrectPin() {
        val extras = intent?.extras ?: return
        if (extras.getBoolean("incorrect pin")) {
            showError(translator().translate("sg.ui.pin.check.first_entry"))
        }
    }

    /**
     * The keyboard is hidden before finishing so it doesn't stay over the caller; the result
     * carries no intent.
     */
    private fun cancelPin() {
        val pinInput = findViewById<EditText>(ViewIds.pin)
        CommonUtils.hideKeyboard(pinInput)
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Example: "123" does nothing, while "1234" clears the field, returns RESULT_OK with "1234"
     * under "pin_result_extra" and finishes. The input is read before clearing. Clearing fires
     * onTextChanged again, which re-enters here with empty text and stops at the length check.
     */
    private fun submitPin() {
        val pinInput = findViewById<EditText>(ViewIds.pin)
        val input = pinInput.text.toString()
        if (input.length >= 4) {
            findViewById<EditText>(ViewIds.pin).setText("")

            val resultIntent = Intent()
            resultIntent.putExtra("pin_result_extra", input)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }

    override fun pageName(): String = "parentalpin_page"

    companion object
}
