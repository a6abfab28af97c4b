/*
 * Implemented by screens that can return to their login form when asked.
 */
package handler

/** A screen that can bring its login form back to the front. */
interface LoginHandler {
    fun resetToLogin()
}
