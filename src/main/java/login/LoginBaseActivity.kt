/*
 * The base of the login screens. onCreate takes the translator, URL config and presenter from the
 * app's dependencies, then lets the subclass supply the layout, title and views. Subclasses send
 * input to the presenter, which calls back showError or closes the activity.
 */
package login

import analytics.AnalyticsHost
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import app.norvator.tv.norvator.ExApplication
import translation.Translator

/**
 * A login screen of the TV API (pairing code, user and password): its layout, texts and the
 * presenter that runs the login; a wrong entry comes back as [showError].
 */
abstract class LoginBaseActivity : AppCompatActivity(), AnalyticsHost {

    lateinit var presenter: LoginBasePresenter
    lateinit var stringProvider: Translator
    lateinit var urlConfig: UrlConfig

    /**
     * The translator, URL config and presenter are set before setContentView and setupViews, so a
     * subclass's setupViews may use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        stringProvider = ExApplication.component.translator()
        urlConfig = UrlConfig(ExApplication.dependencies.tvApi())
        // Each screen gets its own presenter, bound to this activity for showError, setResult and
        // finish.
        presenter = LoginBasePresenter(this, ExApplication.dependencies.tvApi(), ExApplication.component.tvApiSession())
        setContentView(getContentLayoutId())
        title = getScreenTitle()
        setupViews()
    }

    /** One line, the keyboard's action key reads "done". */
    fun setupEditText(editText: EditText) {
        editText.setSingleLine()
        // With IME_ACTION_DONE the keyboard shows a done key instead of moving to the next field.
        editText.imeOptions = EditorInfo.IME_ACTION_DONE
    }

    /**
     * The analytics screen name is the subclass's page name.
     */
    override fun getScreenName(): String = getPageName()

    abstract fun getScreenTitle(): String

    abstract fun setupViews()

    abstract fun showError()

    abstract fun getPageName(): String

    abstract fun getContentLayoutId(): Int
}
