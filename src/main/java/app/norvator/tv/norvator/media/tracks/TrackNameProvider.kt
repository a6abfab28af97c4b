/*
 * Names a track by its language tag; for example, "de" gives "German" on an English device and
 * "Deutsch" with nativeNames. A missing, blank or "und" tag falls back to the track's name, then
 * to its id. A tag with no display name shows the tag itself, with its first letter capitalised.
 */
package app.norvator.tv.norvator.media.tracks

import android.content.res.Resources
import java.util.Locale
import tracks.MediaTrack

/** A track's name for the viewer: its language in the device's language (in its own language when [nativeNames]). */
class TrackNameProvider(private val resources: Resources, private val nativeNames: Boolean) {
    fun getLanguageName(track: MediaTrack): String {
        val language = track.language?.takeIf { it.isNotBlank() && it != "und" } ?: return track.name ?: track.trackId
        val locale = Locale.forLanguageTag(language)
        val display = if (nativeNames) locale.getDisplayLanguage(locale) else locale.getDisplayLanguage(resources.configuration.locales[0])
        return display.ifBlank { language }.replaceFirstChar { it.titlecase(locale) }
    }
}
