/*
 * Holds the chosen language, its flag URL and available options; all defaults give an empty model.
 */
package app.norvator.tv.norvator.model.tvapi.lang

import java.io.Serializable

data class LanguagesModel(val chosenLanguage: String = "",
                     val chosenLanguageCountryFlagUrl: String? = null,
                     val availableLanguages: List<LanguageItem> = emptyList()) : Serializable
