/*
 * Screen where the user types the SMS code after their phone number has been sent. onCreate
 * injects dependencies and inflates the layout. It reads the encrypted and raw numbers, the phone
 * number and any earlier typed code from the intent extras, then builds the ActivityActions and
 * the LoginPresenter that uses them, and wires the buttons. Typing updates smsCode and enables
 * Authenticate only at exactly six characters. Authenticate sends encryptedMsisdn and smsCode to
 * the presenter, and Resend asks it for a new code. The presenter reports back through showError,
 * showProgress and onMsisdnEncrypted.
 */
package app.norvator.tv.norvator.login.login_types.sms.activities

import actions.ActivityActions
import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import app.norvator.tv.norvator.ExApplication
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.obteria.kplus.R
import javax.inject.Inject
import analytics.AppsFlyerManager
import presenters.LoginPresenter
import common.DialogHelper
import com.obteria.kplus.R.id as ViewIds

class SmsLoginCodeActivity : BaseSmsLoginActivity() {

  private val engagement = ExApplication.dependencies.analyticsTracker

  companion object {
    private const val SMS_CODE_LENGTH = 6
    private const val TAG = "SmsLoginCodeActivity"
  }

  private var encryptedMsisdn: String? = null

  @Inject
  lateinit var appsFlyerManager: AppsFlyerManager

  var smsCode: String = ""

  private fun restoreState(savedInstanceState: Bundle?) {
    // When the bundle is null this also skips setting the translated texts of the resend button,
    // the authenticate button and the PIN label.
    if (savedInstanceState == null) return

    encryptedMsisdn = savedInstanceState.getString("SmsLoginCodeActivity.encryptedmsisdn")
    rawMsisdn =
      savedInstanceState.getString("SmsLoginMsisdnActivity.extraRawMsisdn")
    phoneNumber = savedInstanceState.getString("SmsLoginMsisdnActivity.extraPhoneNumber") ?: ""
    val strCode = savedInstanceState.getString("SmsLoginCodeActivity.typedCode", "")
    smsCode = strCode
    (findCachedView<TextView>(ViewIds.resend_sms_button))!!.text = getTranslator().translate("sg.ui.action.sms.resend")
    (findCachedView<MaterialButton>(ViewIds.authenticate_button))!!.text =
      getTranslator().translate("sg.ui.signin.sms.authenticate.button")
    (findCachedView<TextView>(ViewIds.enter_pin_label))!!.text =
      getTranslator().translate("sg.ui.signin.sms.enter.pin.label")
  }

  private fun updateSubmitButton() {
    // Only the length is checked, not the characters: "12345" leaves the button disabled at half
    // opacity, "123456" enables it, and six spaces stay disabled because the code is blank.
    val isValid = smsCode.isNotBlank() && smsCode.length == SMS_CODE_LENGTH
    (findCachedView<MaterialButton>(ViewIds.authenticate_button))!!.isEnabled = isValid
    (findCachedView<MaterialButton>(ViewIds.authenticate_button))!!.alpha = if (isValid) 1f else 0.5f
  }

  private fun setupListeners() {
    // Called first so that the button state matches any code restored from the extras before the
    // user types.
    updateSubmitButton()
    (findCachedView<MaterialButton>(ViewIds.authenticate_button))!!
      .setOnClickListener {
        if (smsCode.isBlank()) {
          Log.d(TAG, "tried to Authenticate with empty code")
          return@setOnClickListener
        }
        engagement.trackSmsAuthenticate()
        presenter.authenticate(encryptedMsisdn, smsCode)
      }
    (findCachedView<TextView>(ViewIds.resend_sms_button))!!
      .setOnClickListener {
        // This lambda is declared before the local phoneNumber below, so it reads the property. A
        // blank number is passed as null.
        val phoneNumberToResend = if (phoneNumber.isNotBlank()) phoneNumber else null
        engagement.trackSmsResend()
        presenter.resendCode(phoneNumberToResend)
      }
    // This local shadows the property only for the label, putting a dotted placeholder in place of
    // a blank number.
    val phoneNumber = when {
      phoneNumber.isNotBlank() -> phoneNumber
      else -> getString(R.string.sms_phone_number_dots)
    }

    (findCachedView<TextView>(ViewIds.phone_number_label))!!.text =
      getString(R.string.phone_number_format) + phoneNumber
    (findCachedView<TextInputEditText>(ViewIds.sms_code_input))!!
      .addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
          smsCode = s.toString()
          updateSubmitButton()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
      })
  }

  /**
   * Initialize presenter
   * Initialize GUI
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Must run before the presenter is built, because appsFlyerManager is an injected lateinit.
    ExApplication.component.inject(this)
    val contentView = layoutInflater.inflate(
      R.layout.sms_login_code_activity_layout,
      null, false
    )
    setContentWithTitle(
      getTranslator().translate("sg.ui.signin.title"),
      contentView
    )
    setupActionBar()
    // Runs after the content is set, because restoreState looks up views.
    restoreState(intent.extras)
    // Must come before the presenter is built, because activityActions is lateinit and is passed
    // to it.
    setupActivityActions()
    presenter =
      LoginPresenter(
        dependencies = ExApplication.dependencies,
        bookmarkChangedSubject = bookmarkChangedSubject,
        navigator = loginNavigator,
        activity = this,
        activityActions = activityActions,
        appsFlyerManager = appsFlyerManager,
      )
    setupListeners()
  }

  override fun getPageName(): String {
    return "smslogincode_page"
  }

  override fun onMsisdnEncrypted(encryptedMsisdn: String) {
    // Later authenticate calls use this new value. Clearing smsCode makes an Authenticate click
    // return early until the input text changes again.
    this.encryptedMsisdn = encryptedMsisdn
    smsCode = ""
  }

  private lateinit var activityActions: ActivityActions
  private fun setupActivityActions() {
    activityActions = object : ActivityActions(this) {
      override fun showError() {
        engagement.trackSmsCodeIncorrect()
        // Title and message use the same translation key. The dialog is kept in errorAlertDialog
        // before DialogHelper shows it.
        errorAlertDialog = AlertDialog.Builder(this@SmsLoginCodeActivity, R.style.AlertDialogTheme)
          .setTitle(getTranslator().translate("sg.ui.pin.status.incorrect"))
          .setMessage(getTranslator().translate("sg.ui.pin.status.incorrect"))
          .setPositiveButton(getTranslator().translate("sg.ui.action.ok")) { dlg, _ ->
            dlg.dismiss()
          }
          .setCancelable(true)
          .create()
        DialogHelper.showDialog(
          this@SmsLoginCodeActivity,
          errorAlertDialog
        )
      }

      // The progress bar and the code container always take opposite visibilities, so the form is
      // hidden while a request runs.
      override fun showProgress(show: Boolean) {
        (findCachedView<ContentLoadingProgressBar>(ViewIds.progress_bar))!!.visibility =
          if (show) View.VISIBLE else View.GONE
        (findCachedView<ConstraintLayout>(ViewIds.sms_code_container))!!.visibility =
          if (show) View.GONE else View.VISIBLE
      }
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // The presenter is released after the base class's own teardown.
    presenter.onDestroy()
  }

  private val viewCache = mutableMapOf<Int, View?>()
  /**
   * Same cache as the registration screen. Hits are cast unchecked to T, and views that are not
   * found are not cached.
   */
  fun <T : View> findCachedView(id: Int): T? {

    viewCache[id]?.let {
      return it as T
    } ?: run {
      return findViewById<T>(id)?.also {
        viewCache[id] = it
      }
    }
  }
}
