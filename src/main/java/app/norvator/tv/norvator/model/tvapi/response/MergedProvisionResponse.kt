/*
 * Receives the merged provisioning JSON through Gson and keeps the ui section in its raw
 * UiStructureResponse form. toModel then replaces that section with a UiStructure supplied by the
 * caller and returns a MergedProvisionModel.
 */
package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.UiStructure
import app.norvator.tv.norvator.model.tvapi.provision.BrandingProperties
import app.norvator.tv.norvator.model.tvapi.provision.ConsentProperties
import app.norvator.tv.norvator.model.tvapi.provision.SessionProperties
import com.google.gson.annotations.SerializedName

data class MergedProvisionResponse(
    @SerializedName("branding")
    val branding: BrandingProperties?,

    @SerializedName("consent")
    val consent: ConsentProperties?,

    @SerializedName("session")
    val session: SessionProperties,

    @SerializedName("system")
    val system: SystemResponse,

    @SerializedName("ui")
    val ui: UiStructureResponse
) {

    /**
     * Copies branding, consent, session and system unchanged and ignores the parsed ui field, so
     * any conversion of ui happens outside this method.
     */
    fun toModel(uiStructure: UiStructure): MergedProvisionModel {
        return MergedProvisionModel(
            branding = branding,
            consent = consent,
            session = session,
            system = system,
            ui = uiStructure
        )
    }
}
