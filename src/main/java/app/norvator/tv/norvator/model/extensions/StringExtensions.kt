/*
 * Extension helpers for strings: placeholder substitution, capped comma joining, colour, Base64
 * and HTML conversion, span application, wrapping and error-code prefixing. The only shared state
 * is the private constants and regexes at the end, and stripArgsRegex is compiled lazily on first
 * use. appendToErrorCode builds its prefix through the private getErrorCodeFormat.
 */
package app.norvator.tv.norvator.model.extensions

import android.graphics.Color
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.Spanned

private const val MAX_CHARACTERS = 60

fun String.insertLanguage(languageCode: String) = replace(LANGUAGE_PLACEHOLDER, languageCode)

/**
 * Digits only, with no sign, so "-5" is false.
 */
fun String.isInt() = intRegex.matches(this)

fun CharSequence?.isNotNullAndNotBlank(): Boolean = !isNullOrBlank()

/**
 * Stops at the first item that doesn't fit, and the separator isn't counted. With maxLength 8 and
 * ["ab","cd","efg"] the result is "ab,cd", since 5+3 reaches 8.
 */
fun List<String>.jonToStringWithComma(maxLength: Int = Int.MAX_VALUE): String {
    return buildString {
        for (item in this@jonToStringWithComma) {
            if (this.length + item.length >= maxLength) break
            if (this.isNotEmpty()) append(SEPARATOR)
            append(item)
        }
    }
}

/**
 * Expects hex without the '#', such as "FF0000"; bad input throws IllegalArgumentException.
 */
fun String.parseToColorInt() = Color.parseColor("#${this}")

/**
 * Maps URL-safe Base64 characters back to the standard alphabet.
 */
fun String.getUrlSafeAsNormal(): String = replace("-", "+").replace("_", "/")

fun String.getParseHtml(): Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
} else {
    Html.fromHtml(this)
}

/**
 * Blank text or areShorten false returns the receiver; otherwise 60-character chunks are rejoined
 * with no separator.
 */
fun CharSequence.shortenedText(areShorten: Boolean): CharSequence = if (isBlank().not() && areShorten) {
    val splicedText = chunked(MAX_CHARACTERS)
    splicedText.joinToString(separator = "") { lineText ->
        val lastSpaceIndex = lineText.lastIndexOf(" ")
        var lineTextEdited = lineText
        // Break the line at its last space, except for the final chunk
        if (lastSpaceIndex > 0 && splicedText.lastOrNull() != lineText) {
            lineTextEdited = lineText.replaceRange(lastSpaceIndex, lastSpaceIndex + 1, " \n")
        }
        lineTextEdited
    }
} else {
    this
}

/**
 * Code "12" gives "(A12) " followed by the receiver.
 */
fun String.appendToErrorCode(code: String?): String {
    // A string that already starts with a formatted code "(A..." is returned unchanged, so the code
    // is never prepended twice.
    return if (code.getTakeNotBlank() != null && startsWith("($ANDROID_PREFIX").not()) {
        "${code?.getErrorCodeFormat()}$this"
    } else {
        this
    }
}

fun String?.getTakeNotBlank(): String? = takeIf { isNullOrBlank().not() }

/**
 * Spans only the first match of applyTo, and a SpannableString receiver is changed in place.
 */
fun CharSequence.applySpan(applyTo: String, vararg spannable: Any): Spanned {
    val string = this as? SpannableString ?: SpannableString(this)
    val spaceRangeStart = indexOf(applyTo)
    if (spaceRangeStart == -1) return string
    val spaceRangeEnd = spaceRangeStart + applyTo.length
    spannable.forEach {
        string.setSpan(it, spaceRangeStart, spaceRangeEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
    }
    return string
}

/**
 * Trailing punctuation stops the walk at once, so "bar! " gives an empty string.
 */
fun CharSequence.getLastWord(): String {
    var index = lastIndex
    while (index >= 0 && this[index].toString().matches(Regex("\\s"))) {
        index--
    }
    while (index >= 0 && this[index].toString().matches(Regex("\\w"))) {
        index--
    }
    // "foo bar" gives "bar".
    return subSequence(startIndex = index + 1, endIndex = length).toString().trimEnd()
}

private fun String.getErrorCodeFormat() = if (startsWith(ANDROID_PREFIX)) {
    String.format(ERROR_CODE_FORMAT, this)
} else {
    String.format(ERROR_CODE_FORMAT_WITH_PREFIX, this)
}

/**
 * Removes "{n}" placeholders and the whitespace before them; only a single-digit n matches.
 */
fun String.stripFormatArgs() = replace(stripArgsRegex, "")

private const val ERROR_CODE_FORMAT = "(%s) "
const val ANDROID_PREFIX = "A"
private const val ERROR_CODE_FORMAT_WITH_PREFIX = "($ANDROID_PREFIX%s) "
private val LANGUAGE_PLACEHOLDER = "[LANG]"
private val intRegex = "\\d+".toRegex()
private val stripArgsRegex by lazy { "\\s*\\{\\d\\}".toRegex() }
private const val SEPARATOR = ","
