package translation

/**
 * The app's texts that come from the server, by key; a key without a text is shown as it is.
 */
class Translator(private val translations: Map<String, String> = emptyMap()) {
    fun translate(key: String): String = translations[key] ?: key

    fun getString(key: String): String = translate(key)

    fun text(key: String): String = translate(key)

    operator fun get(key: String): String = translate(key)

    /** The key's text, else the given default, else the key. */
    fun translateOrDefault(key: String, default: String?): String = translations[key] ?: default ?: key
}
