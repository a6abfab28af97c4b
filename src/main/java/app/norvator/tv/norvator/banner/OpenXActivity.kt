/*
 * Shows a full-screen splash ad screen. onCreate inflates the layout, lets the window draw behind
 * the status bar, asks the ad view for an ad and schedules an automatic close after the configured
 * timeout. The ad callback shows the ad and the close button when content loads, or closes the
 * screen at once on failure. The back press, close button, timeout, load failure and setup error
 * all go through finishActivity, which cancels the pending timeout and returns RESULT_OK with no
 * exit animation.
 */
package app.norvator.tv.norvator.banner

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import app.norvator.tv.norvator.ExApplication
import com.obteria.kplus.R.id as ViewIds
import analytics.AnalyticsHost
import translation.Translator
import app.norvator.tv.norvator.model.AdType
import app.norvator.tv.norvator.model.OverviewBanner

import com.google.android.material.button.MaterialButton
import com.obteria.kplus.R

import javax.inject.Inject

class OpenXActivity : AppCompatActivity(), AnalyticsHost {

    @Inject
    lateinit var translator: Translator

    private val adType = AdType("splash")

    private val handler = Handler()
    /**
     * Kept as one field so that finishActivity can remove the exact instance that onCreate posts.
     */
    private val closeActivityRunnable = Runnable { finishActivity() }

    override fun getScreenName(): String =
        "openx_page"

    // Consumes move events so the ad view cannot be scrolled.
    private class MoveTouchListener : View.OnTouchListener {
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            // Returning true marks only move events as handled, so the view never scrolls, while
            // taps still reach it.
            return event.action == MotionEvent.ACTION_MOVE
        }
    }

    override fun onBackPressed() {
        finishActivity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val component = ExApplication.component
        // Injection runs before super.onCreate, so translator is set before the layout code below
        // reads it.
        component.inject(this)
        super.onCreate(savedInstanceState)
        try {
            setContentView(R.layout.open_x_layout)
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = Color.TRANSPARENT
            }
            setupOpenXView()
            findViewById<MaterialButton>(ViewIds.open_x_close_button).text = translator.translate("sg.ui.action.continue.location", getString(R.string.app_name))
            findViewById<MaterialButton>(ViewIds.open_x_close_button).setOnClickListener { finishActivity() }
        } catch (e: RuntimeException) {
            e.printStackTrace()
        } finally {
            // Closes the screen once the splash timeout has passed.
            handler.postDelayed(closeActivityRunnable, java.util.concurrent.TimeUnit.SECONDS.toMillis(ExApplication.config().adsSplashTimeoutSeconds))
        }
    }

    private fun setupOpenXView() {
        try {
            findViewById<OpenXView>(ViewIds.open_x_webView).setOnTouchListener(MoveTouchListener())

            findViewById<OpenXView>(ViewIds.open_x_webView).requestAd(adType, object : OpenXView.Callback {

                // Banner data is ignored on this screen.
                override fun onBannersDataLoaded(banners: List<OverviewBanner>) {}

                override fun onAdLoaded() {
                    // The timeout is still pending, so a shown ad closes when it fires unless the
                    // user leaves first.
                    findViewById<ImageView>(ViewIds.imageLogo).visibility = View.GONE
                    findViewById<OpenXView>(ViewIds.open_x_webView).visibility = View.VISIBLE
                    findViewById<MaterialButton>(ViewIds.open_x_close_button).visibility = View.VISIBLE
                }

                override fun onLoadFailed() {
                    finishActivity()
                }
            })
        } catch (e: RuntimeException) {
            e.printStackTrace()
            finishActivity()
        }
    }

    private fun finishActivity() {
        // Removing the callback stops the timeout from calling finish a second time after a manual
        // exit.
        handler.removeCallbacks(closeActivityRunnable)
        setResult(Activity.RESULT_OK)
        finish()
        // Zero for both animations turns off the exit transition.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        // The null check covers the case where the layout was never inflated because onCreate
        // failed early.
        if (findViewById<ImageView>(ViewIds.imageLogo) != null) {
            findViewById<ImageView>(ViewIds.imageLogo).setImageDrawable(null)
        }

        super.onDestroy()
    }
}
