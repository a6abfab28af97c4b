/*
 * Read-only account fields of the logged-in user, each of them nullable.
 */
package app.norvator.tv.norvator.model.account

/** The logged-in user's account data. */
interface UserDataProvider {
    val userName: String?
    val brand: String?
    val community: String?
    val resellerId: String?
    val userLogin: String?
    val userGUID: String?
}
