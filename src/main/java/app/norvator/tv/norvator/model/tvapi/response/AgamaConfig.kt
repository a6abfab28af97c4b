package app.norvator.tv.norvator.model.tvapi.response

/**
 * Agama configuration.
 *
 * [isAgamaEnabled]: specifies if Agama is enabled
 * [configString]: the agama config
 */
data class AgamaConfig(
        val isAgamaEnabled: Boolean,
        val configString: String
)
