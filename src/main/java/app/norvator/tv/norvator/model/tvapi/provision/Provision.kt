/*
 * Gson model of the provisioning response, combining session, system, provider, branding, consent
 * and UI sections; system, providers and consent are nullable, the others are not.
 */
package app.norvator.tv.norvator.model.tvapi.provision

import app.norvator.tv.norvator.model.tvapi.provision.auth.TvApiSsoAuthenticator
import app.norvator.tv.norvator.model.tvapi.response.SystemResponse
import app.norvator.tv.norvator.model.tvapi.response.UiStructureResponse
import com.google.gson.annotations.SerializedName

data class Provision(
    @SerializedName("session")
    val session: SessionProperties,
    @SerializedName("system")
    val system: SystemResponse?,
    @SerializedName("providers")
    val authenticators: List<TvApiSsoAuthenticator>?,
    @SerializedName("branding")
    val branding: BrandingProperties,
    @SerializedName("consent")
    val consent: ConsentProperties?,
    @SerializedName("ui")
    val ui: UiStructureResponse,
    val isM7moveRequired: Boolean = false,
)
