/*
 * Builds deep-link URIs for assets, keeps this app's rows in the TV provider's watch-next table
 * and reads assets from JSON. addToWatchNext first deletes any earlier row of this package with
 * the same asset id through removeWhere, then inserts a new row whose intent URI comes from
 * buildAssetUri. removeExpiredAssets uses the same removeWhere scan with an expiry test instead.
 * readWatchNextAsset stands apart from the provider code and only parses.
 */
package app.watchnext

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import androidx.tvprovider.media.tv.TvContractCompat.WatchNextPrograms
import com.obteria.kplus.R
import android.util.JsonReader
import android.util.JsonToken
import android.util.JsonWriter
import app.pelvotia.WatchNextAsset
import java.io.IOException
import java.io.StringWriter
import kotlin.math.roundToInt
/**
 * Stateless helper for watch-next assets and their deep links.
 */
class AssetHelper {

  companion object {

    /**
     * Builds an https deep-link URI on the given authority whose "params" query
     * parameter holds the asset id and the auto-play flag as JSON.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun buildAssetUri(
      id: String,
      baseUri: String,
      autoPlay: Boolean
    ): Uri {

      // For id "a1" and autoPlay true the result is {"values":{"id":"a1","autoPlay":true}}; the
      // text is read only after both objects are closed, so it is complete.
      val params = StringWriter().use { out ->
        val writer = JsonWriter(out)
        writer.beginObject()
        writer.name("values").beginObject()
        writer.name("id").value(id)
        writer.name("autoPlay").value(autoPlay)
        writer.endObject()
        writer.endObject()

        out.toString()
      }

      val builtUri = Uri.Builder()
        .scheme("https")
        .authority(baseUri)
        .appendPath("link")
        .appendPath("asset")
        .appendQueryParameter("params", params)
        .build()

      return builtUri
    }

    /**
     * Puts the asset in the launcher's continue-watching row, replacing the app's earlier entry for
     * the same asset. The expiry time (ms since the epoch, 0 for none) is kept in provider flag 1.
     */
    @JvmStatic
    fun addToWatchNext(ctx: Context, asset: WatchNextAsset) {
      // Deleting before inserting keeps at most one row per asset id among the rows this code
      // writes, so a repeated call updates the position instead of adding a duplicate.
      removeWhere(ctx) { providerId, _ -> providerId == asset.assetId }
      val values = ContentValues().apply {
        put(WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE, asset.watchNextType)
        put(WatchNextPrograms.COLUMN_TYPE, asset.assetType)
        put(WatchNextPrograms.COLUMN_TITLE, asset.title)
        put(WatchNextPrograms.COLUMN_POSTER_ART_URI, asset.posterArtUrl)
        put(WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID, asset.assetId)
        put(WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS, asset.position)
        put(WatchNextPrograms.COLUMN_DURATION_MILLIS, asset.duration)
        put(WatchNextPrograms.COLUMN_LOGO_URI, asset.contentOwnerUrl)
        put(WatchNextPrograms.COLUMN_PACKAGE_NAME, ctx.packageName)
        put(WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS, System.currentTimeMillis())
        // Links from the row always ask for auto-play, unlike other callers of buildAssetUri,
        // which choose the flag.
        put(WatchNextPrograms.COLUMN_INTENT_URI,
          buildAssetUri(asset.assetId, ctx.getString(R.string.deep_link), true).toString())
        // removeWhere reads this column back as its fourth projected value to decide on expiry.
        put("internal_provider_flag1", asset.expiryTime)
      }
      ctx.contentResolver.insert(WatchNextPrograms.CONTENT_URI, values)
    }

    /** Removes the app's continue-watching entries whose expiry time has passed. */
    @JvmStatic
    fun removeExpiredAssets(ctx: Context) {
      val now = System.currentTimeMillis()
      // The range means 1 <= expiry < now, so 0 never matches; with now = 1000, expiry 999 is
      // removed while 1000 and 0 stay.
      removeWhere(ctx) { _, expiryTime -> expiryTime in 1 until now }
    }

    private fun removeWhere(ctx: Context, test: (String?, Long) -> Boolean) {
      val projection = arrayOf(WatchNextPrograms._ID, WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID,
        WatchNextPrograms.COLUMN_PACKAGE_NAME, "internal_provider_flag1")
      val ids = mutableListOf<Long>()
      // There is no selection, so every visible row is read and filtered below; a null cursor
      // leaves the table unchanged.
      ctx.contentResolver.query(WatchNextPrograms.CONTENT_URI, projection, null, null, null)?.use {
        while (it.moveToNext()) {
          // Column indexes follow the projection order, and rows of other packages are skipped
          // before the test sees them.
          if (it.getString(2) != ctx.packageName) continue
          // A null flag counts as 0, so rows without an expiry are kept.
          val expiry = if (it.isNull(3)) 0L else it.getLong(3)
          if (test(it.getString(1), expiry)) ids.add(it.getLong(0))
        }
      }
      // Rows are deleted only after the cursor is closed, one delete call per collected id.
      ids.forEach {
        ctx.contentResolver.delete(ContentUris.withAppendedId(WatchNextPrograms.CONTENT_URI, it), null, null)
      }
    }

    @JvmStatic
    fun isAndroid(): Boolean {
      // True only when the VM name is exactly "Dalvik"; a missing property gives false.
      return "Dalvik" == System.getProperty("java.vm.name")
    }

    /**
     * Reads a WatchNextAsset from a JSON object, skipping unknown names.
     */
    @JvmStatic
    @Throws(Exception::class)
    fun readWatchNextAsset(reader: JsonReader): WatchNextAsset {
      reader.beginObject()
      // -1 marks a field not yet read, so a real value of -1 is also rejected below; expiryTime
      // defaults to 0 and is optional.
      var watchNextType = -1
      var position = -1
      var duration = -1
      var assetType = -1
      var title: String? = null
      var posterArtUrl: String? = null
      var assetId: String? = null
      var contentOwnerUrl: String? = null
      var expiryTime = 0L
      while (reader.peek() == JsonToken.NAME) {
        // duration and position accept fractional numbers and are rounded, so 1500.6 becomes 1501,
        // while the two type fields must be whole numbers for nextInt.
        when (reader.nextName()) {
          "duration" -> duration = reader.nextDouble().roundToInt()
          "expiryTime" -> expiryTime = reader.nextLong()
          "assetId" -> assetId = reader.nextString()
          "posterArtUrl" -> posterArtUrl = reader.nextString()
          "contentOwnerUrl" -> contentOwnerUrl = reader.nextString()
          "title" -> title = reader.nextString()
          "position" -> position = reader.nextDouble().roundToInt()
          "watchNextType" -> watchNextType = reader.nextInt()
          "assetType" -> assetType = reader.nextInt()
          else -> reader.skipValue()
        }
      }
      reader.endObject()
      // Every field except expiryTime is required; any one missing throws instead of returning a
      // partial asset.
      if (watchNextType == -1 || title == null || posterArtUrl == null || assetId == null ||
        position == -1 || duration == -1 || assetType == -1 || contentOwnerUrl == null
      ) {
        throw Exception("props missing while deserializing WatchNextAsset")
      }
      return WatchNextAsset(
        watchNextType,
        title,
        posterArtUrl,
        assetId,
        position,
        duration,
        assetType,
        contentOwnerUrl,
        expiryTime
      )
    }
  }
}
