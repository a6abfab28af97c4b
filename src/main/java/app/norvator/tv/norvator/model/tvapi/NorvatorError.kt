/*
 * Holds the details of a failed API call: message, optional backoff, label and its parameters,
 * solution, tokens, user code, error level, and logout and retry flags.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.message_queue.query.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorSolution

data class NorvatorError(
    val message: String,
    val backoff: Long?,
    val label: String?,
    val solution: GenericErrorSolution?,
    val logOut: Boolean,
    val ssoToken: String?,
    val userCode: String?,
    val labelParams: List<String>?,
    val refreshToken: String?,
    val errorLevel: ErrorLevel?,
    val retry: Boolean = false,
)
