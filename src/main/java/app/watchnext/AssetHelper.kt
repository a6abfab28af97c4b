package app.watchnext

import android.graphics.Bitmap
import android.net.Uri
import android.util.JsonReader
import android.util.JsonToken
import android.util.JsonWriter
import app.pelvotia.WatchNextAsset
import e5.c0_2
import e7.PlayerHandler
import j7.AsyncTimeout
import j7.Buffer
import r0.DataMigration
import r0.InitializerApi
import u1.j_2
import x6.Protocol
import java.io.IOException
import java.io.StringWriter
import java.security.MessageDigest
import kotlin.math.roundToInt

/**
 * Stateless helper that also serves as a no-op bitmap pool, cache key updater
 * and logger factory.
 */
class AssetHelper : l7.a_2, c0_2, PlayerHandler, r0.b_2, j_2, x1.d_2 {

  /**
   * Applies every migration inside a single data update, then runs the collected
   * clean-ups. Failures from clean-ups are gathered and the first one is rethrown
   * with the others attached as suppressed exceptions.
   */
  suspend fun <T> runMigrations(migrations: List<DataMigration<T>>, api: InitializerApi<T>) {
    val cleanUps = ArrayList<suspend () -> Unit>()
    // All migrations run inside one updateData call, so each one sees the output of the one before
    // it.
    api.updateData { startingData ->
      migrations.fold(startingData) { data, migration ->
        if (migration.shouldMigrate(data)) {
          // A clean-up is queued only for a migration that actually ran. Clean-ups start only
          // after updateData returns.
          cleanUps.add { migration.cleanUp() }
          migration.migrate(data)
        } else {
          data
        }
      }
    }

    // Every clean-up runs even if an earlier one throws.
    var cleanUpFailure: Throwable? = null
    for (cleanUp in cleanUps) {
      try {
        cleanUp()
      } catch (exception: Throwable) {
        val failure = cleanUpFailure
        if (failure == null) {
          cleanUpFailure = exception
        } else {
          failure.addSuppressed(exception)
        }
      }
    }
    // The first failure is rethrown, carrying the later failures as suppressed exceptions.
    cleanUpFailure?.let { throw it }
  }

  override fun a(width: Int, height: Int, config: Bitmap.Config): Bitmap {
    return Bitmap.createBitmap(width, height, config)
  }

  override fun b(bitmap: Bitmap) {
    bitmap.recycle()
  }

  // Adds nothing to the cache key.
  override fun c(keyBytes: ByteArray, value: Any?, messageDigest: MessageDigest) {}

  override fun d(name: String): l7.b_2 {
    return n7.c.b
  }

  override fun e(width: Int, height: Int, config: Bitmap.Config): Bitmap {
    return Bitmap.createBitmap(width, height, config)
  }

  // Nothing is pooled, so there is nothing to trim.
  override fun f(level: Int) {}

  // Nothing is pooled, so there is nothing to clear.
  override fun g() {}

  companion object {

    /**
     * Returns the names of the given protocols, leaving out HTTP/1.0.
     */
    @JvmStatic
    fun alpnProtocolNames(protocols: List<Protocol>): ArrayList<String> {
      val filtered = protocols.filter { it != Protocol.HTTP_1_0 }
      return filtered.mapTo(ArrayList(filtered.size)) { it.protocol }
    }

    /**
     * Must be called with the AsyncTimeout lock held. Returns the first node once
     * it has timed out, null after waiting for it, or the head itself when the
     * queue stayed empty for the whole idle period.
     */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun awaitTimeout(): AsyncTimeout? {
      val node = AsyncTimeout.head!!.next
      val startNanos = System.nanoTime()
      if (node == null) {
        (AsyncTimeout::class.java as java.lang.Object).wait(AsyncTimeout.IDLE_TIMEOUT_MILLIS)
        // The head is returned only if the queue is still empty and the full idle period has
        // passed. A node added during the wait, or an early wake-up, gives null instead.
        return if (AsyncTimeout.head!!.next == null &&
          System.nanoTime() - startNanos >= AsyncTimeout.IDLE_TIMEOUT_NANOS
        ) {
          AsyncTimeout.head
        } else {
          null
        }
      }

      // Nodes are kept in timeoutAt order, so only the first node's deadline has to be checked
      // here.
      val waitNanos = node.timeoutAt - startNanos
      if (waitNanos > 0L) {
        // The wait is split into whole milliseconds and leftover nanoseconds. For example,
        // 2,500,000 ns becomes a 2 ms wait plus 500,000 ns.
        val waitMillis = waitNanos / 1000000L
        (AsyncTimeout::class.java as java.lang.Object).wait(
          waitMillis,
          (waitNanos - 1000000L * waitMillis).toInt()
        )
        // Returns null even when the wait ends early, so the caller looks at the queue again.
        return null
      }

      // The timed-out node is unlinked from the front of the queue, and its next pointer is
      // cleared so it holds no reference into the queue.
      AsyncTimeout.head!!.next = node.next
      node.next = null
      return node
    }

    /**
     * Encodes the protocol names as a sequence of length-prefixed strings.
     */
    @JvmStatic
    fun concatLengthPrefixed(protocols: List<Protocol>): ByteArray {
      val result = Buffer()
      for (protocol in alpnProtocolNames(protocols)) {
        // Each name is written after its length. The length is the character count, so it matches
        // the byte count only for single-byte UTF-8 names.
        result.x(protocol.length)
        result.writeUtf8(protocol)
      }
      return result.readByteArray(result.size)
    }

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

      // StringWriter.use closes the stream, and out.toString() is read inside the block after both
      // objects are ended.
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

    @JvmStatic
    fun isAndroid(): Boolean {
      // The check compares the VM name exactly. Any VM that reports a different name is treated as
      // not Android.
      return "Dalvik" == System.getProperty("java.vm.name")
    }

    /**
     * Reads a WatchNextAsset from a JSON object, skipping unknown names.
     */
    @JvmStatic
    @Throws(Exception::class)
    fun readWatchNextAsset(reader: JsonReader): WatchNextAsset {
      reader.beginObject()
      var watchNextType = -1
      var position = -1
      var duration = -1
      var assetType = -1
      var title: String? = null
      var posterArtUrl: String? = null
      var assetId: String? = null
      var contentOwnerUrl: String? = null
      // Unlike the other fields, expiryTime is optional and stays 0 when it is absent.
      var expiryTime = 0L
      // Reading stops at the first token that is not a name, which is normally the end of the
      // object.
      while (reader.peek() == JsonToken.NAME) {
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
      // A required field counts as missing if it is absent, or if a number field was given as -1.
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
