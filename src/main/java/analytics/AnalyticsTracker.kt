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

    /** The first-run introduction: a page the user moved to, or the introduction skipped. */
    fun trackPageSelected(position: Int) = statsProvider.record("introduction", mapOf("event" to "page", "page" to position.toString()))

    fun trackSkip() = statsProvider.record("introduction", mapOf("event" to "skip"))

    /** The free registration page's steps (opened, closed, mail sent, confirmed, failed with the page's detail). */
    fun trackFreeRegistrationOpened() = trackFreeRegistration("opened")

    fun trackFreeRegistrationClosed() = trackFreeRegistration("closed")

    fun trackFreeRegistrationMailSent() = trackFreeRegistration("mail_sent")

    fun trackFreeRegistrationConfirmed() = trackFreeRegistration("confirmed")

    fun trackFreeRegistrationError(extradata: String?) =
        statsProvider.record("free_registration", mapOf("event" to "error", "extradata" to extradata.orEmpty()))

    private fun trackFreeRegistration(event: String) = statsProvider.record("free_registration", mapOf("event" to event))

    /** The web pages the app opens, by the type name their screen is started with. */
    enum class PageType(val typeName: String) {
        SELF_CARE_PAGE("self_care_page")
    }

    /** The SMS login's steps: number given or not, error shown, page seen, sign-in link, code sent again, code wrong. */
    fun setMsisdnPresent(present: Boolean) = statsProvider.record("sms_login", mapOf("event" to "msisdn", "present" to present.toString()))

    fun trackErrorShown() = statsProvider.record("sms_login", mapOf("event" to "error_shown"))

    fun trackPageView(pageName: String) = statsProvider.record("page_view", mapOf("name" to pageName))

    fun trackSignInClicked() = statsProvider.record("sms_login", mapOf("event" to "sign_in_clicked"))

    fun trackSmsAuthenticate() = statsProvider.record("sms_login", mapOf("event" to "authenticate"))

    fun trackSmsResend() = statsProvider.record("sms_login", mapOf("event" to "resend"))

    fun trackSmsCodeIncorrect() = statsProvider.record("sms_login", mapOf("event" to "code_incorrect"))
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
