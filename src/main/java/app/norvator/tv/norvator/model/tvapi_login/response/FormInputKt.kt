@file:JvmName("FormInputKt")

package app.norvator.tv.norvator.model.tvapi_login.response

/**
 * Strips the prefix followed by one space wherever it occurs, not only at the start; for example
 * prefix "+32" turns "+32 470" into "470". Null input yields an empty string; blank input is
 * returned unchanged.
 */
fun FormInput.removePrefix(from: String?): String? {
    return when {
        // Null or blank source is returned as is, null becomes empty
        from.isNullOrBlank() -> from ?: ""
        // If no prefix, don't manipulate anything
        prefix.isNullOrBlank() -> from
        // else return from without the prefix
        else -> from.replace("$prefix ", "")
    }
}
