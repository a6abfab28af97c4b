/*
 * Holds provisioning data after the raw ui section has become a UiStructure, combining optional
 * branding and consent with required session, system and ui parts.
 */
package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.DeviceProfile
import app.norvator.tv.norvator.model.tvapi.UiStructure
import app.norvator.tv.norvator.model.tvapi.provision.BrandingProperties
import app.norvator.tv.norvator.model.tvapi.provision.ConsentProperties
import app.norvator.tv.norvator.model.tvapi.provision.SessionProperties

data class MergedProvisionModel(
    val branding: BrandingProperties?,
    val consent: ConsentProperties?,
    val session: SessionProperties,
    val system: SystemResponse,
    val ui: UiStructure
) {

    /**
     * Constructs a new DeviceProfile from ui on every read; nothing is cached.
     */
    val deviceProfile: DeviceProfile
        get() {
            return DeviceProfile(ui)
        }

    /**
     * True only when parameters and registrationUrl both exist and the URL has a non-whitespace
     * character; a null anywhere, or a value like "  ", gives false.
     */
    fun isFreeRegEnabled(): Boolean {
        return system.parameters?.registrationUrl?.isNotBlank() ?: false
    }
}
