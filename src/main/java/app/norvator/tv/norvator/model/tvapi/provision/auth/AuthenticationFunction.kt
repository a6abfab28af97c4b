/*
 * Maps each authentication function key used in provider JSON to the bearer type that call needs;
 * TvApiSsoAuthenticator uses these values as keys of its functions map.
 */
package app.norvator.tv.norvator.model.tvapi.provision.auth

import com.google.gson.annotations.SerializedName

/**
 * Of the 20 values, 13 use CLIENT_SECRET and 7 use SSO_TOKEN.
 */
enum class AuthenticationFunction(val bearer: BearerType) {

    @SerializedName("recover")
    Recover(BearerType.CLIENT_SECRET),
    @SerializedName("demo")
    Demo(BearerType.CLIENT_SECRET),
    @SerializedName("login")
    Login(BearerType.CLIENT_SECRET),
    @SerializedName("packages")
    Packages(BearerType.SSO_TOKEN),
    @SerializedName("register")
    Register(BearerType.CLIENT_SECRET),
    @SerializedName("account")
    Account(BearerType.SSO_TOKEN),
    @SerializedName("change")
    Change(BearerType.SSO_TOKEN),
    @SerializedName("logout")
    Logout(BearerType.SSO_TOKEN),
    @SerializedName("websso")
    WebSso(BearerType.CLIENT_SECRET),
    @SerializedName("receipt")
    Receipt(BearerType.SSO_TOKEN),
    @SerializedName("voucher")
    Voucher(BearerType.CLIENT_SECRET),
    @SerializedName("getvoucher")
    getVoucher(BearerType.CLIENT_SECRET),
    @SerializedName("migrateLogin")
    MigrateLogin(BearerType.CLIENT_SECRET),
    @SerializedName("reversePairingRequest")
    ReversePairingRequest(BearerType.CLIENT_SECRET),
    @SerializedName("reversePairingCheck")
    ReversePairingCheck(BearerType.CLIENT_SECRET),
    /**
     * Confirming a reverse pairing needs the SSO token, while its request and check steps use the
     * client secret.
     */
    @SerializedName("reversePairingConfirm")
    ReversePairingConfirm(BearerType.SSO_TOKEN),
    @SerializedName("simpleSignup")
    SimpleSignup(BearerType.CLIENT_SECRET),
    @SerializedName("loginByToken")
    LoginByToken(BearerType.CLIENT_SECRET),
    @SerializedName("forgotPassword")
    ForgotPassword(BearerType.CLIENT_SECRET),

    Unsupported(BearerType.SSO_TOKEN);

}
