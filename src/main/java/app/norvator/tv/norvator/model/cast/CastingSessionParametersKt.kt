/*
 * An extension that writes the current user's identity fields from a UserDataProvider into this
 * JSONObject and returns the same object for use as casting session parameters.
 */
@file:JvmName("CastingSessionParametersKt")

package app.norvator.tv.norvator.model.cast

import app.norvator.tv.norvator.model.account.UserDataProvider
import org.json.JSONObject

private const val userName: String = "userName"
private const val brandName: String = "brandName"
private const val communityName: String = "communityName"
private const val resellerId: String = "resellerId"
private const val userLogin: String = "userLogin"
private const val userId: String = "userId"

/**
 * apply changes the receiver in place and returns it, so callers can chain. put replaces any
 * existing value stored under the same key.
 */
fun JSONObject.getCastingSessionParameters(userDataProvider: UserDataProvider) = this.apply {
    put(userName, userDataProvider.userName)
    put(brandName, userDataProvider.brand)
    put(communityName, userDataProvider.community)
    put(resellerId, userDataProvider.resellerId)
    put(userLogin, userDataProvider.userLogin)
    // The userId key is filled from userGUID.
    put(userId, userDataProvider.userGUID)
}
