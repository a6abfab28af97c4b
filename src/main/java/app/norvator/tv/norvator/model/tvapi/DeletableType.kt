/*
 * Maps deletable item kinds to their string names and back.
 */
package app.norvator.tv.norvator.model.tvapi

enum class DeletableType(val deletable: String) {
    REMINDERS("reminders"),
    RECORDINGS("recordings"),
    BOOKMARKS("bookmarks")
}

/**
 * Substring match: any string containing the reminders name gives REMINDERS, otherwise null.
 */
fun String.getDeletableTypeForReminder(): DeletableType? {
    return if (this.contains(DeletableType.REMINDERS.deletable)) DeletableType.REMINDERS else null
}

/**
 * Only an exact name match returns a type; any other string gives null.
 */
fun String.toDeletableType(): DeletableType? {
    return DeletableType.values().find { it.deletable == this }
}
