/*
 * Picks between the two login APIs; callers branch on the constant.
 */
package app.norvator.tv.norvator.model.deeplink

/** The API a login goes through: the subscriber API (the mobile login) or the TV API. */
enum class AuthenticationApi {
    SAPI,
    TVAPI
}
