/*
 * One language option: code, display name, chosen flag and optional flag image.
 */
package app.norvator.tv.norvator.model.tvapi.lang

import java.io.Serializable

data class LanguageItem(val code: String,
				   val name: String,
				   val isChosen: Boolean,
				   val countryFlagUrl: String?) : Serializable
