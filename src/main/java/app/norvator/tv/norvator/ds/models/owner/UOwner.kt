/*
 * Returns the URL of the first icon whose format is png and background dark, else an empty string.
 */
package app.norvator.tv.norvator.ds.models.owner

import app.norvator.tv.norvator.model.tvapi.AssetOwner

val AssetOwner.icon: String
    get() {
        this.icons.forEach {
            if (it.format == "png" && it.bg == "dark") {
                return it.url
            }
        }
        return ""
    }
