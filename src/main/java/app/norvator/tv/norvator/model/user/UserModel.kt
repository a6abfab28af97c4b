/*
 * Holds an immutable snapshot of one user's account state; because it is Serializable, it can be
 * put in a Bundle.
 */
package app.norvator.tv.norvator.model.user

import java.io.Serializable

data class UserModel(
    val name: String, val namePrefix: String = "", val status: String?,
    val statusColor: Int?, val isLoggedIn: Boolean, val isAccountAvailable: Boolean,
    val isVoucher: Boolean, val myAccountLink: String?, val unsubscribeLink: String?
) : Serializable
