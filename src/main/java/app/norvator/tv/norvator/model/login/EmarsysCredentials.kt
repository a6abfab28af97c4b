/*
 * Optional credential pair; EMPTY is one shared instance with both values null.
 */
package app.norvator.tv.norvator.model.login

data class EmarsysCredentials(
    val applicationId: String?,
    val fieldId: Int?
) {
    companion object {
        val EMPTY = EmarsysCredentials(null, null)
    }
}
