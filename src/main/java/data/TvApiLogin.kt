package data

/**
 * What the TV API's login call takes: a pairing code, or a user name with its password; with the
 * device's id the login takes one of the account's device places (replaceDevice: the one it frees).
 */
data class LoginRequest(
    val pairingCode: String? = null,
    val username: String? = null,
    val password: String? = null,
    val deviceId: String? = null,
    val replaceDevice: String? = null
)

/** The session token a successful login answers. */
data class LoginResponse(val token: String)

/** The phone number an SMS code is sent to. */
data class SmsCodeRequest(val msisdn: String)

/** The number the code was sent to, encrypted by the TV API. */
data class SmsCodeResponse(val encryptedMsisdn: String)

/** The token of an account's SSO sign-in. */
data class SsoLoginRequest(val ssoToken: String)

/** A member's name and whether it is a child's. */
data class MemberRequest(val name: String, val kids: Boolean)
