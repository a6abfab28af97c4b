/*
 * Records one stats event for each track choice, with every detail stored as a string value.
 */
package app.norvator.tv.norvator.player.ui

import store.StatsProvider

/** Reports the audio and subtitle languages the viewer picked for an asset to the app's stats. */
class TrackSelectionPanel(private val statsProvider: StatsProvider) {
    /**
     * A missing language is recorded as an empty string.
     */
    fun onTrackSelected(context: String, assetId: String, optionName: String, selectedAudioLang: String?, selectedSubLang: String?) {
        statsProvider.record("track_selection", mapOf("context" to context, "assetId" to assetId, "option" to optionName,
            "audio" to selectedAudioLang.orEmpty(), "subtitle" to selectedSubLang.orEmpty()))
    }
}
