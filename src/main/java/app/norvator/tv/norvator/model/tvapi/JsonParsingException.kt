/*
 * Thrown for JSON parsing failures; message and cause both default to null.
 */
package app.norvator.tv.norvator.model.tvapi

class JsonParsingException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
