/*
 * Wraps the Retrofit TvApiService. execute runs a call on the calling thread and throws
 * HttpException for any non-2xx answer or empty body. cached first looks the answer up in
 * SessionCache under a fixed key, and stores it there after a successful call. The well-known,
 * system, channels, settings, lineup and consent answers go through cached; every other call hits
 * the network each time. Every call blocks the calling thread for its round trip.
 */
package data

import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.channel.Epg
import app.norvator.tv.norvator.model.channel.toModel
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.response.AssetListResponse
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.parentalControl.PinChange
import app.norvator.tv.norvator.model.parentalControl.PinLockout
import app.norvator.tv.norvator.model.parentalControl.PinVerification
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.provision.ConsentProperties
import app.norvator.tv.norvator.model.tvapi.Settings
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.mapper.AssetsMapper
import app.norvator.tv.norvator.model.tvapi.mapper.BingeWatchInfoMapper
import app.norvator.tv.norvator.model.tvapi.mapper.EpgScheduleResponseMapper
import app.norvator.tv.norvator.model.tvapi.response.BingeWatchInfo
import app.norvator.tv.norvator.model.tvapi.toDeletableType
import app.norvator.tv.norvator.model.tvapi.response.StopMarkerUpdate
import app.norvator.tv.norvator.model.tvapi.response.StopMarkerUpdateResponse
import app.norvator.tv.norvator.model.tvapi.response.SystemResponse
import app.norvator.tv.norvator.model.tvapi.response.WellKnownResponse
import cache.SessionCache
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import retrofit2.Call
import retrofit2.HttpException

/**
 * Runs the TV API calls and keeps their answers for the session.
 */
class TvApiRepository(private val service: TvApiService, private val sessionCache: SessionCache) {

    fun wellKnown(): WellKnownResponse = cached("well-known") { service.wellKnown() }

    fun system(): SystemResponse = cached("system") { service.system() }

    /**
     * The cache holds the raw answer under one key per source type, "channels:null" when none is
     * given. toModel maps it again on every call.
     */
    fun channels(sourceType: String? = null): List<BouquetChannelModel> =
        cached("channels:$sourceType") { service.channels(sourceType) }.toModel()

    /** The programmes of each channel (by channel id) between start and end (ms since epoch). */
    fun epg(channels: List<BouquetChannelModel>, start: Long, end: Long): Map<String, List<ShortEpg>> {
        // Channel ids are joined with commas, so channels a and b give "a,b". The answer isn't
        // cached, so each time window is fetched anew.
        val ids = channels.joinToString(",") { it.channelAsset.id }
        val response = execute(service.epg(ids, isoTime(start), isoTime(end)))
        return EpgScheduleResponseMapper.map(channels, listOf(response))
    }

    fun settings(): Settings = cached("settings") { service.settings() }

    fun lineup(): Epg = cached("lineup") { service.lineup() }

    fun program(locId: String): Program = execute(service.program(locId))

    fun consent(): ConsentProperties = cached("consent") { service.consent() }

    /** The session token of the account that the request names; HttpException when none matches. */
    fun login(request: LoginRequest): String = execute(service.login(request)).token

    /** Sends the number an SMS code; the encrypted number that the code's login names. */
    fun sendSmsCode(msisdn: String): String = execute(service.sendSmsCode(SmsCodeRequest(msisdn))).encryptedMsisdn

    /**
     * Takes the encryptedMsisdn answered by sendSmsCode, not the plain number, together with the
     * code.
     */
    fun smsLogin(encryptedMsisdn: String, code: String): String =
        execute(service.smsLogin(app.norvator.tv.norvator.model.sms.SmsChallengeData(encryptedMsisdn, code))).token

    fun ssoLogin(ssoToken: String): String = execute(service.ssoLogin(SsoLoginRequest(ssoToken))).token

    /**
     * Goes to the network each time, so members saved through saveMember show up on the next call.
     */
    fun members(): app.norvator.tv.norvator.model.tvapi.response.MemberListResponse = execute(service.members())

    /** A new member of the account (id null) or the member renamed. */
    fun saveMember(id: String?, name: String, kids: Boolean): app.norvator.tv.norvator.model.tvapi.response.MemberResponse =
        execute(if (id == null) service.createMember(MemberRequest(name, kids)) else service.updateMember(id, MemberRequest(name, kids)))
    fun saveStopMarker(update: StopMarkerUpdate, playlist: String?, startingPoint: String, autoPlay: Boolean, subtitle: String?, audio: String?): StopMarkerUpdateResponse =
        execute(service.saveStopMarker(update, playlist, startingPoint, autoPlay, subtitle, audio))

    fun mediaUrl(assetId: String): MediaUrl = execute(service.mediaUrl(assetId))

    fun search(query: String, category: String?): AssetListResponse = execute(service.search(query, category))

    /**
     * The raw answer is mapped to the app's model on every call; asset and bingeWatch cache
     * nothing.
     */
    fun asset(assetId: String): ShortAsset = AssetsMapper.mapShortAsset(execute(service.asset(assetId)))

    fun bingeWatch(assetId: String): BingeWatchInfo = BingeWatchInfoMapper.map(execute(service.bingeWatch(assetId)))

    /**
     * A missing seriesGrouped counts as false and a missing deletable stays null; the asset list
     * comes from AssetsMapper over the whole answer.
     */
    fun nextAssets(assetId: String, playlist: String?): NextAssetsModel = execute(service.nextAssets(assetId, playlist)).let {
        NextAssetsModel(it.nextAsset, AssetsMapper.map(it), it.seriesGrouped ?: false, it.playlist, it.deletable?.toDeletableType())
    }

    fun parentalPin(): PinLockout = execute(service.parentalPin())

    /** HttpException 403 for a wrong PIN, 429 while entries are locked (the body a [PinLockout]). */
    fun verifyParentalPin(pin: String): PinLockout = execute(service.verifyParentalPin(PinVerification(pin)))

    fun changeParentalPin(oldPin: String, newPin: String): PinLockout = execute(service.changeParentalPin(PinChange(oldPin, newPin)))

    fun devices(): List<DeviceEntry> = execute(service.devices())

    /**
     * A cache hit answers without a call. A failed call throws before put, so errors are never
     * cached and the next call tries again.
     */
    private fun <T : Any> cached(key: String, call: () -> Call<T>): T {
        sessionCache.get<T>(key)?.let { return it }
        return execute(call()).also { sessionCache.put(key, it) }
    }

    private fun <T : Any> execute(call: Call<T>): T {
        val response = call.execute()
        if (!response.isSuccessful) throw HttpException(response)
        // A 2xx answer with no body, such as 204, also throws HttpException, so callers never get
        // null.
        return response.body() ?: throw HttpException(response)
    }

    /**
     * Formats in GMT to whole seconds with a literal Z, so time 0 ends in 00:00:00Z and
     * milliseconds are dropped. A new SimpleDateFormat per call keeps threads from sharing one,
     * which isn't thread-safe.
     */
    private fun isoTime(time: Long): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }.format(Date(time))

    companion object {
        /** The TV API's address; the system property "tvapi.url" points it elsewhere (a local stand-in). */
        const val DEFAULT_URL = "https://tvapi.norvator.tv/"

        // The property is read on every call, not once.
        fun baseUrl(): String = System.getProperty("tvapi.url") ?: DEFAULT_URL
    }
}
