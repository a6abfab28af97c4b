/*
 * Only an unquoted JSON number is read as milliseconds. A quoted value, even one made of digits,
 * goes to timeInMillis, and an absent or null element gives -1.
 */
package app.norvator.tv.norvator.ds.models.recording.lpvr.desierializers

import app.norvator.tv.norvator.model.tvapi.mapper.timeInMillis
import com.google.gson.JsonElement

/** A time the recorder sends either as ms since epoch or as an ISO date ("2024-01-31T20:00:00Z"). */
internal fun JsonElement?.lpvrTime(): Long = when {
    this == null || isJsonNull -> -1L
    asJsonPrimitive.isNumber -> asLong
    else -> timeInMillis(asString)
}
