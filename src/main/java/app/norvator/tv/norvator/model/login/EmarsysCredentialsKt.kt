/*
 * Credentials count as empty when either value is null, so partial ones do too.
 */
@file:JvmName("EmarsysCredentialsKt")

package app.norvator.tv.norvator.model.login

fun EmarsysCredentials.isEmpty(): Boolean {
    return (applicationId == null || fieldId == null)
}
