/*
 * helper stays null until init runs; a later init replaces it.
 */
package emarsys

/**
 * Entry point for marketing-event tracking; events go to the helper given at start.
 */
object EmarsysTracker {
    var helper: EmarsysHelper? = null
        private set

    fun init(helper: EmarsysHelper) {
        this.helper = helper
    }
}
