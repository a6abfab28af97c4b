/*
 * Converts a ProvisionResponse into a Provision for the rest of the app. It holds no state. map
 * chooses which authenticators to use based on the SSO flag, computes isM7moveRequired, and copies
 * session, system, branding, consent and ui unchanged. Each chosen authenticator goes through
 * mapProviders. mapProviders copies the authenticator's plain fields and uses
 * mapAuthenticationFunctions to turn its nullable per-function fields into a map keyed by
 * AuthenticationFunction.
 */
package app.norvator.tv.norvator.model.tvapi.provision

import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunctionItem
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunctionResponse
import app.norvator.tv.norvator.model.tvapi.provision.auth.TvApiSsoAuthenticator
import app.norvator.tv.norvator.model.tvapi.provision.auth.TvApiSsoAuthenticatorResponse

object ProvisionMapper {

    /**
     * A null response yields an empty map, and only non-null fields become entries. Each field has
     * its own key, so nothing is overwritten. For example, a response with only login and logout
     * set gives a two-entry map.
     */
    private fun mapAuthenticationFunctions(functions: AuthenticationFunctionResponse?): Map<AuthenticationFunction, AuthenticationFunctionItem> {

        val resultMap = mutableMapOf<AuthenticationFunction, AuthenticationFunctionItem>()

        functions?.let {
            it.recover?.let { func -> resultMap[AuthenticationFunction.Recover] = func }
            it.demo?.let { func -> resultMap[AuthenticationFunction.Demo] = func }
            it.login?.let { func -> resultMap[AuthenticationFunction.Login] = func }
            it.packages?.let { func -> resultMap[AuthenticationFunction.Packages] = func }
            it.register?.let { func -> resultMap[AuthenticationFunction.Register] = func }
            it.account?.let { func -> resultMap[AuthenticationFunction.Account] = func }
            it.change?.let { func -> resultMap[AuthenticationFunction.Change] = func }
            it.logout?.let { func -> resultMap[AuthenticationFunction.Logout] = func }
            it.websso?.let { func -> resultMap[AuthenticationFunction.WebSso] = func }
            it.receipt?.let { func -> resultMap[AuthenticationFunction.Receipt] = func }
            it.voucher?.let { func -> resultMap[AuthenticationFunction.Voucher] = func }
            it.getvoucher?.let { func -> resultMap[AuthenticationFunction.getVoucher] = func }
            it.migrateLogin?.let { func -> resultMap[AuthenticationFunction.MigrateLogin] = func }
            it.reversePairingCheck?.let { func -> resultMap[AuthenticationFunction.ReversePairingCheck] = func }
            it.reversePairingConfirm?.let { func -> resultMap[AuthenticationFunction.ReversePairingConfirm] = func }
            it.reversePairingRequest?.let { func -> resultMap[AuthenticationFunction.ReversePairingRequest] = func }
            it.simpleSignup?.let { func -> resultMap[AuthenticationFunction.SimpleSignup] = func }
            it.loginByToken?.let { func -> resultMap[AuthenticationFunction.LoginByToken] = func }
            it.forgotPassword?.let { func -> resultMap[AuthenticationFunction.ForgotPassword] = func }

        }

        return resultMap
    }

    /**
     * Produces one TvApiSsoAuthenticator per response, in the same order. Only
     * authenticationFunctions is reshaped; the other fields are copied as they are.
     */
    private fun mapProviders(authenticators: List<TvApiSsoAuthenticatorResponse>): List<TvApiSsoAuthenticator> {
        return authenticators.map { authenticator ->
            TvApiSsoAuthenticator(
                title = authenticator.title,
                key = authenticator.key,
                type = authenticator.type,
                default = authenticator.default,
                authenticationFunctions = mapAuthenticationFunctions(authenticator.authenticationFunctions),
                forcedRefresh = authenticator.forcedRefresh,
                forcedRefreshDelay = authenticator.forcedRefreshDelay
            )
        }
    }

    fun map(source: ProvisionResponse, isSsoFlowEnabled: Boolean): Provision {
        // A single SSO authenticator takes precedence over the list when the SSO flow is enabled
        val authenticator = if (isSsoFlowEnabled) source.authenticator else null
        // If the flag is off or source.authenticator is null, the list is used instead. When that
        // list is also null, authenticators stays null.
        val authenticators = authenticator?.let { listOf(it) } ?: source.authenticators
        // This checks the original list, not the chosen authenticators. With the flag on, a single
        // authenticator present and an "m7_sso" entry in the list, the result is true even though
        // the list is replaced. It is false when the flag is off or the list is null.
        val isM7moveRequired = isSsoFlowEnabled && source.authenticators?.any { it.type == "m7_sso" } == true
        // A null authenticators value stays null instead of becoming an empty list.
        return Provision(
            session = source.session,
            system = source.system,
            authenticators = authenticators?.let { mapProviders(it) },
            branding = source.branding,
            consent = source.consent,
            ui = source.ui,
            isM7moveRequired = isM7moveRequired
        )
    }
}
