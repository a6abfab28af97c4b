/*
 * Keeps the detector's graphics behind this object's lock, since they may be added from a
 * background thread. add and clear ask for a redraw through postInvalidate, which may be called
 * off the main thread.
 */
package app.norvator.tv.norvator.login.qr.ui

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

/**
 * Drawn over the camera preview: one graphic per thing the detector found (a barcode's frame).
 */
class GraphicOverlay<T : GraphicOverlay.Graphic> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    abstract class Graphic(protected val overlay: GraphicOverlay<*>) {
        abstract fun draw(canvas: Canvas)
    }

    private val graphics = mutableListOf<T>()

    @Synchronized
    fun add(graphic: T) {
        graphics.add(graphic)
        postInvalidate()
    }

    @Synchronized
    fun clear() {
        graphics.clear()
        postInvalidate()
    }

    @Synchronized
    fun getGraphics(): List<T> = graphics.toList()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        getGraphics().forEach { it.draw(canvas) }
    }
}
