/*
 * Holds operator branding from provisioning JSON as two string maps, label variables and web
 * links, which Gson reads under the serialized names.
 */
package app.norvator.tv.norvator.model.tvapi.provision

import com.google.gson.annotations.SerializedName

data class BrandingProperties(
    @SerializedName("labelVariables")
    val labelVariables: Map<String,String>,
    @SerializedName("operatorWebLinks")
    val operatorWebLinks: Map<String,String>
){
    /**
     * Compile-time key strings for branding lookups; Map.get returns null for any key the payload
     * left out.
     */
    companion object {
        const val TERMS_AND_CONDITIONS_LINK = "tnc"
        const val PRIVACY_LINK = "privacy"
        const val IN_APP_TERMS_LINK = "iapTnc"
        const val FAQ_LINK = "faq"
        const val SUPPORT_LINK = "support"
        const val PAYMENT_LINK = "payment"
        const val MY_ACCOUNT_LINK = "myAccount"
        const val UNSUBSCRIBE = "unsubscribe"
        const val ABOUT_LINK = "about"
    }
}
