/*
 * Shows a PIN entry field as a row of dot bitmaps instead of text, with a filled dot for each
 * typed character. The dot count comes from the PinView styleable (default 4), and it sets both
 * the measured size and how many dots are drawn. During construction, readAttributes runs
 * initialize, which turns off the cursor, long-press and selection menus and wraps the click and
 * editor-action listeners. Listeners set by callers are stored here and only called through those
 * wrappers, after the wrapper moves the cursor to the end of the text.
 */
package app.norvator.tv.norvator.vod

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

import com.obteria.kplus.R

import keyboard.hideSoftKeyboard

class PinView(context : Context, attrs : AttributeSet) : AppCompatEditText(context, attrs) {

    private val spaceDouble = context.resources.getDimensionPixelSize(R.dimen.spaceDouble)
    private val dotDimen = context.resources.getDimensionPixelSize(R.dimen.downloadItemProgressIconSize)

    /**
     * Number of dots to draw and size for; only readAttributes changes it.
     */
    private var dotCount : Int = DEFAULT_DOT_SIZE

    private val paint : Paint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        isDither = true
    }

    init {
        readAttributes(attrs)
    }

    /**
     * Hides the view, drops the typed digits and closes the soft keyboard in one step.
     */
    fun clear() {
        visibility = View.GONE
        text?.clear()
        hideSoftKeyboard()
    }

    /**
     * Returns null only when the editable text itself is null; an empty entry gives an empty
     * string.
     */
    fun getPin() : String? {
        return text?.toString()
    }

    /**
     * True when a character exists at index, so the dot at that index is drawn filled.
     */
    private fun hasTextAt(index : Int) : Boolean = text?.getOrNull(index) != null

    private fun readAttributes(attributeSet : AttributeSet) {
        val a = context.obtainStyledAttributes(attributeSet, R.styleable.PinView)
        try {
            // Any failure while reading the attribute is ignored and dotCount keeps the default;
            // recycle still runs in finally.
            dotCount = a.getInteger(0, DEFAULT_DOT_SIZE)
        } catch (e : Exception) {
        } finally {
            a.recycle()
        }
        initialize()
    }

    fun initialize() {
        isCursorVisible = false
        isLongClickable = false
        // Returning false from onCreateActionMode stops the copy/paste selection menu from
        // appearing.
        customSelectionActionModeCallback = object : ActionMode.Callback {
            override fun onCreateActionMode(mode : ActionMode, menu : Menu) = false
            override fun onPrepareActionMode(mode : ActionMode, menu : Menu) = false

            override fun onDestroyActionMode(mode : ActionMode) {
                // No op
            }

            override fun onActionItemClicked(mode : ActionMode, item : MenuItem) = false
        }
        maxLines = 1
        setBackgroundColor(Color.TRANSPARENT)
        installClickListener()
        installEditorActionListener()
    }

    override fun isSuggestionsEnabled() = false

    /**
     * Both dot bitmaps are rebuilt on every draw; if either drawable can't be loaded, the normal
     * text drawing is used instead.
     */
    override fun onDraw(canvas : Canvas?) {
        val emptyDotDrawable = ContextCompat.getDrawable(context, R.drawable.pin_circle_empty)?.toBitmap(dotDimen, dotDimen)
        val fullDotDrawable = ContextCompat.getDrawable(context, R.drawable.pin_circle)?.toBitmap(dotDimen, dotDimen)
        if (emptyDotDrawable == null || fullDotDrawable == null) {
            super.onDraw(canvas)
        } else {
            (0 until dotCount).forEach {
                val top = 0f
                // Each dot starts one dot width plus one gap after the previous one; with dotDimen
                // 20 and spaceDouble 16, dot 2 starts at 72. Top is 0 and padding is not added.
                val left = (dotDimen * it + spaceDouble * it).toFloat()
                canvas?.drawBitmap(if (hasTextAt(it)) fullDotDrawable else emptyDotDrawable,
                    left,
                    top,
                    paint)
            }
        }
    }

    override fun onFocusChanged(focused : Boolean, direction : Int,
        previouslyFocusedRect : Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        // Puts the cursor at the end on focus, so typed digits are appended and fill the dots in
        // order.
        if (focused) setSelection(text?.length ?: 0)
    }

    override fun onMeasure(widthMeasureSpec : Int, heightMeasureSpec : Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(getCalculatedMeasureSpecSize().widthMeasureSpec,
            getCalculatedMeasureSpecSize().heightMeasureSpec)
    }

    /**
     * Stores the caller's listener instead of installing it, so it only runs through
     * dispatchClick.
     */
    override fun setOnClickListener(onClickListener : View.OnClickListener?) {
        this.onClickListener = onClickListener
    }

    override fun setOnEditorActionListener(onEditorActionListener : TextView.OnEditorActionListener) {
        this.onEditorActionListener = onEditorActionListener
    }

    private var onClickListener : View.OnClickListener? = null
    private var onEditorActionListener : TextView.OnEditorActionListener? = null

    private fun installClickListener() {
        super.setOnClickListener { view : View ->
            dispatchClick(this, view)
        }
    }

    private fun installEditorActionListener() {
        super.setOnEditorActionListener { v, actionId, event ->
            dispatchEditorAction(
                this,
                v,
                actionId,
                event
            )
        }
    }

    private fun getCalculatedMeasureSpecSize() : MeasureSpecSize {
        // dotCount dots with a gap only between neighbours: 4 dots of 20 with gap 16 and no
        // padding give 4*20 + 16*3 = 128.
        val width = paddingStart + paddingEnd + dotDimen * dotCount + spaceDouble * (dotCount - 1)
        val height = paddingTop + dotDimen + paddingBottom
        val calculatedMeasureSpecWidth =
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        val calculatedMeasureSpecHeight =
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        return MeasureSpecSize(calculatedMeasureSpecWidth,
            calculatedMeasureSpecHeight)
    }

    private fun dispatchClick(pinView : PinView, view : View) {
        // Moves the cursor to the end before the caller's listener runs, so a tap never leaves it
        // in the middle of the PIN.
        pinView.setSelection(pinView.text?.let { it.length } ?: 0)
        pinView.onClickListener?.onClick(view)
    }

    private fun dispatchEditorAction(
        pinView : PinView, view : TextView,
        actionId : Int, keyEvent : KeyEvent?,
    ) : Boolean {
        // Reports the action as not handled when no caller listener is set.
        return pinView.onEditorActionListener?.onEditorAction(view, actionId, keyEvent) ?: false
    }

    data class MeasureSpecSize(
        val widthMeasureSpec : Int,
        val heightMeasureSpec : Int
    )

    companion object {
        private const val DEFAULT_DOT_SIZE = 4
    }
}
