/*
 * Three singleton outcomes in a sealed class, so a when over them can be exhaustive.
 */
package core

/** What the user chose in the GDPR prompt. */
sealed class GdprResult {
    object Logout : GdprResult()
    object Retry : GdprResult()
    object Configure : GdprResult()
}
