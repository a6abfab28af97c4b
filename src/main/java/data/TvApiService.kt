/*
 * Declares the TV API's HTTP endpoints for Retrofit, which builds the implementation. Each method
 * only creates a Call, and nothing is sent until the caller executes or enqueues it. The paths
 * have no leading slash, so they resolve against the base URL the Retrofit instance was built
 * with. Query parameters passed as null (channel type, search category, playlist, subtitle, audio)
 * are left out of the URL, so the server sees them as absent rather than empty. The three logins
 * answer the same LoginResponse and the three parental-PIN calls the same PinLockout, so one
 * handler can read each group.
 */
package data

import app.norvator.tv.norvator.model.channel.BouquetChannelResponse
import app.norvator.tv.norvator.model.channel.Epg
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.parentalControl.PinChange
import app.norvator.tv.norvator.model.parentalControl.PinLockout
import app.norvator.tv.norvator.model.parentalControl.PinVerification
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.provision.ConsentProperties
import app.norvator.tv.norvator.model.tvapi.Settings
import app.norvator.tv.norvator.model.tvapi.response.AssetListResponse
import app.norvator.tv.norvator.model.tvapi.response.BingeWatchInfoResponse
import app.norvator.tv.norvator.model.tvapi.response.EpgScheduleResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortAssetResponse
import app.norvator.tv.norvator.model.tvapi.response.StopMarkerUpdate
import app.norvator.tv.norvator.model.tvapi.response.StopMarkerUpdateResponse
import app.norvator.tv.norvator.model.tvapi.response.SystemResponse
import app.norvator.tv.norvator.model.tvapi.response.WellKnownResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The TV API calls the app makes.
 */
interface TvApiService {
    /**
     * Takes no arguments, so every call asks for the same resource; the converter of the Retrofit
     * instance decodes the answer as WellKnownResponse.
     */
    @GET("well-known")
    fun wellKnown(): Call<WellKnownResponse>

    /**
     * Like wellKnown, a bare GET with no parameters, decoded as SystemResponse.
     */
    @GET("system")
    fun system(): Call<SystemResponse>

    /** The channel bouquet; with a source type (e.g. "ott") only the channels that have one. */
    @GET("channels")
    fun channels(@Query("type") sourceType: String?): Call<List<BouquetChannelResponse>>

    /** Programmes of the given channels (ids joined by ',') that overlap the time window. */
    @GET("epg")
    fun epg(@Query("channels") channelIds: String, @Query("start") start: String, @Query("end") end: String): Call<EpgScheduleResponse>

    /** The channel line-up with its offer and community flags (read by EpgDeserializer). */
    @GET("lineup")
    fun lineup(): Call<Epg>

    /** The logged-in user's settings. */
    @GET("settings")
    fun settings(): Call<Settings>

    /**
     * The id fills the {locId} segment, and Retrofit percent-encodes path values, so an id holding
     * a slash stays one segment: "a/b" is sent as programs/a%2Fb.
     */
    @GET("programs/{locId}")
    fun program(@Path("locId") locId: String): Call<Program>

    /** The consents (GDPR) the user is asked for. */
    @GET("consent")
    fun consent(): Call<ConsentProperties>

    /** Logs in with a pairing code or user name and password; answers the session token. */
    @POST("login")
    fun login(@Body request: LoginRequest): Call<LoginResponse>
    /** Saves a stop marker, with how playback was started and the tracks that were on. */
    @POST("stop-markers")
    fun saveStopMarker(@Body update: StopMarkerUpdate, @Query("playlist") playlist: String?, @Query("startingPoint") startingPoint: String,
                       @Query("autoPlay") autoPlay: Boolean, @Query("subtitle") subtitle: String?, @Query("audio") audio: String?): Call<StopMarkerUpdateResponse>

    /** The media URL the player plays for an asset or channel. */
    @GET("media-url/{assetId}")
    fun mediaUrl(@Path("assetId") assetId: String): Call<MediaUrl>

    /** The assets whose title holds the query, of one category (asset type) or all. */
    @GET("search")
    fun search(@Query("query") query: String, @Query("category") category: String?): Call<AssetListResponse>

    /** Sends an SMS code to a phone number; answers the number encrypted, which the code's login names. */
    @POST("sms/send")
    fun sendSmsCode(@Body request: SmsCodeRequest): Call<SmsCodeResponse>

    /** Logs in with the SMS code sent to the (encrypted) number. */
    @POST("sms/challenge")
    fun smsLogin(@Body challenge: app.norvator.tv.norvator.model.sms.SmsChallengeData): Call<LoginResponse>

    /** Logs in with the token the SSO login page gave. */
    @POST("sso/login")
    fun ssoLogin(@Body request: SsoLoginRequest): Call<LoginResponse>

    /** The account's members (profiles) and how many it may have. */
    @GET("members")
    fun members(): Call<app.norvator.tv.norvator.model.tvapi.response.MemberListResponse>

    /**
     * Posts a MemberRequest to the members collection; updateMember sends the same request type
     * with PUT to one member's path, so one request model serves both calls.
     */
    @POST("members")
    fun createMember(@Body request: MemberRequest): Call<app.norvator.tv.norvator.model.tvapi.response.MemberResponse>

    /**
     * The id in the path picks the member and the body carries its fields; the answer has the same
     * MemberResponse shape as the one from createMember.
     */
    @retrofit2.http.PUT("members/{id}")
    fun updateMember(@Path("id") id: String, @Body request: MemberRequest): Call<app.norvator.tv.norvator.model.tvapi.response.MemberResponse>

    /** One asset as the TV API has it now. */
    @GET("assets/{assetId}")
    fun asset(@Path("assetId") assetId: String): Call<ShortAssetResponse>

    /** The episode of the series to watch after this one, and where to start it. */
    @GET("binge-watch/{assetId}")
    fun bingeWatch(@Path("assetId") assetId: String): Call<BingeWatchInfoResponse>

    /** The assets offered to play after this one (of the playlist it was played from). */
    @GET("assets/{assetId}/next")
    fun nextAssets(@Path("assetId") assetId: String, @Query("playlist") playlist: String?): Call<AssetListResponse>

    /** The parental PIN's lockout; verify and change answer 403 for a wrong PIN, 429 while locked. */
    @GET("parental-pin")
    fun parentalPin(): Call<PinLockout>

    /**
     * A wrong PIN or a lockout is a non-2xx status, so Retrofit gives a Response with a null body
     * and decodes no PinLockout; the caller has to branch on the status code and read the error
     * body if it needs one.
     */
    @POST("parental-pin/verify")
    fun verifyParentalPin(@Body body: PinVerification): Call<PinLockout>

    /**
     * The body carries the PinChange, and the answer type matches verifyParentalPin's, so the same
     * handler can read the lockout after either call.
     */
    @POST("parental-pin/change")
    fun changeParentalPin(@Body body: PinChange): Call<PinLockout>

    /** The account's devices (set-top boxes, smart TVs, phones). */
    @GET("devices")
    fun devices(): Call<List<DeviceEntry>>
}
