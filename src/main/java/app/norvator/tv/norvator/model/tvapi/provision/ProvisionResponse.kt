/*
 * The provisioning answer Gson reads: session, branding and ui are declared non-null, while
 * system, consent and both provider fields are nullable. The JSON key "provider" fills
 * authenticator and "providers" fills authenticators, the single and list forms of the same login
 * provider data.
 */
package app.norvator.tv.norvator.model.tvapi.provision

import app.norvator.tv.norvator.model.tvapi.provision.auth.TvApiSsoAuthenticatorResponse
import app.norvator.tv.norvator.model.tvapi.response.SystemResponse
import app.norvator.tv.norvator.model.tvapi.response.UiStructureResponse
import com.google.gson.annotations.SerializedName

data class ProvisionResponse(
    @SerializedName("session") val session: SessionProperties,
    @SerializedName("system") val system: SystemResponse?,
    @SerializedName("provider") val authenticator: TvApiSsoAuthenticatorResponse?,
    @SerializedName("providers") val authenticators: List<TvApiSsoAuthenticatorResponse>?,
    @SerializedName("branding") val branding: BrandingProperties,
    @SerializedName("consent") val consent: ConsentProperties?,
    @SerializedName("ui") val ui: UiStructureResponse
)
