/*
 * Draws a seek bar whose track is split into colored segments, one per ProgressItem. The segments
 * are laid end to end across the padded width, each sized by its time span over the duration.
 * setProgressItems or setDuration rebuilds the drawn list from the full list, dropping items that
 * start at or after the duration and making the last one end exactly at it. onDraw paints the
 * segments in a vertically centered band of maxProgressHeight, then draws the tinted thumb over
 * them. Nothing extra is drawn while the list is empty or the duration is not positive.
 */
package app.norvator.tv.norvator.common.ui.seekbar

import ui.attrs.Styleables
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.github.rubensousa.previewseekbar.PreviewSeekBar
import com.obteria.kplus.R
import progress.ProgressItem
import tv.norvator.norvator_components.IconTintMode
import utils.FontIconUtils
import kotlin.math.roundToInt

class CustomSeekBar : PreviewSeekBar {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
        val pendingAttr = context.obtainStyledAttributes(attrs, Styleables.CustomSeekBar)
        try {
            // Index 0 of the styleable array gives the band height. When that attribute is absent,
            // the resource default already held by the field is kept.
            maxProgressHeight = pendingAttr.getDimensionPixelSize(0, maxProgressHeight)
        } finally {
            pendingAttr.recycle()
        }
    }

    private val progressPaint: Paint = Paint()
    private val progressRect: Rect = Rect()
    private var progressItemsList: ArrayList<ProgressItem> = ArrayList()
    private var wholeProgressItemsList: List<ProgressItem> = listOf()
    private var duration: Long = 0
    private var maxProgressHeight = resources.getDimensionPixelSize(R.dimen.maxHeight)

    /**
     * Scales the item's time span to pixels: an item from 0 to 30000 on a 600-pixel track with a
     * duration of 120000 is 150 pixels wide.
     */
    private fun calculateItemWidth(item: ProgressItem, surfaceWidth: Int): Float {
        return item.endTime
            .minus(item.startTime)
            .times(surfaceWidth.toLong()).toFloat()
            .div(duration)
    }

    private fun drawThumb(canvas: Canvas) {
        getThumb()?.let {
            FontIconUtils.tint(
                it,
                ContextCompat.getColor(context, R.color.colorAccent),
                IconTintMode.SRC_IN
            )
            val saveCount = canvas.save()
            // Shifts by the left padding minus half the thumb's width. Save and restore keep this
            // translation from affecting later drawing.
            canvas.translate(paddingLeft.toFloat() - it.intrinsicWidth / 2, paddingTop.toFloat())
            it.draw(canvas)
            canvas.restoreToCount(saveCount)
        }
    }

    private fun updateProgressItems(
        progressItemsList: List<ProgressItem>,
        maxTime: Long
    ) {
        // The unfiltered list is kept so setDuration can rebuild it against a new duration.
        wholeProgressItemsList = progressItemsList
        val newProgressItems = ArrayList<ProgressItem>()
        progressItemsList.forEach {
            // Keep only items starting before maxTime
            if (it.startTime < maxTime) {
                // Copies are made so that setting endTime below does not change the caller's
                // items.
                newProgressItems.add(
                    ProgressItem(
                        it.type,
                        it.startTime,
                        it.endTime,
                        it.tag
                    )
                )
            }
        }

        // Fix last element to have exactly maxTime as end
        if (newProgressItems.isNotEmpty()) {
            val lastItemEndTime = newProgressItems[newProgressItems.size - 1].endTime
            if (lastItemEndTime != maxTime) {
                // With maxTime 100, items 0–50 and 50–120 become 0–50 and 50–100, and an item
                // starting at 100 has already been dropped.
                newProgressItems[newProgressItems.size - 1].endTime = maxTime
            }
        }
        this.progressItemsList = ArrayList(newProgressItems)
    }

    fun setProgressItems(
        progressItemsList: List<ProgressItem>,
        maxTime: Long
    ) {
        duration = maxTime
        updateProgressItems(progressItemsList, maxTime)
    }

    fun setDuration(duration: Long) {
        this.duration = duration
        updateProgressItems(wholeProgressItemsList, duration)
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (progressItemsList.isNotEmpty() && duration > 0) {
            var currentDrawPosition = paddingLeft
            // Band edges: with a height of 40 and a maxProgressHeight of 10, the segments span y
            // 15 to 25.
            val baseY: Int = (height + maxProgressHeight) / 2
            val baseY2: Int = (height - maxProgressHeight) / 2

            val trackWidth = width - (paddingLeft + paddingRight)

            progressItemsList.forEach { progressItem ->
                progressPaint.color = ContextCompat.getColor(context, progressItem.type.getProgressColor())

                // Calculate Item width
                val currentItemWidth = calculateItemWidth(progressItem, trackWidth)
                val currentItemTargetWidth = currentDrawPosition + currentItemWidth.roundToInt()

                // The last segment is snapped to the track's right edge so rounded widths leave no
                // gap or overhang.
                val finalPosition = if (progressItemsList.indexOf(progressItem) == progressItemsList.size - 1
                    && currentItemTargetWidth != paddingLeft + trackWidth
                ) {
                    paddingLeft + trackWidth
                } else {
                    currentItemTargetWidth
                }

                // Reuses one Rect field instead of allocating a new one on each draw.
                val progressRect = progressRect.apply {
                    set(
                        currentDrawPosition,
                        baseY2,
                        finalPosition,
                        baseY
                    )
                }

                canvas.drawRect(progressRect, progressPaint)
                currentDrawPosition = finalPosition
            }
            // Draw thumb
            drawThumb(canvas)
        }
    }
}
