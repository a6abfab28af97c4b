package base

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.obteria.kplus.R
import core.AppComponent
import androidx.lifecycle.ViewModel
import app.norvator.tv.norvator.ExApplication
import translation.Translator

/**
 * The TV app's screen base: its texts, whether it handles logins itself, and a pending state that
 * is set on create when the screen shows its progress from the start.
 */
abstract class BaseActivity : AppCompatActivity() {

    open val translator: Translator get() = ExApplication.component.translator()

    /** Screens that run a login themselves are not sent to the login screen. */
    open val isLoginHandlingActivity: Boolean get() = false

    open val showProgressOnCreate: Boolean get() = true

    open val activityViewModel: ViewModel? get() = null

    var isPending = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isPending = showProgressOnCreate
        applyOrientationFromExtras()
    }

    fun translator(): Translator = translator

    val strings: Translator get() = translator

    fun services(): AppComponent = ExApplication.component

    /** The orientation a caller asked for with the "orientation" extra (an ActivityInfo constant). */
    open fun applyOrientationFromExtras() {
        if (intent.hasExtra("orientation")) requestedOrientation = intent.getIntExtra("orientation", requestedOrientation)
    }

    open fun getLayoutId(): Int = 0

    /** Shows the title in the layout's toolbar (when it has one) with an up arrow. */
    fun setupToolbar(title: String) {
        findViewById<Toolbar>(R.id.toolbar)?.let { setSupportActionBar(it) }
        supportActionBar?.apply { setDisplayHomeAsUpEnabled(true) }
        setTitle(title)
    }

    fun resetPending() {
        isPending = false
    }

    /** Whether the screen's content keeps clear of the system bars at the bottom itself. */
    open fun handlesBottomInset(): Boolean = true

    open fun onLoginFailed() {
        Toast.makeText(this, translator.translate("sg.ui.signin.wrong_username_password"), Toast.LENGTH_LONG).show()
    }
}
