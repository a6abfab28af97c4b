/*
 * Offers the login screens and waits for the one it started. Success is seen either as RESULT_OK
 * or as a changed ExApplication.recreateStamp, and after either this screen closes with RESULT_OK
 * for whoever opened it. Every child is started with request code 0, and the code is not checked
 * on return.
 */
package app.norvator.tv.norvator.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.login.login_types.norvator.DigitLoginActivity
import app.norvator.tv.norvator.login.login_types.norvator.PassLoginActivity
import app.norvator.tv.norvator.login.login_types.sms.activities.SmsLoginMsisdnActivity
import app.norvator.tv.norvator.login.qr.QRScanningActivity
import com.obteria.kplus.R

/**
 * The TV app's login: one button per login screen (pairing code, user and password, SMS, QR); the
 * one picked is opened for a result and, once its login succeeded, this screen closes with RESULT_OK.
 */
class LoginActivity : AppCompatActivity() {

    /** The re-login stamp when the picked login screen opened: a login that succeeded has bumped it. */
    private var stamp = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tv_login_activity)
        mapOf(
            R.id.login_pairing_button to DigitLoginActivity::class.java,
            R.id.login_password_button to PassLoginActivity::class.java,
            R.id.login_sms_button to SmsLoginMsisdnActivity::class.java,
            R.id.login_qr_button to QRScanningActivity::class.java
        ).forEach { (id, screen) ->
            findViewById<android.view.View>(id).setOnClickListener {
                // The stamp is read just before the child opens, so any change seen in
                // onActivityResult came from that login.
                stamp = ExApplication.recreateStamp
                startActivityForResult(Intent(this, screen), 0)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The QR login tells the app itself but closes without RESULT_OK.
        val toldTheApp = stamp != ExApplication.recreateStamp
        // Without RESULT_OK and without a changed stamp, the login was abandoned and this screen
        // stays open.
        if (resultCode != Activity.RESULT_OK && !toldTheApp) return
        // When the stamp has already moved, the app has been told, so onLoggedIn is not called a
        // second time.
        if (!toldTheApp) ExApplication.onLoggedIn()
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        /**
         * Opens the screen without waiting for a result. startForRelogin and launch instead return
         * the result to the caller's onActivityResult under requestCode.
         */
        fun start(context: Context) = context.startActivity(Intent(context, LoginActivity::class.java))

        fun startForRelogin(activity: Activity, requestCode: Int) =
            activity.startActivityForResult(Intent(activity, LoginActivity::class.java), requestCode)

        fun launch(activity: Activity, requestCode: Int) = startForRelogin(activity, requestCode)
    }
}
