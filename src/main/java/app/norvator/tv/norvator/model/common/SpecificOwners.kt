/*
 * Maps each owner name to an app package id, from which a store link is built.
 */
package app.norvator.tv.norvator.model.common

enum class SpecificOwners(val ownerName: String, val packageName: String){
    VOYO("voyo", "net.cme.voyo.ro"),
    ANTENA("antena", "ro.antenaplay.app"),
    VIAPLAY("viaplay", "com.viaplay.android"),
    RTL_MOST("rtlmost", "hu.telekomnewmedia.android.rtlmost")
    ;

    fun getStoreUrl() = "market://details?id=${packageName}"
}
