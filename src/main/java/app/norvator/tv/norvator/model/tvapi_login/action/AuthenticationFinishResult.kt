/*
 * Closed set of outcomes for finishing authentication, each carrying an optional message key.
 */
package app.norvator.tv.norvator.model.tvapi_login.action

/**
 * Subclasses only pass messageKey through, so a when over Success, Error and LogOut covers every
 * case without an else branch.
 */
sealed class AuthenticationFinishResult(val messageKey: String? = null) {

    class Success(messageKey: String? = null) : AuthenticationFinishResult(messageKey)

    class Error(messageKey: String? = null) : AuthenticationFinishResult(messageKey)

    class LogOut(messageKey: String? = null) : AuthenticationFinishResult(messageKey)
}
