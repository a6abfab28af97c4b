/*
 * Delivery types that Gson reads from the lowercase names "ott", "iptv" and "dvb".
 */
package app.norvator.tv.norvator.model.channel

import com.google.gson.annotations.SerializedName

enum class Type {
    @SerializedName("ott") OTT,
    @SerializedName("iptv") IPTV,
    @SerializedName("dvb") DVB
}
