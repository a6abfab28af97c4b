/*
 * Hosts the consent configuration screens and switches between an icon overview and per-consent
 * detail fragments. createIntent stores a BackButtonSource in the intent, and that source picks
 * the icon given to the overview fragment. Every switch goes through replaceFragment, so each page
 * lands on the back stack. A back press shows the overview again until the fragment manager
 * reports root; after that, close notifies the view model, sets RESULT_OK and finishes.
 */
package app.norvator.tv.norvator.gdpr

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.obteria.kplus.R
import analytics.AnalyticsHost
import consent.ConsentFlow
import consent.ConsentViewModel
import consent.isRoot
import overview.ConsentIconFragments
import util.ScreenUtils
import consentdetail.ConsentDetailFragments

class GdprConfigureActivity : AppCompatActivity(), AnalyticsHost, ConsentFlow {

    /**
     * Read lazily from the intent, so a missing or unknown value falls back to POPUP through
     * fromRawValue.
     */
    private val source: BackButtonSource by lazy {
        BackButtonSource.fromRawValue(intent.getIntExtra(kBackButton, 0))
    }

    private val viewModel: ConsentViewModel by viewModels()

    /**
     * Each replacement is added to the back stack, which is what isRoot inspects in onBackPressed.
     */
    private fun replaceFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .addToBackStack(null)
            .replace(R.id.container, fragment)
            .commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gdpr_configure_activity)
        val orientation = resources.configuration.orientation
        // Tablets follow the sensor, and phones not already in portrait are forced into portrait.
        if (ScreenUtils.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        } else if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // The first overview fragment is added only on a fresh start, not when the system restores
        // the activity along with its existing fragments.
        if (savedInstanceState == null) {
            replaceFragment(ConsentIconFragments.create(source.icon))
        }
    }

    override fun onBackPressed() {
        // Away from root, back replaces the current page with the overview as a new back stack
        // entry rather than popping.
        if (!supportFragmentManager.isRoot) {
            showPage()
        } else {
            close()
        }
    }

    override fun getScreenName(): String = ""

    override fun close() {
        // The view model is told before the result is set and the activity finishes.
        viewModel.onClose()
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showPage() {
        replaceFragment(ConsentIconFragments.create(source.icon))
    }

    override fun onConsentSelected(consentId: String) {
        replaceFragment(ConsentDetailFragments.create(consentId))
    }

    companion object {
        private const val kBackButton = "backButton"

        fun createIntent(context: Context, source: BackButtonSource): Intent {
            val intent = Intent(context, GdprConfigureActivity::class.java)
            intent.putExtra(kBackButton, source.rawValue)
            return intent
        }
    }

    /**
     * rawValue is the form that travels through the intent; fromRawValue maps 1 to SETTINGS and
     * every other value, including 0, to POPUP.
     */
    enum class BackButtonSource (
        val rawValue: Int
    ) {
        POPUP (
                rawValue = 0
        ),

        SETTINGS (
                rawValue = 1
        ),

        ;

        /**
         * Each source maps to its own icon string, which is handed to ConsentIconFragments.create.
         */
        val icon: String
            get() = when (this) {
                POPUP -> "e953"
                SETTINGS -> "e91b"
            }

        companion object {
            fun fromRawValue(value: Int): BackButtonSource {
                return when (value) {
                    1 -> SETTINGS
                    else -> POPUP
                }
            }
        }
    }
}
