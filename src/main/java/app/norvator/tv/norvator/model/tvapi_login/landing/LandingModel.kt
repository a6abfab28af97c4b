/*
 * Bundles the authentication functions and session properties that the landing state reads; both
 * have defaults.
 */
package app.norvator.tv.norvator.model.tvapi_login.landing

import app.norvator.tv.norvator.model.tvapi.provision.SessionProperties
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunctionItem

/**
 * The defaults let LandingModel() stand for an empty state, with no functions mapped and both
 * session property fields null.
 */
data class LandingModel(
    val authenticationFunctions: Map<AuthenticationFunction, AuthenticationFunctionItem> = emptyMap(),
    val sessionProperties: SessionProperties = SessionProperties(null, null)
)
