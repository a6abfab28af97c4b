/*
 * Runs the first step of SMS sign-in, where the user gives a phone number that is handed to a
 * LoginPresenter. The presenter is built in onCreate from injected dependencies and a local
 * ActivityActions, which it can use to show an error dialog or swap the content for a progress
 * bar. A raw number that is exactly nine digits hides the input field; otherwise the field gets a
 * prefix and, once per activity state, a system phone-number hint picker is offered. An encrypted
 * number moves the flow to SmsLoginCodeActivity, and an OK result from that screen or from SSO
 * login is passed back to this activity's caller before it finishes.
 */
package app.norvator.tv.norvator.login.login_types.sms.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.login.login_types.sso.SSOLoginActivity
import app.norvator.tv.norvator.tvapi.view.PrefixEditText
import analytics.AppsFlyerManager
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.obteria.kplus.R
import utils.ContextUtils
import analytics.AnalyticsTracker
import common.AuthFactory
import common.DialogHelper
import data.DataProvider
import actions.ActivityActions
import presenters.LoginPresenter
import javax.inject.Inject

class SmsLoginMsisdnActivity : BaseSmsLoginActivity() {

    companion object {
        private const val RESOLVE_HINT = 11
        private const val PHONE_NUMBER_LENGTH = 9
        private const val LOGIN_ACTIVITY_REQUEST_CODE = 3
    }

    /**
     * matches() needs the whole string to be exactly nine digits, so "123456789" passes while
     * "12345678" or "+123456789" fall through to manual entry.
     */
    private val msisdnRegex = "\\d{$PHONE_NUMBER_LENGTH}".toRegex()

    private lateinit var activityActions: ActivityActions

    private var isSendCodeEnabled = false
    private var isMsisdnAvailable = false

    @Inject lateinit var appsFlyerManager: AppsFlyerManager
    @Inject lateinit var dp: DataProvider

    override fun getPageName() = "smsloginmsisdn_page"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ExApplication.component.inject(this)
        val view = layoutInflater.inflate(R.layout.sms_login_msisdn_activity_layout, null, false)
        setContentWithTitle(strings.text("sg.ui.action.signin"), view)
        restoreState(savedInstanceState)
        // Must run before the presenter is built, because the lateinit activityActions is passed
        // to its constructor and would throw if still unset.
        initActivityActions()
        mLoginPresenter = LoginPresenter(dp, booleans, getLoginNavigator(), this, activityActions, appsFlyerManager)
        mLoginPresenter.start()
        setupViews()
    }

    private fun initActivityActions() {
        activityActions = object : ActivityActions(this) {
            override fun showErrorDialog() {
                authManager.trackErrorShown()
                errorAlertDialog = AlertDialog.Builder(this@SmsLoginMsisdnActivity)
                        .setTitle(strings.text("sg.ui.signin.sms.phone.error"))
                        .setMessage(strings.text("sg.ui.signin.sms.phone.error"))
                        .setPositiveButton(strings.text("sg.ui.action.ok")) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .setCancelable(true)
                        .create()
                DialogHelper.showDialog(this@SmsLoginMsisdnActivity, errorAlertDialog)
            }

            override fun showProgress(shouldShow: Boolean) {

                // The progress bar and the content area always get opposite visibility, so only
                // one of them is shown.
                findViewById<ContentLoadingProgressBar>(R.id.progress_bar).setVisibility(if (shouldShow) View.VISIBLE else View.GONE)
                findViewById<ConstraintLayout>(R.id.content).setVisibility(if (shouldShow) View.GONE else View.VISIBLE)
            }

        }
    }

    private fun restoreState(savedInstanceState: Bundle?) {
        // An empty or null bundle leaves phoneNumber and isHintShowed at their inherited values,
        // and a missing phone key falls back to "".
        if (savedInstanceState != null && !savedInstanceState.isEmpty) {
            phoneNumber = savedInstanceState.getString("SmsLoginMsisdnActivity.extraPhoneNumber", "")
            isHintShowed = savedInstanceState.getBoolean("SmsLoginMsisdnActivity.extraHintShowed")
        }
    }

    private fun submitMsisdn(msisdn: String?) {
        // TextUtils.isEmpty is true for both null and "", and either case reaches the presenter as
        // null.
        val isEmpty = TextUtils.isEmpty(msisdn)
        authManager.setMsisdnPresent(!isEmpty)
        mLoginPresenter.onMsisdnEntered(if (isEmpty) null else msisdn)
    }

    override fun onEncryptedMsisdnReady(encryptedMsisdn: String) {
        val intent = Intent(this, SmsLoginCodeActivity::class.java)
        // The phone number is added only when it is non-empty, so the next screen may get just the
        // encrypted value.
        intent.putExtra("SmsLoginCodeActivity.encryptedmsisdn", encryptedMsisdn)
        if (!TextUtils.isEmpty(phoneNumber)) {
            intent.putExtra("SmsLoginMsisdnActivity.extraPhoneNumber", phoneNumber)
        }
        authManager.trackPageView("smslogincode_page")
        startActivityForResult(intent, LOGIN_ACTIVITY_REQUEST_CODE)
    }

    override fun onRawMsisdnReceived(rawMsisdn: String) {
        // With a nine-digit raw value the number is taken as known, and the input layout is
        // hidden.
        if (msisdnRegex.matches(rawMsisdn)) {
            phoneNumber = rawMsisdn
            val inputLayoutPhoneNumber = findViewById<TextInputLayout>(R.id.textInputLayout)
            inputLayoutPhoneNumber.setVisibility(View.GONE)
        } else {
            val editTextPhoneNumber = findViewById<PrefixEditText>(R.id.editTextPhoneNumber)
            editTextPhoneNumber.setPrefix(getString(R.string.phone_number_format))

            if (ContextUtils.isCredentialsApiAvailable(this)) {
                // isHintShowed limits the picker to one launch; because it is restored from the
                // bundle, a recreated activity does not show it again.
                if (!isHintShowed) {
                    val hintRequest = HintRequest.Builder()
                            .setPhoneNumberIdentifierSupported(true)
                            .setHintPickerConfig(CredentialPickerConfig.Builder().setShowCancelButton(true).build())
                            .build()

                    val apiClient = GoogleApiClient.Builder(this)
                            .addApi(Auth.CREDENTIALS_API)
                            .build()

                    val intent = Auth.CredentialsApi.getHintPickerIntent(apiClient, hintRequest)
                    // The flag is set before launching and cleared again if the launch throws, so
                    // a later call can try once more.
                    isHintShowed = true

                    try {
                        startIntentSenderForResult(intent.intentSender, RESOLVE_HINT, null, 0, 0, 0)
                    } catch (e: IntentSender.SendIntentException) {
                        isHintShowed = false
                    }
                }
            }

            // Recomputed here because the prefix and any restored text may change what counts
            // toward the nine-character rule.
            updateSendButtonState()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks always run because the request codes 3 and 11 are distinct; an OK login
        // result is forwarded unchanged to this activity's caller.
        if (resultCode == Activity.RESULT_OK && requestCode == LOGIN_ACTIVITY_REQUEST_CODE) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
        if (requestCode == RESOLVE_HINT && resultCode == Activity.RESULT_OK) {
            val credential = data!!.getParcelableExtra<Credential>(Credential.EXTRA_KEY)

            val selectedTelNumber = credential?.id
            // The pattern must match the whole id, which is "+" followed by one to eleven digits;
            // "+48123456789" passes.
            val isE164Format = credential != null && selectedTelNumber != null && "^[+][0-9]{1,11}".toRegex().matches(credential.id)
            if (isE164Format) {
                // drops the "+" and a two-digit country code
                val strippedPhoneNumber = credential!!.id.substring(3, credential.id.length)
                // Setting the text fires the watcher from setupViews, which stores phoneNumber and
                // refreshes the send button.
                val editTextPhoneNumber = findViewById<PrefixEditText>(R.id.editTextPhoneNumber)
                editTextPhoneNumber.setText(strippedPhoneNumber)

            }
        }
    }

    private fun updateSendButtonState() {
        val phoneNumber = findViewById<PrefixEditText>(R.id.editTextPhoneNumber).text?.toString() ?: ""
        // With isMsisdnAvailable false the button is enabled only at exactly nine characters, so
        // eight leaves it disabled and drawn at 0.5 alpha.
        isSendCodeEnabled = isMsisdnAvailable || phoneNumber.length == PHONE_NUMBER_LENGTH
        findViewById<MaterialButton>(R.id.buttonSend).setEnabled(isSendCodeEnabled)
        findViewById<MaterialButton>(R.id.buttonSend).setAlpha(if (isSendCodeEnabled) 1.0f else 0.5f)
    }

    private fun setupViews() {

        updateSendButtonState()

        findViewById<PrefixEditText>(R.id.editTextPhoneNumber).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable) {
                phoneNumber = editable.toString()
                updateSendButtonState()
            }
        })

        // The watcher is attached first, so putting the restored number into the field also
        // updates phoneNumber and the button state.
        findViewById<PrefixEditText>(R.id.editTextPhoneNumber).setText(phoneNumber)

        findViewById<MaterialButton>(R.id.buttonSend).setText(strings.text("sg.ui.signin.sms.authentication.send"))
        findViewById<MaterialButton>(R.id.buttonSend).setOnClickListener {
            // The field text is sent as it stands, and an empty string reaches the presenter as
            // null through submitMsisdn.
            submitMsisdn(findViewById<PrefixEditText>(R.id.editTextPhoneNumber).text.toString())
            appsFlyerManager.trackSendCode()
        }

        findViewById<TextView>(R.id.signInText).setText(strings.text("sg.ui.freereg.login.bottom"))
        findViewById<TextView>(R.id.signInText).setOnClickListener {
            authManager.trackSignInClicked()
            // It reuses the login request code, so a successful SSO sign-in also closes this
            // screen and returns its data.
            startActivityForResult(Intent(this, SSOLoginActivity::class.java), LOGIN_ACTIVITY_REQUEST_CODE)
        }

        findViewById<TextInputLayout>(R.id.textInputLayout).setHint(strings.text("sg.ui.signin.sms.phone.question"))

    }

    /**
     * Analytics route methods
     */
    private val authManager: AnalyticsTracker
        get() = AuthFactory.getAuthManager()

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is told about destruction after the base class has handled it, which ties
        // its lifetime to this activity.
        mLoginPresenter.onDestroy()
    }

}
