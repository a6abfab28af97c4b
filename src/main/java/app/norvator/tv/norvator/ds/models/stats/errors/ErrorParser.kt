/*
 * Gson fills these fields from error JSON keys of the same names, including the capitalized
 * Message.
 */
package app.norvator.tv.norvator.ds.models.stats.errors

data class ErrorParser(val Message: String, val code: Int?, val label: String?, val userCode: String?)
