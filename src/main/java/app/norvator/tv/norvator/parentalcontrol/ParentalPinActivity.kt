/*
 * Runs a parental-control PIN screen that either verifies the PIN or walks through changing it,
 * depending on the PinAction passed in the "state" extra. onCreate may finish at once through
 * verifyIfNeeded, then binds views, subscribes to the view model's flows and wires the buttons and
 * the text field. Entered text goes through onPinEntered to the view model. Its PinState flow then
 * drives the prompt text and finishing. The caller always gets RESULT_OK, with a PinResult stored
 * under "action" on success or under "state" on cancel.
 */
package app.norvator.tv.norvator.parentalcontrol

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.obteria.kplus.R
import utils.KeyboardUtils
import d5.asContext
import app.norvator.tv.norvator.analytics.pages.AnalyticsPage
import i.ActivityStoreProducer
import i.ViewModelFactory
import i.observe
import kotlinx.coroutines.launch
import base.BaseActivity
import n2.ParentalPinViewModel
import o2.PinAction
import pin.PinResult
import o2.PinState

class ParentalPinActivity : BaseActivity(), AnalyticsPage {
    /**
     * Created lazily on first access through ViewModelFactory, so it must not be touched before
     * the activity is attached.
     */
    private val parentalPinViewModel: ParentalPinViewModel by ViewModelLazy(
        ParentalPinViewModel::class,
        ActivityStoreProducer(this),
        ViewModelFactory,
    )

    private lateinit var pinEditText: EditText
    private lateinit var cancelButton: MaterialButton
    private lateinit var continueButton: MaterialButton
    private lateinit var tooManyView: LinearLayout
    private lateinit var timeCounter: TextView
    private lateinit var tooManyText: TextView
    private lateinit var backButton: MaterialButton
    private lateinit var errorTextView: TextView
    private lateinit var messageTextView: TextView
    private lateinit var header: TextView
    private lateinit var progressBar: ContentLoadingProgressBar

    /**
     * With extras present, only an "orientation" value (which must be a Number, since the cast
     * throws otherwise) changes requestedOrientation, and the base behaviour is skipped even when
     * that key is absent. With no extras at all, the base class decides.
     */
    override fun applyOrientationFromExtras() {
        val extras = intent.extras
        if (extras != null) {
            val orientation = extras.get("orientation")
            if (orientation != null) {
                requestedOrientation = (orientation as Number).toInt()
            }
        } else {
            super.applyOrientationFromExtras()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.parental_control_pin_activity)

        val extras = intent.extras
        // A missing extra, or a value that is not a PinAction, falls back to VERIFY.
        val actionState = extras?.getSerializable("state") as? PinAction
            ?: PinAction.VERIFY

        // getBoolean on null extras yields null, which is not true, so the check runs unless the
        // flag is explicitly true. It runs in a coroutine, so the rest of onCreate still executes
        // and the activity may finish afterwards.
        if (intent.extras?.getBoolean("withoutAnyConditions") != true) {
            verifyIfNeeded(actionState)
        }

        bindViews()
        observeViewModel()
        bindButtons()

        // The state is set and refreshed only when the view model reports a pending action.
        if (parentalPinViewModel.hasPendingAction()) {
            startAction(actionState)
        }
    }

    // Finishes with a successful verification when no PIN entry is needed.
    private fun verifyIfNeeded(actionState: PinAction) {
        lifecycleScope.launch {
            // A VERIFY request that is already verified finishes immediately. Any action,
            // including CHANGE, finishes as a successful verification when no PIN is required.
            if (actionState == PinAction.VERIFY && parentalPinViewModel.isVerified()) {
                finishWithResult(PinResult.SUCCESSFUL_VERIFICATION)
                return@launch
            }
            if (!parentalPinViewModel.isPinRequired()) {
                finishWithResult(PinResult.SUCCESSFUL_VERIFICATION)
            }
        }
    }

    private fun startAction(action: PinAction) {
        // Actions other than VERIFY and CHANGE leave the PIN state untouched but still trigger the
        // refresh.
        when (action) {
            PinAction.VERIFY -> requestVerifyPin()
            PinAction.CHANGE -> requestChangePin()
            else -> Unit
        }
        parentalPinViewModel.refresh()
    }

    private fun bindViews() {
        pinEditText = findViewById(R.id.pin)
        cancelButton = findViewById(R.id.cancelBtn)
        continueButton = findViewById(R.id.continueBtn)
        tooManyView = findViewById(R.id.too_many)
        timeCounter = findViewById(R.id.time_counter)
        tooManyText = findViewById(R.id.too_many_text)
        backButton = findViewById(R.id.backBt)
        errorTextView = findViewById(R.id.error)
        messageTextView = findViewById(R.id.message)
        header = findViewById(R.id.header)
        progressBar = findViewById(R.id.progress_bar)
        // This must follow the lookups, because it writes to the views just bound.
        applyStrings()
    }

    private fun observeViewModel() {
        observe(this, parentalPinViewModel.errorMessageFlow()) { errorMassage ->
            errorTextView.text = errorMassage
            errorTextView.visibility = android.view.View.VISIBLE
        }

        val counterFlow = parentalPinViewModel.timeCounterFlow()
        // Collected only while resumed. A count of 0 or less hides the lockout panel and raises
        // the keyboard; any positive count, for example 30, shows the panel and notifies the view
        // model again on every emission.
        lifecycleScope.launchWhenResumed {
            counterFlow.collect { count ->
                if (count <= 0) {
                    tooManyView.visibility = android.view.View.GONE
                    showKeyboard()
                } else {
                    showTooMany()
                }
            }
        }

        lifecycleScope.launch {
            // A separate collector on a fresh flow keeps the countdown label updated even while
            // the activity is not resumed.
            parentalPinViewModel.timeCounterFlow().collect { seconds ->
                setTimeCounterText(parentalPinViewModel.formatCounter(seconds))
            }
        }

        // Each new state first hides any earlier error, then updates the prompt, and may finish
        // the screen.
        observe(this, parentalPinViewModel.pinStateFlow()) { state ->
            errorTextView.visibility = android.view.View.GONE
            updateMessageForState(state)
            handleResultState(state)
        }

        observe(this, parentalPinViewModel.progressVisibleFlow()) { visible ->
            setProgressVisible(visible)
        }

        val messageEvents = parentalPinViewModel.messageEventFlow()
        // Messages are forwarded only while resumed, and the activity serves as the context.
        lifecycleScope.launchWhenResumed {
            messageEvents.collect { event ->
                parentalPinViewModel.messageSender().sendMessage(
                    this@ParentalPinActivity.asContext(),
                    event.statusCode,
                    event.message,
                )
            }
        }
    }

    private fun handleResultState(state: PinState) {
        when (state) {
            PinState.VERIFY_SUCCESSFUL -> finishWithResult(PinResult.SUCCESSFUL_VERIFICATION)
            PinState.CHANGE_SUCCESSFUL -> finishWithResult(PinResult.SUCCESSFUL_CHANGE)
            else -> Unit
        }
    }

    private fun updateMessageForState(state: PinState) {
        // CHANGE prompts for the current PIN before NEW and CONFIRM; states not listed leave the
        // prompt blank.
        val text = when (state) {
            PinState.CHANGE -> strings.translate("sg.ui.parentalcontrol.pin.current")
            PinState.CONFIRM -> strings.translate("sg.ui.parentalcontrol.pin.new.confirm")
            PinState.NEW -> strings.translate("sg.ui.parentalcontrol.pin.new")
            PinState.VERIFY -> strings.translate("sg.ui.parentalcontrol.osd.description")
            else -> ""
        }
        messageTextView.text = text
    }

    private fun applyStrings() {
        pinEditText.hint = strings.translate("PIN")
        // Labels the keyboard's action key, passing the continue button id as the action id.
        pinEditText.setImeActionLabel(
            strings.translate("sg.ui.action.continue"),
            R.id.continueBtn,
        )
        cancelButton.text = strings.translate("sg.ui.action.cancel")
        continueButton.text = strings.translate("sg.ui.action.confirm")
        tooManyText.text = strings.translate("sg.ui.error.parental.incorrect_parental_pin")
        backButton.text = strings.translate("sg.ui.account.error.btn.back")
        header.text = strings.translate("sg.ui.account.parentalcontrol")
    }

    private fun showKeyboard() {
        pinEditText.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(pinEditText, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun setProgressVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so the bar takes no layout space when hidden.
        progressBar.visibility = if (visible) android.view.View.VISIBLE else android.view.View.GONE
    }

    private fun showTooMany() {
        hideKeyboard()
        tooManyView.visibility = android.view.View.VISIBLE
        parentalPinViewModel.onTooManyAttempts()
    }

    private fun setTimeCounterText(time: String) {
        timeCounter.text = time
    }

    private fun bindButtons() {
        continueButton.setOnClickListener { onPinEntered(enteredPin) }
        cancelButton.setOnClickListener { cancelAndFinish() }
        backButton.setOnClickListener { cancelAndFinish() }
        bindPinInput()
    }

    private fun bindPinInput() {
        pinEditText.setOnEditorActionListener { _, actionId, event ->
            if (event == null || parentalPinViewModel.isBusy()) {
                return@setOnEditorActionListener false
            }
            when (actionId) {
                EditorInfo.IME_NULL, EditorInfo.IME_ACTION_DONE -> {
                    // Only key-down submits, so a down/up pair sends the PIN once, while returning
                    // true consumes both events.
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        onPinEntered(enteredPin)
                    }
                }
                else -> return@setOnEditorActionListener false
            }
            true
        }
        pinEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val value = s.toString()
                // Submits automatically at four characters: typing "123" only hides the error, and
                // the fourth digit submits "1234". Shorter text, including the clear after a
                // submit, hides the error.
                if (value.length >= 4) {
                    onPinEntered(value)
                } else {
                    errorTextView.visibility = android.view.View.GONE
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    private fun onPinEntered(pin: String) {
        // The view model decides whether the PIN is accepted. On acceptance the field is cleared,
        // which re-enters onTextChanged with empty text.
        if (parentalPinViewModel.acceptPin(pin)) {
            parentalPinViewModel.submitPin(pin)
            pinEditText.text = Editable.Factory.getInstance().newEditable("")
        }
    }

    private fun requestChangePin() {
        parentalPinViewModel.setPinState(PinState.CHANGE)
    }

    private fun requestVerifyPin() {
        parentalPinViewModel.setPinState(PinState.VERIFY)
    }

    /**
     * Read fresh from the field on each access.
     */
    private val enteredPin: String
        get() = pinEditText.text.toString()

    private fun cancelAndFinish() {
        hideKeyboard()
        val intent = Intent()
        // The outcome rides in the extra, because the result code is RESULT_OK here as well.
        intent.putExtra("state", PinResult.UNSUCCESSFUL)
        setResult(android.app.Activity.RESULT_OK, intent)
        finish()
    }

    private fun finishWithResult(result: PinResult) {
        val intent = Intent()
        // Success results use the "action" key, not the "state" key used on cancel.
        intent.putExtra("action", result)
        setResult(android.app.Activity.RESULT_OK, intent)
        finish()
    }

    private fun hideKeyboard() {
        KeyboardUtils.hide(pinEditText)
    }

    /**
     * Identifies this screen to analytics as the parental PIN page.
     */
    override fun pageName(): String = "parentalpin_page"
}
