/*
 * Groups a set of playback restrictions with the list of ad break timestamps.
 */
package app.norvator.tv.norvator.model.player

data class NorvatorAdData(val playbackRestrictions: PlaybackRestrictions, val adsTimestampList: List<Break>)
