/*
 * Signs in with a login and a password, and offers web links for creating an account and
 * recovering a password when those URLs are configured. A text change in either field clears the
 * error on passwordLayout. Enter in the password field clicks the login button, whose handler
 * reads both fields and passes them to presenter.login. The click handlers live in the companion
 * object and reach the activity through the instance they are given. showError sets a single
 * wrong-username-or-password message on the password layout.
 */
package app.norvator.tv.norvator.login.login_types.norvator

import com.obteria.kplus.R.id as ViewIds

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText

import app.norvator.tv.norvator.webpage.WebPageActivity

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.obteria.kplus.R

import utils.KeyboardUtils

import extensions.addTextChangedListener

import login.LoginBaseActivity

class PassLoginActivity : LoginBaseActivity() {

    private fun openWebPage(url: String) {
        WebPageActivity.launch(this, url)
    }

    /**
     * Both watchers share this, so editing either field removes an error that is shown.
     */
    private fun clearError() {
        findViewById<TextInputLayout>(ViewIds.passwordLayout).error = null
        findViewById<TextInputLayout>(ViewIds.passwordLayout).isErrorEnabled = false
    }

    override fun getScreenTitle(): String {
        return stringProvider.getString("sg.ui.action.login.loginpass")
    }

    /**
     * Each link button is made visible and wired only when its URL is non-empty. This method does
     * not hide a button whose URL is empty, so that button's visibility comes from the layout.
     * Labels and hints are set in every case.
     */
    override fun setupViews() {
        if (urlConfig.getCreateAccountUrl().isNotEmpty()) {
            findViewById<MaterialButton>(ViewIds.create_account_button).setVisibility(View.VISIBLE)
            findViewById<MaterialButton>(ViewIds.create_account_button).setOnClickListener { v -> onCreateAccountClick(this, v) }
        }

        if (urlConfig.getForgotPasswordUrl().isNotEmpty()) {
            findViewById<MaterialButton>(ViewIds.forgotten_password_button).setVisibility(View.VISIBLE)
            findViewById<MaterialButton>(ViewIds.forgotten_password_button)
                .setOnClickListener { v -> onForgotPasswordClick(this, v) }
        }

        setupEditText(findViewById(ViewIds.login_edit_text))
        with(findViewById<EditText>(ViewIds.login_edit_text)) {
            requestFocus()
            KeyboardUtils.showKeyboard(this)
            addTextChangedListener(LoginTextWatcher())
        }

        findViewById<EditText>(ViewIds.passwordEditText).addTextChangedListener(PasswordTextWatcher())

        with(findViewById<EditText>(ViewIds.passwordEditText)) {
            setImeActionLabel(
                stringProvider.getString("sg.ui.action.ok"),
                KeyEvent.KEYCODE_ENTER
            )
            // Enter goes through callOnClick, so the keyboard and the button share one code path,
            // onLoginClick. The key is consumed only on ACTION_DOWN of Enter. A null event, sent
            // for an action with no key, falls through with false.
            setOnEditorActionListener { v, _, event ->

                return@setOnEditorActionListener if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                    this@PassLoginActivity.findViewById<MaterialButton>(ViewIds.loginButton).callOnClick()
                    true
                } else {
                    false
                }
            }
        }
        findViewById<MaterialButton>(ViewIds.loginButton).setOnClickListener { v -> onLoginClick(this, v) }

        findViewById<MaterialButton>(ViewIds.create_account_button)
            .setText(stringProvider.getString("sg.ui.signin.register.button"))

        findViewById<EditText>(ViewIds.passwordEditText).hint =
                stringProvider.getString("sg.ui.password.label")
        findViewById<MaterialButton>(ViewIds.loginButton).text =
                stringProvider.getString("sg.ui.action.login")
        findViewById<EditText>(ViewIds.login_edit_text).hint =
                stringProvider.getString("sg.ui.action.login")
        findViewById<MaterialButton>(ViewIds.forgotten_password_button)
            .setText(stringProvider.getString("sg.ui.signin.password.forgot.short"))
    }

    /**
     * setupViews runs after super.onCreate, so it sees whatever views and fields the base class
     * prepares there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupViews()
    }

    override fun showError() {
        findViewById<TextInputLayout>(ViewIds.passwordLayout).error =
                stringProvider.getString("sg.ui.signin.wrong_username_password")
        findViewById<TextInputLayout>(ViewIds.passwordLayout).isErrorEnabled = true
    }

    private inner class LoginTextWatcher : (String) -> Unit {
        override operator fun invoke(text: String) {
            clearError()
        }
    }

    private inner class PasswordTextWatcher : (String) -> Unit {
        override operator fun invoke(text: String) {
            clearError()
        }
    }

    override fun getPageName(): String {
        return "passlogin_page"
    }

    override fun getContentLayoutId(): Int {
        return R.layout.pass_login_activity
    }

    companion object {
        /**
         * Values are sent as typed, with no length or emptiness check here, so an empty login or
         * password reaches the presenter unchanged.
         */
        private fun onLoginClick(activity: PassLoginActivity, view: View) {
            with(activity) {
                presenter.login(
                    findViewById<EditText>(ViewIds.login_edit_text).text.toString(),
                    findViewById<EditText>(ViewIds.passwordEditText).text.toString()
                )
            }
        }

        /**
         * The URL is read again at click time, not captured when setupViews ran.
         */
        private fun onCreateAccountClick(activity: PassLoginActivity, v: View) {
            activity.openWebPage(activity.urlConfig.getCreateAccountUrl())
        }

        private fun onForgotPasswordClick(activity: PassLoginActivity, v: View) {
            activity.openWebPage(activity.urlConfig.getForgotPasswordUrl())
        }
    }
}
