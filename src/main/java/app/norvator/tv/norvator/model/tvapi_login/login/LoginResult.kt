package app.norvator.tv.norvator.model.tvapi_login.login

/** How a TV API login ended. */
sealed class LoginResult

/** No session: the login form is needed. */
object LoginError : LoginResult()

/** Logged in; pickMember when a member (profile) must be chosen next. */
data class LoginSuccess(val pickMember: Boolean) : LoginResult()
