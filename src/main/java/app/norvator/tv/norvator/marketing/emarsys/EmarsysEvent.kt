package app.norvator.tv.norvator.marketing.emarsys

/**
 * What a marketing (Emarsys) message asks the app to do.
 */
sealed class EmarsysEvent {
    /** Open the link. */
    data class UrlEvent(val url: String) : EmarsysEvent()
}
