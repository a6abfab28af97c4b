/*
 * Supplies the message text of a generic error response when invoked.
 */
package app.norvator.tv.norvator.cast

import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse

internal class ErrorMessageProvider(private val response: GenericErrorResponse): () -> String {
    override fun invoke(): String = response.message
}
