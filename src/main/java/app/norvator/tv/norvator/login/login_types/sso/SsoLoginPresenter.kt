/*
 * Builds the SSO page address and then judges each address the web view reaches. Only addresses
 * under REDIRECT_URL are claimed as the app's: the close address ends the flow, and an address
 * carrying a token starts the login.
 */
package app.norvator.tv.norvator.login.login_types.sso

import actions.ActivityActions
import analytics.AppsFlyerManager
import android.content.SharedPreferences
import android.net.Uri
import base.DeviceInfo
import config.BaseUrlHelper
import data.DataProvider
import presenters.LoginNavigator
import presenters.LoginPresenter

/**
 * The SSO login: the TV API's login page is opened for this device; the page ends on the app's own
 * address, with the SSO token of the account that signed in (which logs in, and is kept for a later
 * login) or on its close address (no login).
 */
class SsoLoginPresenter(
    dependencies: DataProvider,
    activityActions: ActivityActions,
    private val preferences: SharedPreferences,
    appsFlyerManager: AppsFlyerManager,
    private val baseUrlHelper: BaseUrlHelper,
    private val deviceInfo: DeviceInfo
) : LoginPresenter(dependencies, activityActions, appsFlyerManager, LoginNavigator(activityActions.activity), null, null) {

    /**
     * Uri.Builder percent-encodes the added values. For example, with deviceId "d1" the page gets
     * "?redirect_uri=norvator%3A%2F%2Fsso&deviceId=d1".
     */
    override fun getInitialUrl(): String = Uri.parse(baseUrlHelper.ssoLoginUrl()).buildUpon()
        .appendQueryParameter("redirect_uri", REDIRECT_URL)
        .appendQueryParameter("deviceId", deviceInfo.deviceId)
        .build().toString()

    /** An address of the app's own: one with a token logs in with it. */
    override fun isInternalUrl(url: String): Boolean {
        // The close address is left to isFinishUrl, so it is never treated as internal.
        if (!url.startsWith(REDIRECT_URL) || isFinishUrl(url)) return false
        Uri.parse(url).getQueryParameter("token")?.let { token ->
            login { dependencies.tvApi().ssoLogin(token).also { preferences.edit().putString(KEY_SSO_TOKEN, token).apply() } }
        }
        return true
    }

    override fun isFinishUrl(url: String): Boolean = url.startsWith("$REDIRECT_URL/close")

    companion object {
        const val REDIRECT_URL = "norvator://sso"
        const val KEY_SSO_TOKEN = "sso_token"
    }
}
