/*
 * Every lookup reads the map once. getString, localize, text, get and the one-argument translate
 * are the same call under other names. Unlike translate, translateError never falls back to the
 * key: an error "timeout" looks up sg.ui.error.timeout, then the label itself as a key, then the
 * default.
 */
package translation

/**
 * The app's texts that come from the server, by key; a key without a text is shown as it is.
 */
class Translator(private val translations: Map<String, String> = emptyMap()) {
    fun translate(key: String): String = translations[key] ?: key

    fun getString(key: String): String = translate(key)

    /** The text with the arguments put into its placeholders (%s, %1$s, ...). */
    fun translate(key: String, vararg args: Any?): String = translate(key).format(*args)

    /**
     * The same as translateWithArgs with a single string argument.
     */
    fun translateFormatted(key: String, arg: String): String = translateWithArgs(key, arrayOf(arg))

    /** The text with its `%` placeholders filled by the arguments, in order. */
    fun translateWithArgs(key: String, args: Array<out Any?>): String = String.format(translate(key), *args)

    fun localize(key: String): String = translate(key)

    fun text(key: String): String = translate(key)

    /** An error's text: the one for its code, else its label's, else the default. */
    fun translateError(label: String?, error: String?, default: () -> String?): String =
        error?.let { translations["sg.ui.error.$it"] } ?: label?.let { translations[it] } ?: default() ?: ""

    operator fun get(key: String): String = translate(key)

    /** The key's text, else the given default, else the key. */
    fun translateOrDefault(key: String, default: String?): String = translations[key] ?: default ?: key
}
