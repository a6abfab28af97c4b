package base

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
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

    // The screen's texts as the feedback screen names them, its title, and the feedback form it shows.
    val localizer: Translator get() = translator

    fun setActionBarTitle(title: String) = setTitle(title)

    fun getUsabillaFormId(): String = ExApplication.config().usabillaFormId()

    // The page a screen reports and its details, and the frame (a toolbar above a content container) it may set up.
    open fun getScreenName(): String = ""

    open fun getTrackingParams(): Map<String, String> = emptyMap()

    fun setupLayout() {
        setContentView(com.obteria.kplus.R.layout.tvscreens_content_layout)
        setSupportActionBar(findViewById(com.obteria.kplus.R.id.toolbar))
    }

    fun contentContainer(): android.view.ViewGroup? = findViewById(com.obteria.kplus.R.id.contentContainer)

    var isPending = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isPending = showProgressOnCreate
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
