package app.norvator.tv.norvator.model.tvapi

fun String.insertArgs(vararg formatArgs: Any): String {
    var tempString = this
    formatArgs.forEachIndexed { index, any ->
        // arguments are inserted literally, so '$' and '\' must not act as group references
        tempString = "\\{$index.?\\w*\\}".toRegex().replaceFirst(tempString, Regex.escapeReplacement(any.toString()))
    }
    return tempString
}

/**
 * Returns the key itself when missing; a present null value becomes the text "null".
 */
fun String.translate(translations: Map<String, *>): String {
    return if (translations.containsKey(this)) {
        translations[this].toString()
    } else {
        this
    }
}
