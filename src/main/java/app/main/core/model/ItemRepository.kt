/*
 * Fetches one rail address on the IO dispatcher, with an auth header built for that url, and maps
 * the answer's "data" array to items.
 */
package app.main.core.model

import com.google.gson.Gson
import com.google.gson.JsonObject
import internal.shared.base.util.CommonHelpers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/** Reads the items of a rail address ({"data": [items]}) off the main thread. */
class ItemRepository {
    suspend fun getItems(url: String): List<CollectionItem> = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(url).addHeader("Authorization", CommonHelpers.buildAuthHeader(url)).build()
        CommonHelpers.CLIENT.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return@withContext emptyList()
            val data = Gson().fromJson(response.body!!.string(), JsonObject::class.java).get("data")
            Gson().fromJson(data, Array<CollectionItem>::class.java).toList()
        }
    }
}
