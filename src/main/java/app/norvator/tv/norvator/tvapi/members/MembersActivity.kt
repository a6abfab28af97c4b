/*
 * Hosts the member screens. Depending on the intent action, it either forces a new-member editor
 * or shows the member list once. It wires view-model streams: relogin requests lead to the login
 * screen, error messages become snackbars, localized message events go to the view model's message
 * handler, and GDPR requests open a dialog whose result is sent back. While the list is on top,
 * back presses go to the view model first. The bottom window insets are stored so that snackbars
 * can be placed above them.
 */
package app.norvator.tv.norvator.tvapi.members

import analytics.AnalyticsHost
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.activity.viewModels
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.gdpr.GdprConfigureActivity
import app.norvator.tv.norvator.login.LoginActivity
import base.BaseActivity
import base.setupViews
import com.obteria.kplus.R
import common.AuthFactory
import common.DialogHelper
import core.GdprResult
import io.reactivex.disposables.CompositeDisposable as a_2
import com.obteria.kplus.R.id as ViewIds
import kotlinx.coroutines.launch
import members.EditMemberFragment
import members.MemberListFragment
import members.MembersViewModel
import utils.ContextUtils
import util.ViewUtils

/**
 * Activity for handling members. Based on the `action`, it either opens [EditMemberFragment] (create member)
 *  or shows [MemberListFragment]. See [onCreate] for more details.
 */
class MembersActivity : BaseActivity(), AnalyticsHost {

    /**
     * Activity owned [MembersViewModel].
     */
    override val activityViewModel by viewModels<MembersViewModel>()

    /**
     * Holds the relogin subscription; it is disposed after super.onDestroy.
     */
    private val disposable = a_2()

    override val isLoginHandlingActivity: Boolean
        get() = true

    override fun setRequestedOrientation() {
        // Phones are locked to portrait; tablets keep their default orientation.
        if (!resources.getBoolean(R.bool.is_tablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * An empty intent returned as RESULT_CANCELED in onDestroy.
     */
    private val resultIntent = Intent()

    override fun onBackPressed() {
        val topFragmentContainerChild = supportFragmentManager.findFragmentById(R.id.fragment_container)
        // onAddMemberClick runs only when onActionMemberClick returns false; if either returns
        // true, the back press is consumed.
        if (topFragmentContainerChild is MemberListFragment && activityViewModel.onActionMemberClick()) {
            activityViewModel.showActionButtons(false)
            return
        }

        if (topFragmentContainerChild is MemberListFragment && activityViewModel.onAddMemberClick()) {
            return
        }

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_members)
        super.onCreate(savedInstanceState)
        setRequestedOrientation()

        // Errors on the relogin stream are only logged.
        disposable.add(
            activityViewModel.reloginRequest.subscribe(
                { onLogoutRequested(it) }, { logError(it) }
            )
        )

        when (intent.action) {
            "ACTION_CREATE_MEMBER_FORCED" -> {
                // The forced create path clears the selection and auth header data and replaces
                // the container on every creation, including recreation.
                activityViewModel.selectMember(null)

                AuthFactory.getInstance().resetAuthHeaderData()
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.fragment_container, EditMemberFragment())
                    .commit()
            }
            else -> {
                // Show member list only if it wasn't already shown
                if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
                    // A restored fragment makes this check fail, so recreation neither adds a
                    // second list nor calls showMembers again.
                    MemberListFragment.show(supportFragmentManager, R.id.fragment_container)
                    activityViewModel.showMembers(intent.action)
                }
            }
        }

        // A blank message falls back to a localized generic error in showSnackbar.
        activityViewModel.messageEvent.observe(
            this,
            Observer { errorMessage ->
                showSnackbar(errorMessage)
            }
        )

        val coordinatorLayout = findViewById<CoordinatorLayout>(ViewIds.rootView)
        ViewUtils.setOnApplyInsetsListener(
            coordinatorLayout
        ) { _, insets ->
            // Do not consume insets here.
            translationY = insets.systemWindowInsetBottom.toFloat() + insets.stableInsetBottom
            // Returning the insets unconsumed lets child views still apply them.
            insets
        }

        setupViews()
        observeGdprRequests()
        observeMessageEvents()
    }

    override fun onDestroy() {
        setResult(Activity.RESULT_CANCELED, resultIntent)
        super.onDestroy()
        disposable.dispose()
    }

    override fun getScreenName(): String = ""

    companion object {
    }

    private fun observeGdprRequests() {
        // Each request awaits the dialog in a coroutine, acts on the chosen result, and then
        // always passes that result to setGdprResult.
        activityViewModel.observeGdprRequests().observe(this) {
            lifecycleScope.launch {
                val gdprResult = DialogHelper.showGdprDialog(this@MembersActivity)
                when (gdprResult) {
                    is GdprResult.Logout -> activityViewModel.logout()
                    is GdprResult.Retry -> activityViewModel.setInitialConfig()
                    is GdprResult.Configure -> {
                        // The configure screen is opened with request code 3.
                        startActivityForResult(GdprConfigureActivity.createIntent(this@MembersActivity, GdprConfigureActivity.BackButtonSource.POPUP), 3)
                    }
                }
                activityViewModel.setGdprResult(gdprResult)
            }
        }
    }

    /**
     * The parameter is unused; the selected member id is reset to "0" before switching to login
     * and finishing.
     */
    private fun onLogoutRequested(logout: Unit) {
        loginSession.setSelectedMemberId("0")
        LoginActivity.start(this)
        finish()
    }

    private fun logError(error: Throwable) {
        error.printStackTrace()
    }

    private var translationY = 0f

    private fun showSnackbar(message: String) {
        hideKeyboard()
        val coordinatorLayout = findViewById<CoordinatorLayout>(ViewIds.rootView)
        // The snackbar is offset by the inset value stored by the insets listener.
        DialogHelper.showErrorSnackbar(coordinatorLayout, message.ifBlank { localizedMessages["sg.ui.error.something.wrong"] }, translationY)
    }

    private fun hideKeyboard() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val coordinatorLayout = findViewById<CoordinatorLayout>(ViewIds.rootView)
        inputMethodManager.hideSoftInputFromWindow(coordinatorLayout.windowToken, 0)
    }

    private fun observeMessageEvents() {
        val messageEvents = activityViewModel.localizedMessageEvent
        // launchWhenResumed suspends collection while the activity is not resumed.
        lifecycleScope.launchWhenResumed {
            messageEvents.collect { event ->
                activityViewModel.messageHandler.showMessage(ContextUtils.of(this@MembersActivity), event.statusCode, event.message)
            }
        }
    }

}
