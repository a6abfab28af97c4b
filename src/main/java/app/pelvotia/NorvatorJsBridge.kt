/*
 * Exposes device, launcher-channel, installed-app, network and playback operations to page script
 * in a WebView: each @JavascriptInterface method is called from script and returns a primitive or
 * a JSON string. Playback calls go to the main JsPlayerBridge, and getPlayerBridge hands out
 * either that bridge or the picture-in-picture one by index. Many methods cast parent to
 * FullscreenActivity, so the bridge must be built with that activity as parent. getChannels also
 * refills the main player's channel list on its UI handler. getCASInfo gathers service replies in
 * a coroutine on scope and reports them back through the activity, and all preview-channel edits
 * in addPreviewChannel run while holding a lock on TvLauncherUtils.
 */
package app.pelvotia

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Bitmap
import android.media.AudioFormat
import android.media.AudioManager
import android.media.MediaCodecList
import android.media.UnsupportedSchemeException
import android.media.tv.TvContract
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.util.Base64
import android.util.JsonReader
import android.util.JsonWriter
import android.view.accessibility.CaptioningManager
import android.webkit.JavascriptInterface

import androidx.core.database.getLongOrNull
import androidx.core.database.getStringOrNull
import androidx.core.graphics.drawable.toBitmap
import androidx.media3.common.util.Log
import androidx.tvprovider.media.tv.Channel
import androidx.tvprovider.media.tv.ChannelLogoUtils
import androidx.tvprovider.media.tv.PreviewChannel
import androidx.tvprovider.media.tv.PreviewChannelHelper
import androidx.tvprovider.media.tv.PreviewProgram
import androidx.tvprovider.media.tv.Program
import androidx.tvprovider.media.tv.TvContractCompat
import androidx.tvprovider.media.tv.TvContractCompat.WatchNextPrograms

import app.channels.ChannelEntry
import apps.AppLists
import app.watchnext.AssetHelper
import dvbscan.DvbScanActivity
import previews.PreviewAssets

import com.obteria.kplus.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.ISODateTimeFormat
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import tv.norvator.htmlapp.DeviceId
import tv.norvator.htmlapp.FullscreenActivity
import tv.norvator.htmlapp.NoNetworkActivity
import tv.norvator.htmlapp.TvLauncherUtils

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.StringReader
import java.io.StringWriter
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Collections
import java.util.Locale

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * JavaScript bridge exposed to the HTML app via `@JavascriptInterface`.
 *
 * Player operations are delegated to [playerBridge] (and [pipPlayerBridge]
 * for picture-in-picture).
 */
@Suppress("unused")
class NorvatorJsBridge(
    private val ctx: Context,
    private val parent: Finishable,
    private val parentPlayer: TvPlayerController,
    parentPiPPlayer: TvPlayerController,
    /**
     * Scope for the coroutines started by the bridge.
     */
    private val scope: CoroutineScope,
) {

    /**
     * Wraps parentPlayer together with its playbackState; every player call in this class goes
     * through this bridge, except the one getPlayerBridge returns for id 1.
     */
    private val playerBridge =
        JsPlayerBridge(ctx, parentPlayer, parentPlayer.playbackState)
    /**
     * Wraps the picture-in-picture controller; script can reach it only through
     * getPlayerBridge(1).
     */
    private val pipPlayerBridge =
        JsPlayerBridge(ctx, parentPiPPlayer, parentPiPPlayer.playbackState)

    /**
     * Reads this app's own PackageInfo with no extra flags, using the flags-object overload from
     * API 33 and the int overload before that; a NameNotFoundException yields null, so both
     * version getters must handle null.
     */
    @Suppress("DEPRECATION")
    private fun packageInfo(): PackageInfo? = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            ctx.packageManager.getPackageInfo(
                ctx.packageName,
                PackageManager.PackageInfoFlags.of(0)
            )
        else
            ctx.packageManager.getPackageInfo(
                ctx.packageName, 0
            )
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /**
     * Creates or refreshes a home-screen preview channel found by key and replaces its programs
     * with the given assets. assetsString must be a JSON array, and PreviewAssets.read parses each
     * element before any provider work, so a malformed array throws before anything changes.
     * imageType and renderType are stored as number codes in provider flags 1 and 2, and logo is
     * stored as-is in flag 3.
     */
    @Throws(Exception::class)
    @JavascriptInterface
    fun addPreviewChannel(
        key: String,
        title: String,
        imageType: String,
        renderType: String,
        logo: Long,
        assetsString: String,
    ) {
        // use closes the reader even when parsing throws; result holds the parsed assets in array
        // order.
        val assets = JsonReader(StringReader(assetsString)).use {
            val result = mutableListOf<Asset>()
            it.beginArray()
            while (it.hasNext()) {
                result.add(PreviewAssets.read(it))
            }
            it.endArray()
            result
        }

        // The listing, lookup, publish or update and program writes all run while holding this
        // lock, so two calls into this method cannot interleave their steps.
        synchronized(TvLauncherUtils) {
            // If listing throws IllegalStateException, all channels are removed (any error from
            // that is ignored) and the list counts as empty, so a fresh channel is published; any
            // other failure also counts as empty but removes nothing.
            val existingChannels: List<PreviewChannel> = try {
                PreviewChannelHelper(ctx).allChannels
            } catch (e: IllegalStateException) {
                runCatching { TvLauncherUtils.removeChannels(ctx) }
                emptyList()
            } catch (e: Exception) {
                emptyList()
            }
            // key is written as the internal provider id below, so it is the field a later call
            // matches on to reuse this channel.
            val existingChannel = existingChannels.firstOrNull {
                it.internalProviderId == key
            }

            // The deep-link string resource is the host of the channel's app-link URI and is also
            // passed to AssetHelper.buildAssetUri for every program's intent.
            val deepLink = ctx.getString(R.string.deep_link)
            val appLinkUri =
                Uri.Builder().scheme("https").authority(deepLink).build()
            // Points at the app's own ic_logo drawable by resource id; the same URI is set on the
            // channel and stored with ChannelLogoUtils.
            val logoUri =
                Uri.parse("android.resource://${ctx.packageName}/${R.drawable.ic_logo}")

            // Building from an existing channel keeps its other fields and overwrites only the
            // ones set below.
            val channel = (existingChannel?.let { PreviewChannel.Builder(it) }
                ?: PreviewChannel.Builder()).apply {
                setLogo(logoUri)
                setInternalProviderId(key)
                setAppLinkIntentUri(appLinkUri)
                setDisplayName(title)
                setDescription(title)
                // Maps the imageType code to flag 1. For example, "po" gives 2 and "ti" gives 9,
                // and any unlisted string gives -1.
                setInternalProviderFlag1(
                    when (imageType) {
                        "la" -> 1
                        "po" -> 2
                        "cl" -> 3
                        "bg" -> 4
                        "sq" -> 5
                        "ba" -> 6
                        "lv" -> 7
                        "ic" -> 8
                        "ti" -> 9
                        else -> -1
                    }.toLong()
                )
                // renderType matching is case-sensitive, and unknown values fall back to 1, the
                // same as "Regular". For example, "Banner" gives 4, while "banner" gives 1.
                setInternalProviderFlag2(
                    when (renderType) {
                        "Regular" -> 1
                        "Highlight" -> 2
                        "Spotlight" -> 3
                        "Banner" -> 4
                        "Text" -> 5
                        "Ranking" -> 6
                        else -> 1
                    }.toLong()
                )
                setInternalProviderFlag3(logo)
            }.build()

            // For an existing channel, its id is kept, its programs are deleted and its row is
            // updated. Otherwise a new channel is published; if publishing throws, the method
            // returns without storing a logo or adding programs.
            val channelId = existingChannel
                ?.id
                ?.also {
                    // Deletes the channel's current preview programs, so the asset list below
                    // fully replaces them rather than adding to them.
                    ctx.contentResolver.delete(
                        TvContractCompat.PreviewPrograms.CONTENT_URI.buildUpon()
                            .appendQueryParameter("channel", it.toString())
                            .build(), null, null
                    )
                    PreviewChannelHelper(ctx).updatePreviewChannel(it, channel)
                }
                ?: kotlin.runCatching { PreviewChannelHelper(ctx).publishChannel(channel) }
                    .getOrNull()
                ?: return

            // Runs on both paths, for a new channel and for an updated one, keyed by the resolved
            // channel id.
            ChannelLogoUtils.storeChannelLogo(ctx, channelId, logoUri)

            // Browsability is requested only when none of the channels listed before this call was
            // browsable (an empty list included), and only on API 26 and up; once any channel is
            // browsable, later calls skip the request.
            if (existingChannels.isEmpty() || !existingChannels.any { it.isBrowsable })
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    TvContractCompat.requestChannelBrowsable(ctx, channelId)
                }

            // Poster aspect-ratio value shared by every program on the channel: "la" gives 0, "cl"
            // gives 3, and every other imageType gives 5.
            val aspectRatio = when (imageType) {
                "la" -> 0
                "cl" -> 3
                else -> 5
            }

            // Each asset becomes one preview program on channelId. The asset id serves as its
            // content id, and its intent URI is built from that id and the deep-link host.
            assets.forEach {
                val intentUri = AssetHelper.buildAssetUri(
                    it.id,
                    deepLink,
                    false
                )
                val program = PreviewProgram.Builder()
                    .setContentId(it.id)
                    .setTitle(it.title)
                    .setPosterArtUri(Uri.parse(it.image))
                    .setPosterArtAspectRatio(aspectRatio)
                    .setType(0)
                    .setChannelId(channelId)
                    .setIntentUri(intentUri)
                    .build()

                // A program the provider rejects with IllegalArgumentException is skipped so the
                // remaining assets are still published; any other exception leaves the lock and
                // the method, and the programs already published stay.
                try {
                    PreviewChannelHelper(ctx).publishPreviewProgram(program)
                } catch (e: IllegalArgumentException) {
                }
            }
        }
    }

    /**
     * Parses one JSON watch-next entry with AssetHelper.readWatchNextAsset and hands it to
     * AssetHelper.addToWatchNext. Any failure, in parsing or in the provider, is printed and
     * swallowed, so script gets no error signal.
     */
    @JavascriptInterface
    fun addProgramToContinueWatching(watchNextString: String) {
        try {
            // use closes the reader as soon as the asset is read, before addToWatchNext runs.
            val reader = JsonReader(watchNextString.reader())
            AssetHelper.addToWatchNext(ctx, reader.use {
                AssetHelper.readWatchNextAsset(it)
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // App Controller
    @JavascriptInterface
    fun adjustMute(showUi: Boolean) {
        // Toggles mute through AudioManager.adjustVolume; the system volume UI appears only when
        // showUi is true.
        val audioManager = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.adjustVolume(
            AudioManager.ADJUST_TOGGLE_MUTE,
            if (showUi) AudioManager.FLAG_SHOW_UI else 0
        )
    }

    /**
     * Only the sign of direction counts: 5 and 1 both raise one step, -3 lowers one step, and 0
     * leaves the level as it is.
     */
    @JavascriptInterface
    fun adjustVolume(direction: Int, showUi: Boolean, playSound: Boolean) {
        val audioManager = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.adjustVolume(
            when {
                direction > 0 -> AudioManager.ADJUST_RAISE
                direction < 0 -> AudioManager.ADJUST_LOWER
                else -> AudioManager.ADJUST_SAME
            },
            run {
                // Flags combine by bitwise or; with showUi and playSound both true, the result is
                // FLAG_SHOW_UI or FLAG_PLAY_SOUND.
                var flags = 0
                if (showUi) flags = flags or AudioManager.FLAG_SHOW_UI
                if (playSound) flags = flags or AudioManager.FLAG_PLAY_SOUND
                flags
            }
        )
    }

    /**
     * The safe cast makes a missing captioning service read as false, the same as captions being
     * off.
     */
    @JavascriptInterface
    fun areCaptionsEnabled(): Boolean =
        (ctx.getSystemService(Context.CAPTIONING_SERVICE) as? CaptioningManager)?.isEnabled == true


    /**
     * Cleanup of expired entries is done entirely by AssetHelper.removeExpiredAssets.
     */
    @JavascriptInterface
    fun checkAndRemoveExpiredAssets() {
        AssetHelper.removeExpiredAssets(ctx)
    }

    @JavascriptInterface
    fun clearBrowserCache() {
        (parent as FullscreenActivity).clearBrowserCache()
    }

    /**
     * Acts on the main player only, never on the picture-in-picture one.
     */
    @JavascriptInterface
    fun clearTextTrack(): Boolean = playerBridge.clearTextTrack()

    // Device Info
    @JavascriptInterface
    fun getAndroidAppVersion(): String = packageInfo()?.versionName ?: "??"

    /**
     * Returns the version code as a decimal string: the long code from API 28 and the int code
     * before that. It returns "" when package info is missing, whereas getAndroidAppVersion
     * returns "??" in that case.
     */
    @JavascriptInterface
    @Suppress("DEPRECATION")
    fun getAndroidAppVersionCode(): String = packageInfo()?.let {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            it.longVersionCode.toString()
        else
            it.versionCode.toString()
    } ?: ""

    /**
     * Returns the secure ANDROID_ID, or "" when the setting is null or the lookup throws
     * SettingNotFoundException.
     */
    @JavascriptInterface
    fun getAndroidId(): String {
        var androidId = ""
        try {
            androidId = Settings.Secure.getString(
                ctx.getContentResolver(),
                Settings.Secure.ANDROID_ID
            ) ?: ""
        } catch (e: Settings.SettingNotFoundException) {
        }
        return androidId
    }

    /**
     * A fixed string that does not depend on the device.
     */
    @JavascriptInterface
    fun getAppID(): String = "tvapp"

    /**
     * The data URI string of the intent that started the activity, or null when that intent
     * carried none.
     */
    @JavascriptInterface
    fun getAppInAppParams(): String? = (parent as FullscreenActivity).intent?.dataString

    /**
     * The activity's referrer as a string, or null when the system reports none.
     */
    @JavascriptInterface
    fun getAppOpeningLocation(): String? = (parent as FullscreenActivity).referrer?.toString()

    /**
     * Reads the installer's package name through getInstallSourceInfo from API 30 and through
     * getInstallerPackageName before that. The result passes through toString, so a null installer
     * becomes the text "null"; an unknown package throws NameNotFoundException.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    @JavascriptInterface
    fun getAppStoreId(): String = with(ctx) {
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            packageManager.getInstallSourceInfo(packageName).installingPackageName
        else
            @Suppress("DEPRECATION")
            packageManager.getInstallerPackageName(packageName))
            .toString()
    }

    /**
     * A fixed string, independent of ctx.packageName.
     */
    @JavascriptInterface
    fun getApplicationID(): String = "com.example.tvapp"

    /**
     * Builds a JSON array of leanback-launchable activities other than this app. Each entry holds
     * the label, package, activity class and a base64 PNG data URI of the banner or icon. Blocked
     * packages are always dropped, and system apps stay only when includeSystemApps is true or
     * they are in AppLists.allowed. Entries are ordered by last use over the past seven days when
     * usage stats are readable and system apps are excluded; otherwise they are ordered by display
     * label.
     */
    @JavascriptInterface
    fun getAppsList(includeSystemApps: Boolean): String {
        val allowedPackages = AppLists.allowed
        val blockedPackages = AppLists.blocked

        val packageName = ctx.packageName

        // Only activities declaring MAIN plus the leanback launcher category are found, so apps
        // launchable only from a phone launcher do not appear.
        val mainIntent = Intent(Intent.ACTION_MAIN, null)
        mainIntent.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)

        val pkgAppsList = ctx.packageManager.queryIntentActivities(mainIntent, 0)

        // Filter example: a system app not in allowed survives only when includeSystemApps is
        // true, while a package in blocked is dropped even when includeSystemApps is true.
        val filteredAppsList = pkgAppsList.filter {
            val activityInfo = it.activityInfo
            val activityPackageName = activityInfo.packageName
            val isSystemApp =
                (activityInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
            val isCustomerApp = activityPackageName in allowedPackages
            val isBlocked = activityPackageName in blockedPackages
            (activityPackageName != packageName) &&
                    !isBlocked &&
                    (includeSystemApps || !isSystemApp || isCustomerApp)
        }

        val packageManager = ctx.packageManager
        // Checks the usage-stats app op for this app's own uid; unsafeCheckOpNoThrow is used from
        // API 30 in place of the deprecated checkOpNoThrow.
        val usageStatsEnabled =
            (ctx.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager).let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    it.unsafeCheckOpNoThrow(
                        AppOpsManager.OPSTR_GET_USAGE_STATS,
                        Process.myUid(),
                        ctx.packageName
                    )
                } else
                    @Suppress("DEPRECATION")
                    it.checkOpNoThrow(
                        AppOpsManager.OPSTR_GET_USAGE_STATS,
                        Process.myUid(),
                        ctx.packageName
                    )
            }

        // Yields null whenever usage ordering is not used, and the elvis run below then sorts by
        // label instead.
        val pkgAppsList2 = run {
            // MODE_DEFAULT is accepted as well as MODE_ALLOWED; if the query then returns nothing,
            // ordering still falls back to labels.
            if (!includeSystemApps && (usageStatsEnabled == AppOpsManager.MODE_ALLOWED
                        || usageStatsEnabled == AppOpsManager.MODE_DEFAULT)
            ) {
                val usageStatsManager =
                    ctx.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
                val endTime = System.currentTimeMillis()
                // INTERVAL_DAY is 86,400,000 ms, so beginTime lies 604,800,000 ms (seven days)
                // before endTime.
                val beginTime = endTime - AlarmManager.INTERVAL_DAY * 7

                val usageStats =
                    usageStatsManager.queryUsageStats(
                        UsageStatsManager.INTERVAL_DAILY,
                        beginTime,
                        endTime
                    )
                if (usageStats.isNotEmpty()) {
                    // When a package appears in several daily buckets, associateBy keeps the last
                    // entry in the list, so its lastTimeUsed comes from that entry.
                    val timestampMap = usageStats.associateBy({ it.packageName }, { it.lastTimeUsed })
                    // sortedBy is ascending with null keys first, so apps without a usage record
                    // come first and the most recently used comes last. For example, A=100, B=300
                    // and C absent sort as C, A, B.
                    filteredAppsList.sortedBy {
                        val activityInfo = it.activityInfo
                        val packageName = activityInfo.packageName
                        timestampMap[packageName]
                    }
                } else null
            } else null
        } ?: run {
            // Sorts by the label each activity resolves to, through the system's display-name
            // comparator.
            filteredAppsList.sortedWith(
                ResolveInfo.DisplayNameComparator(
                    packageManager
                )
            )
        }

        // A JSONException while filling an object is printed and the partly filled object is still
        // appended, so the array keeps one entry per listed activity; other failures, such as in
        // loading a drawable, leave the method.
        return JSONArray().apply {
            pkgAppsList2.forEach {
                val appObject = JSONObject()
                try {
                    val packageLabel = it.loadLabel(packageManager).toString()
                    val activityInfo = it.activityInfo
                    val activityName = activityInfo.name
                    // The banner is preferred, with the icon used when the activity has none;
                    // toBitmap renders the drawable at its intrinsic size.
                    val icon = (activityInfo.loadBanner(packageManager) ?: it.activityInfo
                        .loadIcon(packageManager)).toBitmap()
                    val bos = ByteArrayOutputStream()
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    icon.compress(Bitmap.CompressFormat.PNG, 100, bos)
                    // NO_WRAP keeps the base64 on one line so it can sit directly inside the data
                    // URI string.
                    val iconEncoded = Base64.encodeToString(
                        bos.toByteArray(),
                        Base64.NO_WRAP
                    )
                    appObject.put("label", packageLabel)
                    appObject.put("package", it.activityInfo.packageName)
                    appObject.put("activity", activityName)
                    appObject.put("icon", "data:image/png;base64,$iconEncoded")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                put(appObject)
            }
        }.toString()
    }

    @JavascriptInterface
    fun getAudioTracks(): String? = playerBridge.getAudioTracks()

    @JavascriptInterface
    fun getBootLoader(): String = Build.BOOTLOADER

    @JavascriptInterface
    fun getBoxType(): String = Build.MODEL

    /**
     * Returns at once. The coroutine asks the service for each field in turn, each request
     * suspending until its reply, then passes the assembled JSON text to the activity's onCasInfo.
     * JSONObject.put with a null value stores nothing for that key, so fields whose request failed
     * are simply missing.
     */
    @JavascriptInterface
    fun getCASInfo() {
        scope.launch {
            val info = JSONObject()
            info.put("chipId", getChipID())
            info.put("uniqueAddress", getUniqueAddress())
            info.put("versionInfo", getVersionInfo())
            info.put("terminalActivationState", getTerminalActivationState())
            info.put("terminalNetworkState", getTerminalNetworkState())
            val soids = JSONArray()
            (getSoids() as? Iterable<*>)?.forEach {
                val soid = it.toString()
                soids.put(
                    JSONObject()
                        .put("soid", soid)
                        .put("label", getSoidLabel(soid))
                        .put("classSubscription", getClassSubscription(soid))
                )
            }
            info.put("soids", soids)
            (parent as FullscreenActivity).onCasInfo(info.toString())
        }
    }

    /**
     * Reads every row of the channel content provider into Channel objects, hands each id and
     * input pair to the main player, and returns the same list to script as JSON. A null cursor
     * returns "[]" early without touching the player's list. An exception keeps the rows read so
     * far and carries on.
     */
    @JavascriptInterface
    fun getChannels(): String {
        val channels = mutableListOf<Channel>()

        try {
            val cursor = (parent as FullscreenActivity).contentResolver.query(
                Uri.parse("content://ro.orange.tvlivecherry.channels"),
                null,
                null,
                null,
                null
            )
                ?: return "[]"

            while (cursor.moveToNext()) {
                channels += Channel.fromCursor(cursor)
            }
        } catch (e: Exception) {
            e.message
        }
        // The main player tunes and zaps through the channels listed here.
        parentPlayer.uiHandler.post {
            // Clearing before mapTo replaces the list rather than appending to it; an empty query
            // result leaves the player with no channels.
            parentPlayer.channels.clear()
            channels.mapTo(parentPlayer.channels) { ChannelEntry(it.id, it.inputId) }
        }

        return StringWriter().use {
            JsonWriter(it).apply {
                beginArray()
                // lcn is the display number parsed as an Int, or else the 1-based row position;
                // the third row with no number gets 3. A non-numeric display number such as "5a"
                // throws NumberFormatException out of the method.
                channels.forEachIndexed { i, channel ->
                    beginObject()
                    name("channelId")
                    value(channel.id)
                    name("title")
                    value(channel.displayName)
                    name("lcn")
                    value(channel.displayNumber?.toInt() ?: (i + 1))
                    name("inputId")
                    value(channel.inputId)
                    name("url")
                    value(
                        "dvb://${channel.originalNetworkId}.${channel.transportStreamId}.${channel.serviceId}"
                    )
                    endObject()
                }
                endArray()
            }

            it.toString()
        }
    }

    @JavascriptInterface
    fun getCorrectedPosition(): Int = playerBridge.getCorrectedPosition()

    /**
     * The hardware serial is read only when isLauncherApp is true, and it always returns false, so
     * DeviceId.getDeviceId is the path taken. Any exception, such as a refused serial read, is
     * printed and also falls back to DeviceId.getDeviceId.
     */
    @SuppressLint("MissingPermission", "NewApi")
    @Throws(IOException::class)
    @JavascriptInterface
    fun getCustomAndroidId(): String = try {
        if (isLauncherApp()) {
            Build.getSerial()
        } else {
            DeviceId.getDeviceId(ctx)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        DeviceId.getDeviceId(ctx)
    }

    @JavascriptInterface
    fun getDVBAudioTracks(): String? = playerBridge.getDVBAudioTracks()

    /**
     * Joins language and country with an underscore, e.g. "en_US"; a locale with no country gives
     * "en_".
     */
    @JavascriptInterface
    fun getDeviceLanguage(): String =
        Locale.getDefault().let { "${it.language}_${it.country}" }

    @JavascriptInterface
    fun getDuration(): Int = playerBridge.getDuration()

    @JavascriptInterface
    fun getFirmwareVersion(): String = Build.DISPLAY

    /**
     * Gives "WIFI" or "Ethernet" from the active network's transports, checked in that order. No
     * active network, no capabilities, or another transport such as cellular gives "".
     */
    @JavascriptInterface
    fun getInterfaceActive(): String =
        ctx.getSystemService(Context.CONNECTIVITY_SERVICE).let { it as ConnectivityManager }
            .let {
                it.activeNetwork?.let { nw ->
                    it.getNetworkCapabilities(nw)?.let { nc ->
                        when {
                            nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
                            nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
                            else -> null
                        }
                    }
                }
            }
            .orEmpty()

    @JavascriptInterface
    fun getIpAddress(): String? =
        run {
            // SocketException is an IOException, so the explicit throw below for an unbound socket
            // is caught here as well and also yields null.
            try {
                // Connecting a UDP socket sends no packets; it only selects the local address
                // The probe address is a setting (system property "norvator.ipProbeHost").
                val remote = System.getProperty("norvator.ipProbeHost") ?: "193.0.14.129"
                // The port only completes the connect target; no datagram is ever sent to it.
                val port = 53

                // use closes the socket right after the local address is read, on success and on
                // failure.
                DatagramSocket().use { socket ->
                    socket.connect(InetSocketAddress(remote, port))
                    (socket.localAddress
                        ?: throw SocketException("connect succeeded but did not bind socket"))
                        .hostAddress
                }
            } catch (e: IOException) {
                null
            }
        }

    @JavascriptInterface
    fun getLivePosition(): Long = playerBridge.getLivePosition()

    /**
     * Scans top-level, non-loopback interfaces that have a 6-byte hardware address, formatting
     * each as lowercase colon-separated hex. The first match is kept as a fallback, and the loop
     * stops as soon as "eth0" is seen. Returns null when no interface qualifies or when
     * enumeration throws SocketException.
     */
    @JavascriptInterface
    fun getMACAddress(): String? {
        val INTERFACE_NAME = "eth0"
        var macAddress: String? = null
        try {
            val all = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (nif in all) {
                if (nif.isLoopback) continue
                // Skips interfaces that have a parent, which leaves out sub-interfaces that share
                // their parent's hardware address.
                if (nif.parent != null) continue
                val macBytes = nif.hardwareAddress ?: continue
                if (macBytes.size != 6) continue
                // and 0xff turns each signed byte into 0..255, so byte -1 prints as "ff" rather
                // than a negative number.
                val currAddress = String.format(
                    "%02x:%02x:%02x:%02x:%02x:%02x",
                    macBytes[0].toInt() and 0xff,
                    macBytes[1].toInt() and 0xff,
                    macBytes[2].toInt() and 0xff,
                    macBytes[3].toInt() and 0xff,
                    macBytes[4].toInt() and 0xff,
                    macBytes[5].toInt() and 0xff
                )
                val currInterfaceName = nif.name
                if (macAddress == null) {
                    macAddress = currAddress
                }
                if (INTERFACE_NAME == currInterfaceName) {
                    macAddress = currAddress
                    break
                }
            }
        } catch (e: SocketException) {
        }
        return macAddress
    }

    @JavascriptInterface
    fun getManufacturer(): String = Build.MANUFACTURER

    /**
     * Id 0 selects the main bridge and 1 the picture-in-picture one; any other id throws.
     */
    @JavascriptInterface
    @Throws(Exception::class)
    fun getPlayerBridge(id: Int): JsPlayerBridge {
        when (id) {
            0 -> return playerBridge
            1 -> return pipPlayerBridge
            else -> throw Exception("invalid player id")
        }
    }

    @JavascriptInterface
    @Throws(UnsupportedSchemeException::class, IOException::class)
    fun getPlayerCapabilities(): String = playerBridge.getPlayerCapabilities()

    @JavascriptInterface
    fun getPlayerVersion(): String = playerBridge.getPlayerVersion()

    @JavascriptInterface
    fun getPosition(): Int = playerBridge.getPosition()

    /**
     * Queries the TV provider for the channel's programs between startTime and endTime, both
     * passed to buildProgramsUriForChannel. Returns title, description, start and end for each
     * program, as Program.fromCursor read them. A null cursor gives "[]".
     */
    @JavascriptInterface
    fun getPrograms(channelId: Long, startTime: Long, endTime: Long): String {
        val programs = mutableListOf<Program>()

        (parent as FullscreenActivity).contentResolver.query(
            TvContract.buildProgramsUriForChannel(channelId, startTime, endTime),
            arrayOf(
                TvContractCompat.Programs.COLUMN_TITLE,
                TvContractCompat.Programs.COLUMN_START_TIME_UTC_MILLIS,
                TvContractCompat.Programs.COLUMN_END_TIME_UTC_MILLIS,
                TvContractCompat.Programs.COLUMN_CHANNEL_ID,
                TvContractCompat.Programs.COLUMN_SHORT_DESCRIPTION,
                TvContractCompat.Programs.COLUMN_LONG_DESCRIPTION,
                TvContractCompat.Programs.COLUMN_EPISODE_TITLE,
                TvContractCompat.Programs.COLUMN_SEASON_TITLE,
                TvContractCompat.Programs.COLUMN_EPISODE_DISPLAY_NUMBER,
                TvContractCompat.Programs.COLUMN_SEASON_DISPLAY_NUMBER,
                TvContractCompat.Programs.COLUMN_INTERNAL_PROVIDER_DATA,
                "event_id",
                "global_content_id"
            ), null, null, null
        )?.also {
            // No sort order is passed to the query, so the programs keep the order in which the
            // provider returns them.
            while (it.moveToNext()) {
                programs += Program.fromCursor(it)
            }
        }

        // The JsonWriter writes straight into the StringWriter, whose text after the apply block
        // is the whole array.
        return StringWriter().use {
            JsonWriter(it).apply {
                beginArray()
                programs.forEach {
                    beginObject()
                    name("title")
                    value(it.title)
                    name("description")
                    value(it.description)
                    name("start")
                    value(it.startTimeUtcMillis)
                    name("end")
                    value(it.endTimeUtcMillis)
                    endObject()
                }
                endArray()
            }
            it.toString()
        }
    }

    @Throws(IOException::class)
    @JavascriptInterface
    fun getQoSStatistics(): String = playerBridge.getQoSStatistics()

    /**
     * The one-argument form always asks for the real position by passing true.
     */
    @JavascriptInterface
    fun getRecalculatedPosition(inPos: Long): Long =
        getRecalculatedPosition(inPos, true)

    @JavascriptInterface
    fun getResolution(): String? = playerBridge.getResolution()

    /**
     * Uses the system resources rather than ctx, so the size describes the display as the system
     * sees it, e.g. "1920x1080".
     */
    @JavascriptInterface
    fun getScreenResolution(): String =
        Resources.getSystem().getDisplayMetrics().let { "${it.widthPixels}x${it.heightPixels}" }

    @JavascriptInterface
    fun getSelectedAudioTrack(): String? = playerBridge.getSelectedAudioTrack()

    @JavascriptInterface
    fun getSelectedDVBAudioTrack(): String? = playerBridge.getSelectedDVBAudioTrack()

    @JavascriptInterface
    fun getSelectedTextTrack(): String? = playerBridge.getSelectedTextTrack()

    /**
     * appendPath("") adds an empty segment, so the path ends in a slash: appVersion "1.2" gives
     * the path /androidtv/ with the query v=1.2.
     */
    @JavascriptInterface
    fun getStaticUrl(appVersion: String): String =
        Uri.Builder()
            .scheme("https")
            .authority("assets.tvapp.example")
            .appendPath("androidtv")
            .appendPath("")
            .appendQueryParameter("v", appVersion)
            .toString()

    @JavascriptInterface
    fun getTVApiEnv(): String = ""

    @JavascriptInterface
    fun getTextTracks(): String? = playerBridge.getTextTracks()

    /**
     * Signs the text "<UTC ISO time>,,<custom id>" with HMAC-SHA256, using a key decoded from
     * URL-safe base64. Returns JSON holding the key id, the time that was signed, and the
     * signature as unpadded URL-safe base64.
     */
    @Throws(IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
    @JavascriptInterface
    fun getTvApiGroupKey(): String {
        val kId: String? =
            null
        val kS: String? =
            null
        val dateTime =
            ISODateTimeFormat.dateTime().print(DateTime.now(DateTimeZone.UTC))
        val customAndroidId = getCustomAndroidId()
        // Time T and id D give "T,,D"; the empty field between the two commas is part of the
        // signed text.
        val tokenData = StringBuilder(dateTime).append(",,").append(customAndroidId).toString()
        val decodedKey = Base64.decode(kS, Base64.URL_SAFE)
        val signingKey = SecretKeySpec(decodedKey, "HmacSHA256")
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(signingKey)
        val rawHmac = mac.doFinal(tokenData.toByteArray(StandardCharsets.UTF_8))
        // base64-encode the hmac
        val hexBytes = Base64.encodeToString(rawHmac, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
        // The same dateTime that was signed is returned as groupKeyTime, so a receiver can rebuild
        // the signed text; a null id is written as JSON null.
        return StringWriter().use {
            JsonWriter(it).apply {
                beginObject()
                name("groupKeyId")
                value(kId)
                name("groupKeyTime")
                value(dateTime)
                name("groupKeySignature")
                value(hexBytes)
                endObject()
            }
            it.toString()
        }
    }

    @JavascriptInterface
    fun getVersionRelease(): String = Build.VERSION.RELEASE

    /**
     * Turns each watch-next row the provider returns into a JSON object, with missing text columns
     * as "" and missing numbers as 0. The array is ordered by last engagement time, ascending, so
     * the oldest engagement comes first. Before API 26 it only logs and returns "[]".
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun getWatchNextAssetsList(): String {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Log.w("getWatchNextAssets", "WatchNextPrograms API is not available on SDK < O")
            return "[]"
        }

        val projection = arrayOf(
            WatchNextPrograms.COLUMN_TITLE,
            WatchNextPrograms.COLUMN_SHORT_DESCRIPTION,
            WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID,
            WatchNextPrograms._ID,
            WatchNextPrograms.COLUMN_POSTER_ART_URI,
            WatchNextPrograms.COLUMN_PACKAGE_NAME,
            WatchNextPrograms.COLUMN_INTENT_URI,
            WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS,
            WatchNextPrograms.COLUMN_DURATION_MILLIS,
            WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS,
            WatchNextPrograms.COLUMN_TYPE,
            WatchNextPrograms.COLUMN_LOGO_URI
        )
        val watchNextPrograms = mutableListOf<Pair<Long, JSONObject>>()
        ctx.contentResolver.query(
            WatchNextPrograms.CONTENT_URI,
            projection,
            null,
            null,
            null
        )?.use {
            while (it.moveToNext()) {
                val jsonObject = JSONObject()
                val packageName = it.getStringOrNull(it.getColumnIndex(
                        WatchNextPrograms.COLUMN_PACKAGE_NAME
                    )).orEmpty()
                val title = it.getStringOrNull(it.getColumnIndex(
                        WatchNextPrograms.COLUMN_TITLE
                    )).orEmpty()
                jsonObject.put("title", title)
                val posterImage = it.getStringOrNull(it.getColumnIndex(
                        WatchNextPrograms.COLUMN_POSTER_ART_URI
                    )).orEmpty()
                jsonObject.put("posterArtUri", posterImage)
                jsonObject.put("package", packageName)
                val intentUri = it.getStringOrNull(it.getColumnIndex(
                        WatchNextPrograms.COLUMN_INTENT_URI
                    )).orEmpty()
                jsonObject.put("intentUri", intentUri)
                val lastPlayBackPos = it.getLongOrNull(it.getColumnIndex(
                        WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS
                    ))
                jsonObject.put("lastPlayBackPosMillis", lastPlayBackPos ?: 0)
                val totalDurationMills = it.getLongOrNull(it.getColumnIndex(
                        WatchNextPrograms.COLUMN_DURATION_MILLIS
                    ))
                jsonObject.put("totalDurationMillis", totalDurationMills ?: 0)
                val engagementIndex =
                    it.getColumnIndex(WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS)
                // The engagement time is read only when the column exists and holds an integer.
                // Anything else counts as 0, which both fills the JSON field and puts the row
                // first in the sort.
                val lastEngagementTimeMills =
                    if (engagementIndex >= 0 && it.getType(engagementIndex) == Cursor.FIELD_TYPE_INTEGER)
                        it.getLong(engagementIndex)
                    else
                        null
                jsonObject.put("lastEngagementTimeMillis", lastEngagementTimeMills ?: 0L)
                val watchNextAssetType = it.getLongOrNull(it.getColumnIndex(
                        WatchNextPrograms.COLUMN_TYPE
                    ))
                jsonObject.put("watchNextAssetType", watchNextAssetType ?: 0)
                val logoUri = it.getStringOrNull(it.getColumnIndex(
                        WatchNextPrograms.COLUMN_LOGO_URI
                    )).orEmpty()
                jsonObject.put("logoUri", logoUri)
                // The engagement time is kept beside its object as the sort key; sortedBy is
                // stable, so rows with equal times keep the provider's order.
                watchNextPrograms.add((lastEngagementTimeMills ?: 0L) to jsonObject)
            }
        }
        return JSONArray(watchNextPrograms.sortedBy { it.first }.map { it.second }).toString()
    }

    @JavascriptInterface
    fun goToIdx() {
        (parent as FullscreenActivity).goToIdx()
    }

    /**
     * Mirrors isLauncherApp, so it always returns false.
     */
    @JavascriptInterface
    fun hasCASInfo(): Boolean = isLauncherApp()

    //Utils
    @JavascriptInterface
    fun isActiveNetwork(): Boolean =
        ctx.getSystemService(Context.CONNECTIVITY_SERVICE).let { it as ConnectivityManager }
            .activeNetwork != null

    @SuppressLint("InlinedApi")
    @JavascriptInterface
    fun isDolbyAtmosSupported(): Boolean = (parent as FullscreenActivity).isDolbyAtmosSupported()

    /**
     * True when any output device lists E-AC-3 among its encodings; a missing service or device
     * array gives false through the == true comparison.
     */
    @SuppressLint("InlinedApi")
    @JavascriptInterface
    fun isDolbyDigitalPlusSupported(): Boolean =
        (ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager?)?.let {
            it.getDevices(AudioManager.GET_DEVICES_OUTPUTS)?.any { device ->
                AudioFormat.ENCODING_E_AC3 in device.encodings
            }
        } == true

    /**
     * Same check as isDolbyDigitalPlusSupported, but for plain AC-3.
     */
    @SuppressLint("InlinedApi")
    @JavascriptInterface
    fun isDolbyDigitalSupported(): Boolean =
        (ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager?)?.let {
            it.getDevices(AudioManager.GET_DEVICES_OUTPUTS)?.any { device ->
                AudioFormat.ENCODING_AC3 in device.encodings
            }
        } == true

    /**
     * Scans all codecs, encoders as well as decoders, for the type "video/hevc" in any letter
     * case, so an HEVC encoder alone also makes this true.
     */
    @JavascriptInterface
    fun isHEVCSupported(): Boolean = MediaCodecList(MediaCodecList.ALL_CODECS).let {
        it.codecInfos.any { codecInfo ->
            codecInfo.supportedTypes.any {
                it.equals("video/hevc", ignoreCase = true)
            }
        }
    }

    /**
     * Always false; hasCASInfo, supportsDVB, supportsDVBScan and the serial branch of
     * getCustomAndroidId all follow this value.
     */
    @JavascriptInterface
    fun isLauncherApp(): Boolean =
        false

    @JavascriptInterface
    fun isPlaying(): Boolean = playerBridge.isPlaying()

    /**
     * True only if the package has a launch intent and that intent resolves to at least one
     * activity; an unknown package or one without a launcher activity gives false.
     */
    @JavascriptInterface
    fun isTargetAppInstalled(id: String): Boolean = with(parent as FullscreenActivity) {
        val launchIntent = packageManager.getLaunchIntentForPackage(id)
            ?: return@with false
        packageManager.queryIntentActivities(
            launchIntent,
            PackageManager.GET_RESOLVED_FILTER
        ).isNotEmpty()
    }

    /**
     * Starts the explicit component; NEW_TASK lets the start work from a ctx that is not an
     * activity, and an unknown component throws ActivityNotFoundException to the caller.
     */
    @JavascriptInterface
    fun launchApp(packageName: String, className: String) {
        val intent = Intent()
        intent.setComponent(ComponentName(packageName, className))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }

    /**
     * Ends the parent through Finishable, with no FullscreenActivity cast needed.
     */
    @JavascriptInterface
    fun leavePortal() {
        parent.finish()
    }

    @JavascriptInterface
    fun onExpertModeChanged(enabled: Boolean) {
        (parent as FullscreenActivity).onExpertModeChanged(enabled, null)
    }

    @JavascriptInterface
    fun onExpertModeChangedWithBackground(
        enabled: Boolean,
        backgroundUrl: String,
    ) {
        (parent as FullscreenActivity).onExpertModeChanged(enabled, backgroundUrl)
    }

    /**
     * Opens path as a browsable VIEW intent restricted to package id, then reports isOk and
     * appExists as JSON. appExists turns false only on ActivityNotFoundException, while any other
     * start failure leaves it true with isOk false. The request code 1 differs from the 2 that
     * openStore uses.
     */
    @Throws(IOException::class)
    @JavascriptInterface
    fun openAppInApp(
        id: String,
        path: String,
    ): String = with(parent as FullscreenActivity) {
        var isOk = false
        var appExists = true

        val intent = Intent(Intent.ACTION_VIEW)
        // Add category to activate the app's "Browsable" activity.
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        // Set the Target app's package name.
        intent.data = Uri.parse(path)
        intent.setPackage(id)
        // CLEAR_TOP with SINGLE_TOP makes an existing instance of the target at the top of its
        // task receive the intent instead of stacking a new copy.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
        try {
            startActivityForResult(intent, 1)
            isOk = true
        } catch (e: ActivityNotFoundException) {
            e.message
            appExists = false
        } catch (e: Exception) {
            e.message
        }

        StringWriter().use {
            JsonWriter(it).apply {
                beginObject()
                name("isOk")
                value(isOk)
                name("appExists")
                value(appExists)
                endObject()
            }
            it.toString()
        }
    }

    /**
     * Starts the market details page for id only when some activity resolves it, so on a device
     * without a store nothing happens and script gets no error.
     */
    @JavascriptInterface
    fun openStore(id: String) {
        with(parent as FullscreenActivity) {
            val uri = Uri.parse("market://details?id=$id")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            if (goToMarket.resolveActivity(packageManager) != null) {
                startActivityForResult(goToMarket, 2)
            }
        }
    }

    /**
     * Starting an action string that no activity handles throws ActivityNotFoundException to the
     * caller.
     */
    @JavascriptInterface
    fun openSystemNotifications() {
        val intent = Intent("com.android.tv.NOTIFICATIONS_PANEL")
        ctx.startActivity(intent)
    }

    // App System Navigation
    @JavascriptInterface
    fun openSystemSettings() {
        val intent = Intent(Settings.ACTION_SETTINGS)
        ctx.startActivity(intent)
    }

    @JavascriptInterface
    fun openUsageAccess() {
        // On this settings screen the user can grant the usage-stats access that getAppsList
        // checks for its recency ordering.
        val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
        ctx.startActivity(intent)
    }

    @JavascriptInterface
    fun pause() {
        playerBridge.pause()
    }

    // Player Controller
    @JavascriptInterface
    @Throws(Exception::class)
    fun playInfo(infoStr: String) {
        playerBridge.playInfo(infoStr)
    }

    @JavascriptInterface
    fun playUrl(url: String) {
        playerBridge.playUrl(url)
    }

    @JavascriptInterface
    @Throws(Exception::class)
    fun reloadStream(mediaUrlString: String) {
        playerBridge.reloadStream(mediaUrlString)
    }

    /**
     * The same removal that addPreviewChannel makes when listing channels throws
     * IllegalStateException.
     */
    @JavascriptInterface
    fun removePreviewChannels() = TvLauncherUtils.removeChannels(ctx)

    /**
     * Deletes, by row id, every watch-next row whose internal provider id equals assetId; a null
     * or non-string provider id never matches. Before API 26 it only logs.
     */
    @JavascriptInterface
    fun removeProgramFromContinueWatching(assetId: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Log.w("removeProgramFromWatchNext", "WatchNextPrograms API is not available on SDK < O")
            return
        }

        val projection = arrayOf(
            WatchNextPrograms.COLUMN_TITLE,
            WatchNextPrograms.COLUMN_SHORT_DESCRIPTION,
            WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID,
            WatchNextPrograms._ID
        )

        val cursor =
            ctx.contentResolver.query(
                WatchNextPrograms.CONTENT_URI,
                projection,
                null,
                null,
                null
            )
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent,
                // and that exception leaves the method.
                val providerIdIndex = cursor.getColumnIndexOrThrow(
                    WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID
                )
                val providerId =
                    if (providerIdIndex < 0 || cursor.getType(providerIdIndex) != Cursor.FIELD_TYPE_STRING)
                        null
                    else
                        cursor.getString(providerIdIndex)
                // The loop continues after a match, so several rows with the same provider id are
                // all deleted.
                if (providerId == assetId) {
                    val rowId = cursor.getLong(
                        cursor.getColumnIndexOrThrow(
                            WatchNextPrograms._ID
                        )
                    )
                    val uri = ContentUris.withAppendedId(WatchNextPrograms.CONTENT_URI, rowId)
                    ctx.contentResolver.delete(uri, null, null)
                }
            }

            cursor.close()
        }
    }

    @JavascriptInterface
    fun reportState() {
        (parent as FullscreenActivity).reportState()
    }

    @JavascriptInterface
    fun resume() {
        playerBridge.resume()
    }

    @JavascriptInterface
    fun scanDVBChannels() {
        // Starts the scan screen from ctx without NEW_TASK, so ctx must be able to start
        // activities directly.
        ctx.startActivity(Intent(ctx, DvbScanActivity::class.java))
    }

    @JavascriptInterface
    fun seekRelative(offset: Int) {
        playerBridge.seekRelative(offset)
    }

    @JavascriptInterface
    fun seekTo(seconds: Int) {
        playerBridge.seekTo(seconds)
    }

    @JavascriptInterface
    fun setAudioTrack(track: Int): Boolean = playerBridge.setAudioTrack(track)

    @JavascriptInterface
    fun setCallback(callback: String) {
        (parent as FullscreenActivity).setCallback(callback)
    }

    @JavascriptInterface
    fun setDVBAudioTrack(track: Int): Boolean = playerBridge.setDVBAudioTrack(track)

    @JavascriptInterface
    fun setFocus(show: Boolean) {
        playerBridge.setFocus(show)
    }

    @JavascriptInterface
    fun setKeyCallback(callback: String) {
        (parent as FullscreenActivity).setKeyCallback(callback)
    }

    @JavascriptInterface
    fun setKeyUpCallback(callback: String) {
        (parent as FullscreenActivity).setKeyUpCallback(callback)
    }

    @JavascriptInterface
    fun setSpeed(speed: Float) {
        playerBridge.setSpeed(speed)
    }

    @JavascriptInterface
    fun setTextTrack(track: Int): Boolean = playerBridge.setTextTrack(track)

    @JavascriptInterface
    fun showNetworkError() {
        // Opens the no-network screen on top of the web activity; the web activity is not
        // finished.
        ctx.startActivity(Intent(ctx, NoNetworkActivity::class.java))
    }

    /**
     * The three strings pass unchanged to the main player bridge.
     */
    @JavascriptInterface
    fun smartLibInit(analyticsAddress: String, nanoCDNHost: String, zenmetorDomainNames: String) {
        playerBridge.smartLibInit(analyticsAddress, nanoCDNHost, zenmetorDomainNames)
    }

    // SmartLib Networking, Analytics etc
    @JavascriptInterface
    fun smartLibSetLogLevel(level: Int) {
        playerBridge.smartLibSetLogLevel(level)
    }

    @JavascriptInterface
    fun smartLibSetUUID(uuid: String) {
        playerBridge.smartLibSetUUID(uuid)
    }

    @JavascriptInterface
    fun startActivity(action: String) {
        // Implicit intent built from the action alone; with no handling activity, startActivity
        // throws ActivityNotFoundException.
        ctx.startActivity(Intent(action).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
    }

    // App Navigation
    @JavascriptInterface
    fun startNewApp(id: String, path: String) {
        // Unlike openAppInApp, there is no SINGLE_TOP and no catch. The web activity finishes
        // right after the target starts, and if the start throws, finish is never reached and the
        // activity stays open.
        with(parent as FullscreenActivity) {
            val intent = Intent(Intent.ACTION_VIEW)
            // Add category to activate the app's "Browsable" activity.
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            // Set the Target app's package name.
            intent.data = Uri.parse(path)
            intent.setPackage(id)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            startActivity(intent)
            finish()
        }
    }

    @JavascriptInterface
    fun stop() {
        playerBridge.stop()
    }

    @JavascriptInterface
    fun supportsDVB(): Boolean =
        isLauncherApp()

    @JavascriptInterface
    fun supportsDVBScan(): Boolean =
        isLauncherApp()

    @JavascriptInterface
    fun supportsInitialPosition(): Boolean = playerBridge.supportsInitialPosition()

    /**
     * Requires an exact, case-sensitive match of Build.MODEL against the PipModels.supported list.
     */
    @JavascriptInterface
    fun supportsPiP(): Boolean =
        Build.MODEL in PipModels.supported

    /**
     * Always false, independent of getTvApiGroupKey.
     */
    @JavascriptInterface
    fun supportsTvApiGroupKey(): Boolean = false

    @JavascriptInterface
    fun togglePause() {
        playerBridge.togglePause()
    }

    @JavascriptInterface
    fun tuneToChannel(id: Long, inputId: String) {
        playerBridge.tuneToChannel(id, inputId)
    }

    @Throws(IOException::class)
    @JavascriptInterface
    fun updateCustomAndroidId() {
        // Only a stored id beginning with "androidstb" is replaced by a new one built from
        // DeviceId.DEVICE_ID_PREFIX; later calls keep that new id unless it also begins with that
        // text.
        if (DeviceId.getDeviceId(ctx).startsWith("androidstb")) {
            DeviceId.setDeviceId(ctx, DeviceId.createDeviceId(DeviceId.DEVICE_ID_PREFIX))
        }
    }

    /**
     * Passes both arguments to the main player; the one-argument overload always sets real to
     * true.
     */
    @JavascriptInterface
    fun getRecalculatedPosition(inPos: Long, real: Boolean): Long =
        playerBridge.getRecalculatedPosition(inPos, real)

    /**
     * Behaves the same as launchApp: an explicit component started with NEW_TASK.
     */
    @JavascriptInterface
    fun startActivity(pkg: String, cls: String) {
        val intent = Intent()
        intent.setComponent(
            ComponentName(
                pkg,
                cls
            )
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }

    /**
     * Each CAS getter hands a CasRequests callback function to toiServiceUtil and returns the
     * untyped reply, or null on failure; getCASInfo awaits them one after another.
     */
    private suspend fun getChipID(): Any? = toiServiceUtil(CasRequests.CHIP_ID)

    /**
     * getClassSubscription and getSoidLabel send the same soid and differ only in the number
     * passed to CasRequests.forSoid.
     */
    private suspend fun getClassSubscription(soid: String): Any? = toiServiceUtil(CasRequests.forSoid(soid, 1))

    private suspend fun getSoidLabel(soid: String): Any? = toiServiceUtil(CasRequests.forSoid(soid, 2))

    private suspend fun getSoids(): Any? = toiServiceUtil(CasRequests.SOIDS)

    private suspend fun getTerminalActivationState(): Any? =
        toiServiceUtil(CasRequests.TERMINAL_ACTIVATION_STATE)

    private suspend fun getTerminalNetworkState(): Any? =
        toiServiceUtil(CasRequests.TERMINAL_NETWORK_STATE)

    private suspend fun getUniqueAddress(): Any? = toiServiceUtil(CasRequests.UNIQUE_ADDRESS)

    private suspend fun getVersionInfo(): Any? = toiServiceUtil(CasRequests.VERSION_INFO)

    // Suspends until the service call reports its result; a failing call yields null.
    private suspend fun toiServiceUtil(
        call: ((Any?) -> Unit) -> Unit,
    ): Any? =
        suspendCoroutine { continuation ->
            try {
                // call must invoke the callback at most once: a second resume of the same
                // continuation throws IllegalStateException, and a callback that never comes
                // leaves getCASInfo suspended without reporting.
                call { continuation.resume(it) }
            } catch (e: Exception) {
                e.toString()
                // A synchronous throw from call resumes with null; if the callback had already run
                // before the throw, this second resume throws instead.
                continuation.resume(null)
            }
        }

    companion object {
        const val TAG = "NorvatorJSBridge"
    }
}
