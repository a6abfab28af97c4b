/*
 * Hosts a feedback form screen. onCreate sets the layout and title, lifts the form container by
 * the action bar height and adds a hidden, centred progress bar to it. It then registers a local
 * receiver and asks UsabillaLauncher to show the form, unless a fragment with the form tag already
 * exists. A close-form broadcast or the Up button finishes the activity, and the receiver is
 * unregistered in onDestroy.
 */
package app.norvator.tv.norvator.settings.usabilla_forms

import com.obteria.kplus.R.id as ViewIds
import common.UsabillaLauncher

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.norvator.tv.norvator.ExApplication

import base.BaseActivity

import receivers.CallbackReceiver

import analytics.AnalyticsHost

class UsabillaFormActivity : BaseActivity(), AnalyticsHost {

    /**
     * Created in addProgressBar during onCreate, so reading it before then throws.
     */
    lateinit var progressBar: ProgressBar

    private val usabillaCloser: BroadcastReceiver = CallbackReceiver {
        finish()
    }

    private val FORM_FRAGMENT_TAG = "formFragmentTag"
    private val USABILLA_CLOSE_FORM_INTENT = "com.usabilla.closeForm"
    private val DEBUG_NO_ID_ERROR_MESSAGE = "Form Id isn't set in settings"
    
    private val closerFilter = IntentFilter(USABILLA_CLOSE_FORM_INTENT)

    private fun showFormIfAbsent() {
        // The tag lookup stops a second form from opening when the fragment manager already holds
        // one, as after recreation.
        if (supportFragmentManager.findFragmentByTag(FORM_FRAGMENT_TAG) == null) {
            UsabillaLauncher.showForm(
                this, ExApplication.instance().usabilla(), getUsabillaFormId(), this
            )
        }
    }

    /**
     * Gives the form container a bottom margin equal to the action bar height,
     * so the centered progress bar sits in the middle of the remaining space.
     */
    private fun applyActionBarMargin() {
        val tv = TypedValue()
        // If the attribute does not resolve, the margin is 0. For example, a 56dp action bar at
        // density 2.0 gives 112 px.
        val actionBarHeight = if (theme.resolveAttribute(androidx.appcompat.R.attr.actionBarSize, tv, true)) {
            TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
        } else 0
        // The cast requires the container's parent to be a CoordinatorLayout. The params are
        // edited in place before the first layout pass.
        val params = findViewById<FrameLayout>(ViewIds.usabilla_form_container).layoutParams as CoordinatorLayout.LayoutParams
        params.bottomMargin = actionBarHeight
    }

    private fun addProgressBar() {
        progressBar = ProgressBar(this, null, android.R.attr.progressBarStyleLarge).apply {
            visibility = View.GONE
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            // The qualified this is needed because a bare this inside apply is the progress bar
            // itself.
            this@UsabillaFormActivity.findViewById<FrameLayout>(ViewIds.usabilla_form_container).addView(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.obteria.kplus.R.layout.usabilla_form_activity)
        setActionBarTitle(localizer.localize("sg.ui.notification.feedback.title"))
        // Both helpers look up the container view, so they must run after setContentView.
        applyActionBarMargin()
        addProgressBar()
        // The receiver is registered before the form is shown, so a close broadcast from the form
        // can always finish the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            usabillaCloser,
            closerFilter
        )
        showFormIfAbsent()
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(usabillaCloser)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun getScreenName() = "usabilla_feedback_page"

}
