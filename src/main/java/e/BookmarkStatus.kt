package e

/** Where an asset's bookmark stands after a check or a toggle. */
enum class BookmarkStatus { IS_ALREADY_ADDED, NOT_ADDED, ADDED, REMOVED }

/** A bookmark check's or toggle's status, with the message to show for it. */
data class BookmarkResult(val status: BookmarkStatus, val message: String? = null)
