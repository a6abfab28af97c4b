/*
 * Collects a PIN and reports to the calling screen whether it was accepted, using the activity
 * result. onCreate attaches the presenter to this view and the data provider, then hands it the
 * intent extras. Typing or the keyboard action calls submitPin, which sends any PIN of four or
 * more characters to the presenter. The presenter answers through onPinVerified, showError or
 * showFirstEntryError. The first of these closes the screen with RESULT_OK, and the other two show
 * an error and hide the progress bar.
 */
package app.norvator.tv.norvator.pick_mix

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.core.widget.ContentLoadingProgressBar

import analytics.AnalyticsHost
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.common.CommonUtils
import data.DataProvider
import base.BaseActivity
import com.obteria.kplus.R.id as ViewIds
import app.norvator.tv.norvator.navigation.router.AppRouter

import com.google.android.material.button.MaterialButton
import com.obteria.kplus.R

class PickMixPinActivity : BaseActivity(), PickMixPinView, AnalyticsHost {

    private val presenter: PickMixPinPresenter = PickMixPinPresenterImpl()

    private var dataProvider: DataProvider = ExApplication.dependencies

    lateinit var navigator: AppRouter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())

        // Injection must run before anything reads navigator, because reading an unset lateinit
        // property throws.
        ExApplication.component.inject(this)
        setupToolbar(translator().translate("sg.ui.pickandmix.title"))

        // attach must come before handleExtras so the presenter already holds this view and the
        // data provider when it reads the extras.
        presenter.attach(this, dataProvider)
        presenter.handleExtras(intent.extras)

        setupListeners()
    }

    override fun getLayoutId(): Int {
        return R.layout.pick_mix_pin_activity
    }
    
    override fun getScreenName(): String {
        return "pick_mix_pin_page"
    }

    /**
     * Leaving through the toolbar's home button sets no result, so the caller gets the Android
     * default, RESULT_CANCELED.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun populateLabels() {
        // The validity message is filled in with the current time, formatted when the labels are
        // populated.
        binding.findViewById<TextView>(ViewIds.message2).text = translator().translate(
            "sg.ui.pickandmix.valid_from", CommonUtils.formatTimestamp(System.currentTimeMillis(), true))
        findViewById<MaterialButton>(ViewIds.continueBtn).setOnClickListener { submitPin() }
        findViewById<MaterialButton>(ViewIds.cancelBtn).setOnClickListener { cancelPin() }

        val editText = binding.findViewById<EditText>(ViewIds.pin)
        editText.hint = translator().translate("PIN")
        editText.setImeActionLabel(translator().translate("sg.ui.action.continue"), R.id.continueBtn)

        findViewById<MaterialButton>(ViewIds.cancelBtn).text = translator().translate("sg.ui.action.cancel")
        findViewById<MaterialButton>(ViewIds.continueBtn).text = translator().translate("sg.ui.action.watch.continue")
    }

    private fun setupListeners() {
        // Only actions that carry a KeyEvent are handled. DONE or IME_NULL submit on ACTION_DOWN,
        // and both the down and up events are consumed so nothing else reacts to them.
        binding.findViewById<EditText>(ViewIds.pin).setOnEditorActionListener { _, actionId, event ->
            if (event == null) return@setOnEditorActionListener false
            if (
                actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_NULL
            ) {
                when (event.action) {
                    KeyEvent.ACTION_DOWN -> submitPin()
                }
                return@setOnEditorActionListener true
            }
            false
        }

        binding.findViewById<EditText>(ViewIds.pin).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Every edit tries to submit, so typing a fourth digit sends the PIN without pressing
            // continue. The field is cleared on submit, which fires this again with length 0, and
            // that call does nothing.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                submitPin()
            }
        })
    }

    private fun showErrorMessage(message: String) {
        with(binding.findViewById<TextView>(ViewIds.error)) {
            text = message
            visibility = View.VISIBLE
        }
        // Hides the spinner that submitPin showed, so a failed check leaves no loader running.
        binding.findViewById<ContentLoadingProgressBar>(ViewIds.progress_bar).visibility = View.GONE
    }

    // presenter callbacks
    override fun onPinVerified() {
        binding.findViewById<ContentLoadingProgressBar>(ViewIds.progress_bar).visibility = View.GONE
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showError(message: String) {
        showErrorMessage(message)
    }

    override fun showFirstEntryError() {
        showErrorMessage(translator().translate("sg.ui.pin.check.first_entry"))
    }

    // private stuff

    private fun submitPin() {
        binding.findViewById<EditText>(ViewIds.pin).apply {
            val pin = text.toString()
            // For example, "123" is ignored, while "1234" clears the field, shows the progress bar
            // and calls checkPin("1234"). The PIN is copied before clearing, so the presenter
            // still gets the typed value.
            if (pin.length >= 4) {
                text = Editable.Factory.getInstance().newEditable("")
                binding.findViewById<ContentLoadingProgressBar>(ViewIds.progress_bar).visibility = View.VISIBLE
                presenter.checkPin(pin)
            }
        }
    }

    private fun cancelPin() {
        // The keyboard is hidden while the pin field is still attached, before finish tears down
        // the window.
        hideKeyboard();
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private fun hideKeyboard() {
        CommonUtils.hideKeyboard(binding.findViewById(ViewIds.pin))
    }
    
    // Root view in which the layout's views are looked up
    private val binding: View
        get() = window.decorView

    companion object
}
