/*
 * Builds an asset deep link whose query carries the asset's id and auto-play flag as JSON, under
 * the given authority.
 */
package tv.norvator.htmlapp

import android.net.Uri
import android.util.JsonWriter

import java.io.StringWriter

class DeepLinkUtils {
    companion object {
        fun create(
            id: String,
            autoPlay: Boolean,
            deepLink: String
        ): Uri {

            val stringWriter = StringWriter()
            val jsonWriter = JsonWriter(stringWriter)

            // The writer is closed by use once the URI has been built from its text.
            return stringWriter.use {
                jsonWriter.beginObject()
                jsonWriter.name("values")
                jsonWriter.beginObject()
                jsonWriter.name("id").value(id)
                jsonWriter.name("autoPlay").value(autoPlay)
                jsonWriter.endObject()
                jsonWriter.endObject()

                Uri.Builder()
                    .scheme("https")
                    .authority(deepLink)
                    .appendPath("link")
                    .appendPath("asset")
                    .appendQueryParameter(
                        "params",
                        stringWriter.toString()
                    )
                    .build()
            }
        }
    }
}
