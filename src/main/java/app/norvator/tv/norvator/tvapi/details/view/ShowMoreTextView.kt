/*
 * A text view that shows at most collapsedLineCount lines and, when the laid-out text runs longer,
 * cuts the last visible line back word by word until an ellipsis and an optional button label fit,
 * then makes that label a clickable span that reveals the full text. setText stores the full text
 * as expandedText and limits the lines, and onLayout then calls collapseToLines, which needs an
 * existing layout to find line boundaries. A tap on the span expands the text, and the next layout
 * installs a view click listener that collapses it again. Only the collapsed flag is added to the
 * saved instance state.
 */
package app.norvator.tv.norvator.tvapi.details.view

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.norvator.tv.norvator.model.extensions.getLastWord
import app.norvator.tv.norvator.model.extensions.shortenedText
import app.norvator.tv.norvator.model.text.style.NorvatorClickableSpan
import settings.ShortTextSettings

class ShowMoreTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    /**
     * When true, onLayout collapses over-long text; when false, onLayout installs the
     * collapse-on-click listener instead.
     */
    private var isCollapsed = true
    private val dots = "…"
    /**
     * Both texts are compared in setText to tell internal calls apart from new text.
     */
    private var collapsedText: CharSequence = ""
    private var expandedText: CharSequence = ""
    /**
     * One Rect is reused for every measurement, so measureTextWidth allocates nothing per call.
     */
    private val tempTextBounds = Rect()

    companion object {
        // trimTrailingPunctuation uses only the last match, and only when that match reaches the
        // end of the text.
        private val trimmedLastLineCharsRegex = "[,. ]+".toRegex()
    }

    /**
     * getTextBounds measures the glyphs' ink bounds, so this width can differ from the text's
     * advance width.
     */
    private fun measureTextWidth(text: CharSequence): Int {
        paint.getTextBounds(text.toString(), 0, text.length, tempTextBounds)
        return tempTextBounds.width()
    }

    /**
     * Setting expandedText goes through setText's pass-through branch, so the full text is not
     * shortened again or re-stored.
     */
    private val onExpandClick = {
        text = expandedText
        maxLines = Integer.MAX_VALUE // Make sure we don't reach max line limit
        isCollapsed = false
    }

    var collapsedLineCount = 4
        set(value) {
            // A new value reaches maxLines only on the next setText or collapse; a relayout lets
            // onLayout re-check the line count.
            field = value

            if (isLaidOut) {
                requestLayout()
            }
        }

    var expandButtonText = ""

    /**
     * Runs only once the text is expanded and laid out; it collapses the text and then removes
     * itself so later taps reach the spans.
     */
    private fun expandOnClick(v: View?) {
        collapseToLines()

        setOnClickListener(null)
    }

    /**
     * Spans survive only when the receiver is a SpannableStringBuilder; otherwise both parts are
     * joined as a plain String.
     */
    private fun CharSequence.appendText(otherText: CharSequence): CharSequence =
        if (this is SpannableStringBuilder) {
            SpannableStringBuilder(this).append(otherText)
        } else {
            "$this$otherText"
        }

    private fun collapseToLines() {
        val layoutCharsEndIndex = layout.getLineEnd(collapsedLineCount - 1)
        collapsedText = expandedText.subSequenceOf(0, layoutCharsEndIndex)

        val charsAfterClipText = getLastLineText()
        // Trim the last line while it's still too wide to fit the dots and the "more" button.
        var textToTrim = charsAfterClipText.trimTrailingPunctuation()

        // For example, if the content width is 300 px and "Some long plot words… more" measures
        // 340 px, "words" is dropped and the check is repeated on "Some long plot".
        while (measureTextWidth(textToTrim.appendText(getDotsWithButton())) > width - totalPaddingLeft - totalPaddingRight && !collapsedText.isBlank()) {
            // Getting last word in line (so we trim full word with trailing space)
            val lastWord = textToTrim.getLastWord()
            // Index of last word start
            val index = textToTrim.lastIndexOf(lastWord)

            // An index of 0 (word at line start) or -1 (not found) stops trimming, so one word
            // stays even if it is still too wide.
            if (index <= 0) {
                break
            }

            textToTrim = textToTrim.subSequenceOf(0, index).trimTrailingPunctuation()
        }

        measureTextWidth(textToTrim)

        // Find clipped text in the last line
        val lastLineStartIndex = collapsedText.lastIndexOf(textToTrim.toString())

        // Append "more" if there is something to display
        if (lastLineStartIndex >= 0) {
            // When the trimmed line is not found, collapsedText stays as the raw first lines with
            // no ellipsis or button.
            collapsedText = collapsedText
                .subSequenceOf(0, lastLineStartIndex + textToTrim.length)
                .appendText(getDotsWithButton())
        }

        isCollapsed = true
        setShortenedText(collapsedText)
    }

    /**
     * An expandButtonText of "more" gives "… more"; a blank one gives just "…".
     */
    private fun getDotsWithButton() =
        buildString {
            append(dots)
            if (expandButtonText.isNotBlank()) {
                append(" $expandButtonText")
            }
        }

    /**
     * The slice keeps the line's trailing spaces and punctuation; collapseToLines trims them.
     */
    private fun getLastLineText(): CharSequence {
        val layoutCharsStartIndex = layout.getLineStart(collapsedLineCount - 1)
        val layoutCharsEndIndex = layout.getLineEnd(collapsedLineCount - 1)
        return expandedText.subSequenceOf(layoutCharsStartIndex, layoutCharsEndIndex)
    }

    private fun CharSequence.subSequenceOf(startIndex: Int, endIndex: Int): CharSequence =
        if (this is SpannableStringBuilder) {
            subSequence(startIndex, endIndex)
        } else {
            "${subSequence(startIndex, endIndex)}"
        }

    // Removes trailing commas, dots and spaces at the end of the text
    private fun CharSequence.trimTrailingPunctuation(): CharSequence =
        trimmedLastLineCharsRegex.findAll(this).lastOrNull()?.range?.takeIf { it.last == lastIndex }?.let {
            subSequenceOf(0, it.first)
        } ?: this

    override fun setText(text: CharSequence?, type: BufferType?) {
        // Prevent from setting shortened text as new text.
        if (text.toString() == collapsedText || text.toString() == expandedText) {
            super.setText(text, type)
            return
        }

        // Any other text is passed through shortenedText and stored; null becomes an empty
        // expandedText.
        val shortenedText = text?.shortenedText(ShortTextSettings.maxLength(context))
        super.setText(shortenedText, type)

        expandedText = shortenedText ?: ""
        maxLines = collapsedLineCount
        isCollapsed = true
        requestLayout()
    }

    private fun setShortenedText(text: CharSequence) {
        val spannableText = SpannableString(text)
        // The span covers the last expandButtonText.length characters, which is where
        // getDotsWithButton puts the label.
        spannableText.setSpan(
            NorvatorClickableSpan(onExpandClick),
            text.length - expandButtonText.length,
            text.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )

        // A SPANNABLE buffer, together with the LinkMovementMethod set in init, lets the clickable
        // span receive taps.
        setText(spannableText, BufferType.SPANNABLE)

        maxLines = collapsedLineCount
        requestLayout()

    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (isCollapsed) {
            // A missing layout counts as zero lines, so nothing is collapsed before the first
            // layout.
            if ((layout?.lineCount ?: 0) > collapsedLineCount) {
                collapseToLines()
            }
        }

        if (!isCollapsed) {
            this.setOnClickListener(::expandOnClick)
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // Only the collapsed flag is read back; the rest of the state goes to the superclass
        // unchanged.
        if (state is Bundle) {
            isCollapsed = state.getBoolean("collapsed_state")
            super.onRestoreInstanceState(state.getParcelable("super_state"))
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable = Bundle().apply {
        putParcelable("super_state", super.onSaveInstanceState())
        putBoolean("collapsed_state", isCollapsed)
    }

    init {
        // Without LinkMovementMethod, taps on the clickable span would not be handled.
        movementMethod = LinkMovementMethod.getInstance()
        // A text from XML was set by the TextView constructor before this view's fields existed
        // (no line limit, no full text kept); set it again now that they do.
        setText(text)
    }
}
