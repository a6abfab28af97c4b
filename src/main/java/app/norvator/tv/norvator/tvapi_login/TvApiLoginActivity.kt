/*
 * Runs the TV API login flow inside one fragment container, with the first step picked from the
 * intent extras written by Launcher.start: an authentication-function fragment, a saved-SSO login
 * through the view model, or the login fragment. View model flows, collected only while the
 * activity is resumed, drive what happens next. Errors show the login fragment if nothing is shown
 * yet, and success either launches the forced member picker or finishes through finishWithOk.
 * Retry events open an OSD dialog, and remove-device requests swap in a RemoveDeviceFragment.
 * Fragment results under two request keys feed the outcome back into the view model.
 */
package app.norvator.tv.norvator.tvapi_login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi_login.login.LoginError
import app.norvator.tv.norvator.model.tvapi_login.login.LoginSuccess

import com.obteria.kplus.R

import util.getColorCompat

import analytics.AnalyticsHost

import base.BaseActivity

import viewmodel.TvApiLoginViewModel

import common.DialogHelper
import common.finishWithOk
import common.setUpOsd
import common.topFragment

import device.RemoveDeviceFragment

import login.LoginFragment

import kotlinx.coroutines.flow.collect

import auth.AuthFunctionFragment

import handler.LoginHandler

import member.PickMemberContract
import member.PickMemberResult

class TvApiLoginActivity : BaseActivity(), LoginHandler, AnalyticsHost {

    override fun getScreenName(): String = "logon_page"

    override val isLoginHandlingActivity: Boolean = true

    override val showProgressOnCreate: Boolean = false

    /**
     * NewInstanceFactory creates the view model by reflection, so TvApiLoginViewModel needs a
     * no-argument constructor; the instance is kept in this activity's viewModelStore.
     */
    override val activityViewModel: TvApiLoginViewModel by ViewModelLazy(
        TvApiLoginViewModel::class, { viewModelStore }, { ViewModelProvider.NewInstanceFactory() }
    )

    /** Handles results posted under the login request key. */
    private val resultListener = { _: String, bundle: Bundle ->
        showLoginFragmentOrNothing(bundle)
    }

    /**
     * A missing "result_key" string is ignored. The trailing Unit makes the lambda return Unit
     * instead of the value of let.
     */
    private val removeDeviceResultListener = { _: String, bundle: Bundle ->
        bundle.getString("result_key")?.let {
            activityViewModel.removeDevice(it)
        }
        Unit
    }

    /**
     * Registered as a property initializer, so the launcher exists before the activity reaches
     * STARTED, which registerForActivityResult requires.
     */
    private val pickMemberLauncher = registerForActivityResult(PickMemberContract()) { pickResult ->
        onPickMemberResult(activityViewModel, pickResult)
    }

    private lateinit var fragmentContainerView: FragmentContainerView
    private lateinit var content: View

    /**
     * resetPending runs for every result. getBoolean defaults to false, so a bundle without
     * "key_login_result" is handled as a failure and shows the login fragment again.
     */
    private fun showLoginFragmentOrNothing(bundle: Bundle) {
        resetPending()
        when {
            bundle.getBoolean("key_login_result") -> {
                activityViewModel.onLoginSucceeded()
            }

            else -> {
                showLoginFragment()
                onLoginFailed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_container)

        fragmentContainerView = findViewById(R.id.fragment_container)
        // On a fresh start the container stays hidden until replaceFragment first makes it
        // visible.
        if (savedInstanceState == null) {
            fragmentContainerView.visibility = View.GONE
        }
        content = findViewById(android.R.id.content)

        setUpOsd()

        // Only on a fresh start, so recreating the activity does not restart the login or replace
        // fragments restored by the FragmentManager.
        if (savedInstanceState == null) {
            processIntent()
        }

        // Observe ViewModel
        observeViewModel()

        // process login results
        supportFragmentManager.setFragmentResultListener(
            "key_login_request_code", this, resultListener
        )

        // process remove device
        supportFragmentManager.setFragmentResultListener(
            "req_remove_device", this, removeDeviceResultListener
        )

        // The listener is installed only when handlesBottomInset() returns true.
        content.takeIf { handlesBottomInset() }?.run {
            setOnApplyWindowInsetsListener { view, insets -> applyBottomInset(view, insets) }
        }
    }

    private fun processIntent() {
        val startFunction: AuthenticationFunction? = intent.getSerializableExtra(KEY_EXTRA_FUNCTION) as? AuthenticationFunction
        // A missing extra counts as true, so a plain intent tries the saved SSO login first.
        val loginWithSavedSso = intent.getBooleanExtra(KEY_EXTRA_LOGIN_WITH_SAVED_SSO, true)
        // The function extra wins over the SSO flag; the login fragment is shown only when there
        // is no function and the SSO flag is false.
        when {
            startFunction != null -> replaceFragment(AuthFunctionFragment(startFunction))
            loginWithSavedSso -> activityViewModel.loginWithSavedSso()
            else -> showLoginFragment()
        }
    }

    private fun observeViewModel() {
        val loginResults = activityViewModel.loginResults()
        // launchWhenResumed suspends collection below RESUMED, so fragment transactions and
        // dialogs are only issued while the activity is resumed.
        lifecycleScope.launchWhenResumed {
            loginResults.collect {
                when (it) {
                    is LoginError -> {
                        // When a fragment is already on screen, the error leaves it in place.
                        showLoginIfNoFragments()
                    }

                    is LoginSuccess -> {
                        pickMemberOrFinish(it.pickMember)
                    }
                }
            }
        }

        val retryOsdEvents = activityViewModel.retryOsdEvents()
        lifecycleScope.launchWhenResumed {
            retryOsdEvents.collect {
                DialogHelper.showRetryOsd(this@TvApiLoginActivity, it.message, it.retryAction)
            }
        }

        val removeDeviceRequests = activityViewModel.removeDeviceRequests()
        lifecycleScope.launchWhenResumed {
            removeDeviceRequests.collect {
                replaceFragment(RemoveDeviceFragment(it))
            }
        }
    }

    private fun applyBottomInset(view: View, insets: WindowInsets): WindowInsets {
        // Left, top and right padding are kept, and only the bottom padding is set to the system
        // window inset. The insets are returned unconsumed.
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, insets.systemWindowInsetBottom)
        return insets
    }

    private fun showLoginIfNoFragments() {
        if (supportFragmentManager.fragments.isEmpty())
            showLoginFragment()
    }

    private fun pickMemberOrFinish(pickMember: Boolean) {
        when (pickMember) {
            true -> pickMemberLauncher.launch("ACTION_CHOOSE_MEMBER_FORCED")
            false -> finishWithOk()
        }
    }

    private fun showLoginFragment() {
        replaceFragment(LoginFragment())
    }

    /**
     * The transaction is not added to the back stack, so each call swaps the shown fragment
     * instead of stacking it. The content background is also set so the area behind the container
     * is coloured.
     */
    private fun replaceFragment(fragment: Fragment) {
        fragmentContainerView.visibility = View.VISIBLE
        content.setBackgroundColor(getColorCompat(R.color.background))
        supportFragmentManager.beginTransaction()
                .replace(fragmentContainerView.id, fragment)
                .commit()
    }

    private fun onPickMemberResult(viewModel: TvApiLoginViewModel, result: PickMemberResult) {
        // A null memberId, for example when the picker returns without a choice, finishes the
        // activity instead of selecting a member.
        result.memberId?.let { viewModel.selectMember(it) } ?: kotlin.run { finishWithOk() }
    }

    private fun dispatchBackPress() {
        activityViewModel.handleBackPress(this)
    }

    override fun resetToLogin() {
        // Force pop from back stack
        while (supportFragmentManager.fragments.size > 1 && supportFragmentManager.popBackStackImmediate());

        if (supportFragmentManager.topFragment() !is LoginFragment) {
            showLoginFragment()

            // Setting this extra after the fact makes onBackPressed ignore back while the back
            // stack is empty.
            intent.putExtra(KEY_EXTRA_FORCE_LOGIN, true)
        }
    }

    override fun onBackPressed() {
        when {
            // While the remove-device fragment is shown, the view model handles back.
            supportFragmentManager.fragments.any { it is RemoveDeviceFragment } -> dispatchBackPress()

            // Otherwise back is swallowed. Example: after resetToLogin with zero back-stack
            // entries and the force extra true, both conditions fail and nothing happens.
            supportFragmentManager.backStackEntryCount > 0 ||
                !intent.getBooleanExtra(KEY_EXTRA_FORCE_LOGIN, false) -> super.onBackPressed()
        }
    }

    companion object Launcher {

        private const val KEY_EXTRA_FUNCTION = "key_extra_function"
        private const val KEY_EXTRA_LOGIN_WITH_SAVED_SSO = "key_extra_login_with_saved_sso"
        private const val KEY_EXTRA_FORCE_LOGIN = "key_extra_force_login"

        @Suppress("UnnecessaryVariable")
        fun Context.start(
            startFunction: AuthenticationFunction? = null,
            loginWithSavedSso: Boolean = true,
            forceLogin: Boolean = false,
        ) {
            Intent(this, TvApiLoginActivity::class.java).let {
                // Leaving the function extra out when it is null makes processIntent's safe cast
                // yield null. The two booleans are always written.
                if (startFunction != null) {
                    it.putExtra(KEY_EXTRA_FUNCTION, startFunction)
                }
                it.putExtra(KEY_EXTRA_LOGIN_WITH_SAVED_SSO, loginWithSavedSso)
                it.putExtra(KEY_EXTRA_FORCE_LOGIN, forceLogin)
            }.also {
                startActivity(it)
            }
        }
    }
}
