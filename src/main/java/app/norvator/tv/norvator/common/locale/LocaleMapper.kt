/*
 * Splits the code on underscores or hyphens and drops empty parts. The language is lowercased, the
 * region uppercased and any further parts ignored, so "PT-br" gives pt_BR and "_" gives English.
 */
package app.norvator.tv.norvator.common.locale

import java.util.Locale

/**
 * Maps a stored language code ("de", "en_GB", "pt-BR") to its locale; an empty code is English.
 */
object LocaleMapper {
    fun map(code: String?): Locale {
        val parts = code.orEmpty().split('_', '-').filter { it.isNotEmpty() }
        return when (parts.size) {
            0 -> Locale.ENGLISH
            1 -> Locale(parts[0].lowercase(Locale.ROOT))
            else -> Locale(parts[0].lowercase(Locale.ROOT), parts[1].uppercase(Locale.ROOT))
        }
    }
}
