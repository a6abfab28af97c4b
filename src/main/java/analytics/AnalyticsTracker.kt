package analytics

import android.app.Activity
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import com.google.android.exoplayer2.PlaybackException
import store.StatsProvider

/**
 * Records screen views and their details into the app's stats.
 */
class AnalyticsTracker(private val statsProvider: StatsProvider) {
    fun trackScreen(activity: Activity, screenName: String) {
        statsProvider.record("screen", mapOf("name" to screenName, "activity" to activity.javaClass.simpleName))
    }

    fun trackScreenDetails(screenName: String, details: Map<String, String>) {
        statsProvider.record("screen_details", details + ("name" to screenName))
    }

    /** The free registration page's steps (opened, closed, mail sent, confirmed, failed with the page's detail). */
    fun trackFreeRegistrationOpened() = trackFreeRegistration("opened")

    fun trackFreeRegistrationClosed() = trackFreeRegistration("closed")

    fun trackFreeRegistrationMailSent() = trackFreeRegistration("mail_sent")

    fun trackFreeRegistrationConfirmed() = trackFreeRegistration("confirmed")

    fun trackFreeRegistrationError(extradata: String?) =
        statsProvider.record("free_registration", mapOf("event" to "error", "extradata" to extradata.orEmpty()))

    private fun trackFreeRegistration(event: String) = statsProvider.record("free_registration", mapOf("event" to event))

    /** A player action (play, pause, ...) on an asset, with where it was started from. */
    fun sendPlayerEvent(action: String, section: String, startingPoint: PlayerStartingPoint, assetId: String,
                        contentType: String, title: String? = null, genres: String? = null) =
        statsProvider.record("player", mapOf("action" to action, "section" to section,
            "starting_point" to startingPoint.name.lowercase(), "asset_id" to assetId, "content_type" to contentType,
            "title" to title.orEmpty(), "genres" to genres.orEmpty()))

    /** A playback failure of a download ([id]) of an asset. */
    fun sendPlayerError(error: PlaybackException, id: String, assetId: String) =
        statsProvider.record("player_error", mapOf("error" to error.errorCodeName, "id" to id, "asset_id" to assetId))
}
