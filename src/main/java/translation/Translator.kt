package translation

/**
 * The app's texts that come from the server, by key; a key without a text is shown as it is.
 */
class Translator(private val translations: Map<String, String> = emptyMap()) {
    fun translate(key: String): String = translations[key] ?: key

    fun getString(key: String): String = translate(key)

    /** The text with the arguments put into its placeholders (%s, %1$s, ...). */
    fun translate(key: String, vararg args: Any?): String = translate(key).format(*args)
}
