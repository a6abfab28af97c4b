/*
 * Maps error-severity strings to enum constants and back through each constant's value.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.query

enum class ErrorLevel(val value: String) {
    INFO("info"),
    ERROR("error"),
    WARNING("warning"),
    CRITICAL("critical"),
    FATAL("fatal");

    companion object {
        /**
         * Null or unmatched text yields null, and matching is exact and case-sensitive.
         */
        fun parse(inputValue: String?): ErrorLevel? {
            inputValue ?: return null
            return values().find { it.value == inputValue }
        }
    }
}
