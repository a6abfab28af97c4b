/*
 * Base shared by the SMS login screens. Subclasses override only the empty callbacks they need,
 * and the presenter calls them as the flow moves on.
 */
package app.norvator.tv.norvator.login.login_types.sms.activities

import android.app.AlertDialog
import android.view.View
import app.norvator.tv.norvator.ExApplication
import base.BaseActivity
import config.FlavorConstants
import io.reactivex.subjects.PublishSubject
import presenters.LoginNavigator
import presenters.LoginPresenter

/**
 * The two screens of the SMS login (the phone number, then the code it was sent): the number, the
 * login presenter, the error dialog shown last, and the steps the presenter reports back.
 */
abstract class BaseSmsLoginActivity : BaseActivity() {

    var rawMsisdn: String? = null
    var phoneNumber: String = ""
    var isHintShowed = false
    var errorAlertDialog: AlertDialog? = null

    lateinit var presenter: LoginPresenter
    /**
     * Another name for presenter. Because presenter is lateinit, reading either one before a value
     * is assigned throws.
     */
    var mLoginPresenter: LoginPresenter
        get() = presenter
        set(value) { presenter = value }

    /**
     * Read from ExApplication.settings on each access rather than stored.
     */
    val booleans: FlavorConstants get() = ExApplication.settings

    /** Tells whoever shows bookmarks that a new login has other ones. */
    val bookmarkChangedSubject: PublishSubject<Unit> = PublishSubject.create()

    /**
     * Built with this activity on first use and reused after that.
     */
    val loginNavigator: LoginNavigator by lazy { LoginNavigator(this) }

    /**
     * The property above already produces a JVM getter named getLoginNavigator, so this function
     * needs a different JVM name to compile.
     */
    @JvmName("loginNavigatorOf")
    fun getLoginNavigator(): LoginNavigator = loginNavigator

    fun setContentWithTitle(title: String, content: View) = setupContent(title, content)

    fun setupActionBar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /** The number was sent a new code (the encrypted number of that code). */
    open fun onMsisdnEncrypted(encryptedMsisdn: String) {}

    /** The number was sent its code: the next screen takes the encrypted number. */
    open fun onEncryptedMsisdnReady(encryptedMsisdn: String) {}

    /** The device's own number (empty when it has none it may tell). */
    open fun onRawMsisdnReceived(rawMsisdn: String) {}
}
