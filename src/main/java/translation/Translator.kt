package translation

/**
 * The app's texts that come from the server, by key; a key without a text is shown as it is.
 */
class Translator(private val translations: Map<String, String> = emptyMap()) {
    fun translate(key: String): String = translations[key] ?: key

    fun getString(key: String): String = translate(key)

    fun translateFormatted(key: String, arg: String): String = translateWithArgs(key, arrayOf(arg))

    /** The text with its `%` placeholders filled by the arguments, in order. */
    fun translateWithArgs(key: String, args: Array<out Any?>): String = String.format(translate(key), *args)

    fun localize(key: String): String = translate(key)
}
