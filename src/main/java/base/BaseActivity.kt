/*
 * Base class for the TV app's screens. It supplies the app's translator under several names, the
 * app component and TV API session, and a private preferences file. It also offers two ways to
 * build a toolbar-plus-content frame: setupLayout and setupContent. On create, it copies
 * showProgressOnCreate into isPending and applies an orientation passed in the intent. On resume,
 * it compares its creation stamp with the app's and recreates when that stamp is stale.
 */
package base

import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import core.AppComponent
import androidx.lifecycle.ViewModel
import app.norvator.tv.norvator.ExApplication
import com.obteria.kplus.R
import data.TvApiSession
import translation.Translator

/**
 * The TV app's screen base: its texts, whether it handles logins itself, and a pending state that
 * is set on create when the screen shows its progress from the start.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * The translator is fetched from the app component on every access and not cached here.
     */
    open val translator: Translator get() = ExApplication.component.translator()

    /** Screens that run a login themselves are not sent to the login screen. */
    open val isLoginHandlingActivity: Boolean get() = false

    /**
     * Defaults to true, so a screen starts pending unless it overrides this to false.
     */
    open val showProgressOnCreate: Boolean get() = true

    open val activityViewModel: ViewModel? get() = null

    // The screen's texts as the feedback screen names them, its title, and the feedback form it shows.
    val localizer: Translator get() = translator

    fun setActionBarTitle(title: String) = setTitle(title)

    fun getUsabillaFormId(): String = ExApplication.config().usabillaFormId()

    // The frame (a toolbar above a content container) a screen may set up.
    fun setupLayout() {
        // The layout must contain a toolbar, because that lookup result goes straight to
        // setSupportActionBar.
        setContentView(com.obteria.kplus.R.layout.tvscreens_content_layout)
        setSupportActionBar(findViewById(com.obteria.kplus.R.id.toolbar))
    }

    /**
     * Returns null when the current layout has no contentContainer.
     */
    fun contentContainer(): android.view.ViewGroup? = findViewById(com.obteria.kplus.R.id.contentContainer)

    /**
     * Set only in onCreate and cleared only by resetPending.
     */
    var isPending = false
        private set

    /** ExApplication's recreate stamp when this screen was created: it reloads on resume once the stamp moved on. */
    private val recreateStamp = ExApplication.recreateStamp

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Copied once, after super.onCreate. Later changes to showProgressOnCreate do not affect a
        // screen that is already created.
        isPending = showProgressOnCreate
        // Runs on every creation, including re-creation, so the requested orientation is applied
        // again each time.
        applyOrientationFromExtras()
    }

    override fun onResume() {
        super.onResume()
        // recreateStamp is captured when the object is built, so every resume compares against
        // that same value.
        ExApplication.recreateIfStale(this, recreateStamp)
    }

    fun translator(): Translator = translator

    val strings: Translator get() = translator

    fun services(): AppComponent = ExApplication.component

    /** The orientation a caller asked for with the "orientation" extra (an ActivityInfo constant). */
    open fun applyOrientationFromExtras() {
        // A missing extra leaves the orientation alone, and the current value serves as the
        // default. For example, extra 1 (SCREEN_ORIENTATION_PORTRAIT) locks the screen to
        // portrait.
        if (intent.hasExtra("orientation")) requestedOrientation = intent.getIntExtra("orientation", requestedOrientation)
    }

    open fun getLayoutId(): Int = 0

    /** Shows the title in the layout's toolbar (when it has one) with an up arrow. */
    fun setupToolbar(title: String) {
        // Without a toolbar in the layout, the theme's action bar is kept, if there is one.
        findViewById<Toolbar>(R.id.toolbar)?.let { setSupportActionBar(it) }
        // When there is no action bar at all, the up arrow is skipped and only the title is set.
        supportActionBar?.apply { setDisplayHomeAsUpEnabled(true) }
        setTitle(title)
    }

    fun resetPending() {
        // The only way to clear isPending after create.
        isPending = false
    }

    /** Whether the screen's content keeps clear of the system bars at the bottom itself. */
    open fun handlesBottomInset(): Boolean = true

    open fun onLoginFailed() {
        // The toast text comes from the translator, so it follows the app's language.
        Toast.makeText(this, translator.translate("sg.ui.signin.wrong_username_password"), Toast.LENGTH_LONG).show()
    }

    // The screens' texts also under their other names, the page they report, and the frame
    // (toolbar above a content container, getLayoutResId) that setupContent puts a screen's view in.
    @JvmName("translatorOf")
    fun getTranslator(): Translator = translator

    val stringProvider: Translator get() = translator

    /**
     * Defaults to empty, and getScreenName reuses it unless overridden.
     */
    open fun getPageName(): String = ""

    open fun getScreenName(): String = getPageName()

    open fun getTrackingParams(): Map<String, String> = emptyMap()

    @LayoutRes
    open fun getLayoutResId(): Int = R.layout.single_frame_layout

    fun setupContent(title: String, content: View) {
        // The layout from getLayoutResId must contain contentContainer, because addView is called
        // on the lookup result without a null check.
        setContentView(getLayoutResId())
        findViewById<Toolbar>(R.id.toolbar)?.let { setSupportActionBar(it) }
        setTitle(title)
        // The content fills the container in both directions.
        findViewById<ViewGroup>(R.id.contentContainer).addView(
            content, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }

    fun setToolbarIcon(icon: Drawable?) {
        // Does nothing when the layout has no toolbar. Passing null removes the navigation icon.
        findViewById<Toolbar>(R.id.toolbar)?.navigationIcon = icon
    }

    /**
     * Opens the private "tv_app" preferences file on each access; the same name always reaches the
     * same file.
     */
    val preferences: SharedPreferences get() = getSharedPreferences("tv_app", Context.MODE_PRIVATE)

    /** The logged-in user's TV API session. */
    fun getUserSession(): TvApiSession = ExApplication.component.tvApiSession()

    /**
     * A new DeviceInfo is built on every access.
     */
    val deviceInfo: DeviceInfo get() = DeviceInfo(this)

    val loginSession: TvApiSession get() = ExApplication.component.tvApiSession()

    val localizedMessages: Translator get() = translator

    /** Screens that keep one orientation set it here. */
    open fun setRequestedOrientation() {}
}
