/*
 * Holds system-property settings that arrive as JSON, mapping each dotted key such as
 * qos.pingInterval to a typed Kotlin field through Gson's SerializedName. Gson matches fields by
 * these annotations, so the Kotlin names can differ from the keys. A key missing from the JSON
 * keeps its constructor default. Most fields are nullable and default to null, so callers can tell
 * an absent setting from an explicit false or zero.
 */
package app.norvator.tv.norvator.model.tvapi.provision

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so on the JVM the class gets a no-argument constructor, which
 * Gson uses. As a result, when their keys are missing, areMembersEnabled stays true,
 * qosPingInterval stays -1, and deviceIntegrityCheck and strictFFWDEnabled stay false. Only
 * qosConsent and firebaseConsent are var, so only they can be reassigned after parsing.
 */
data class SystemPropertiesParams(
    @SerializedName("members.enabled")
    val areMembersEnabled: Boolean? = true,
    @SerializedName("consent.enabled")
    val isConsentEnabled: Boolean? = null,
    @SerializedName("qos.enabled")
    val qosEnabled: Boolean? = null,
    @SerializedName("qos.pingInterval")
    val qosPingInterval: Int = -1,
    @SerializedName("qos.consent")
    var qosConsent: String? = null,
    @SerializedName("firebase.enabled")
    val firebaseEnabled: Boolean? = null,
    @SerializedName("firebase.consent")
    var firebaseConsent: String? = null,
    @SerializedName("ga.account")
    val gaAccount: String? = null,
    @SerializedName("ga.consent")
    val gaConsent: String? = null,
    @SerializedName("ga.enabled")
    val gaEnabled: Boolean? = null,
    @SerializedName("csat.baseUrl")
    val csatBaseUrl: String? = null,
    @SerializedName("appsflyer.enabled")
    val isAppsflyerEnabled: Boolean? = null,
    @SerializedName("appsflyer.consent")
    val appsflyerConsent: String? = null,
    @SerializedName("endlessPlay.cuePoint.VOD")
    val vodCuePoint: Long? = null,
    @SerializedName("endlessPlay.cuePoint.Catchup")
    val catchupCuePoint: Long? = null,
    @SerializedName("endlessPlay.cuePoint.PVR")
    val pvrCuePoint: Long? = null,
    @SerializedName("endlessPlay.cuePoint.EPG")
    val epgCuePoint: Long? = null,
    @SerializedName("freeRegistration.baseUrl")
    val registrationUrl: String? = null,
    @SerializedName("freeRegistration.moreInfoUrl")
    val moreInformationUrl: String? = null,
    @SerializedName("forgotPassword.url")
    val forgotPasswordUrl: String? = null,
    @SerializedName("tvapi.simplecache.ttl")
    val cacheValiditySeconds: Int? = null,
    @SerializedName("smartlib.enabled")
    val smartlibEnabled: Boolean? = null,
    @SerializedName("smartlib.service")
    val smartlibService: String? = null,
    @SerializedName("smartlib.logLevel")
    val smartlibLogLevel: Int? = null,
    @SerializedName("smartlib.domainNames")
    val smartlibDomainNames: String? = null,
    @SerializedName("ping.enabled")
    val pingEnabled: Boolean? = null,
    @SerializedName("progress.image")
    val progressImage: String? = null,
    @SerializedName("welcome.image")
    val welcomeImage: String? = null,
    @SerializedName("download2go.bitrates")
    val d2gBitrates: List<Int>? = null,
    @SerializedName("Integrity.Check")
    val deviceIntegrityCheck: Boolean = false,
    @SerializedName("strictffwd.enabled")
    val strictFFWDEnabled: Boolean = false,
)
