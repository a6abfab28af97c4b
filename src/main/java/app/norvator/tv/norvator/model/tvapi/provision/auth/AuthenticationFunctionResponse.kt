/*
 * Maps a JSON object whose keys name authentication functions onto one nullable
 * AuthenticationFunctionItem each, so Gson can deserialize it in a single pass.
 */
package app.norvator.tv.norvator.model.tvapi.provision.auth

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable because Gson leaves a field null when its key is absent from the
 * JSON. Checking for null is then the way to tell whether a function was supplied. Only
 * migrateLogin accepts two spellings: either "migratelogin" or "migrateLogin" fills it, and
 * serialization writes "migratelogin". If both keys appear, the one Gson reads last wins.
 */
data class AuthenticationFunctionResponse(
    @SerializedName("recover")
    val recover: AuthenticationFunctionItem?,
    @SerializedName("demo")
    val demo: AuthenticationFunctionItem?,
    @SerializedName("login")
    val login: AuthenticationFunctionItem?,
    @SerializedName("packages")
    val packages: AuthenticationFunctionItem?,
    @SerializedName("register")
    val register: AuthenticationFunctionItem?,
    @SerializedName("account")
    val account: AuthenticationFunctionItem?,
    @SerializedName("change")
    val change: AuthenticationFunctionItem?,
    @SerializedName("logout")
    val logout: AuthenticationFunctionItem?,
    @SerializedName("websso")
    val websso: AuthenticationFunctionItem?,
    @SerializedName("receipt")
    val receipt: AuthenticationFunctionItem?,
    @SerializedName("voucher")
    val voucher: AuthenticationFunctionItem?,
    @SerializedName("getvoucher")
    val getvoucher: AuthenticationFunctionItem?,
    @SerializedName(value = "migratelogin", alternate = ["migrateLogin"])
    val migrateLogin: AuthenticationFunctionItem?,
    @SerializedName("reversePairingRequest")
    val reversePairingRequest: AuthenticationFunctionItem?,
    @SerializedName("reversePairingCheck")
    val reversePairingCheck: AuthenticationFunctionItem?,
    @SerializedName("reversePairingConfirm")
    val reversePairingConfirm: AuthenticationFunctionItem?,
    @SerializedName("simpleSignup")
    val simpleSignup: AuthenticationFunctionItem?,
    @SerializedName("loginByToken")
    val loginByToken: AuthenticationFunctionItem?,
    @SerializedName("forgotPassword")
    val forgotPassword: AuthenticationFunctionItem?,
)
