/*
 * Failure variant of Result, carrying a NorvatorError instead of data.
 */
package app.norvator.tv.norvator.model.tvapi

data class NorvatorErrorResult<out T>(val error: NorvatorError) : Result<T>()
