/*
 * Draws a fixed frame inset on all four sides by an eighth of the overlay's width, wherever the
 * barcode lies, with the raw value written below it. On an 800 by 600 overlay, the frame runs from
 * 100,100 to 700,500 and the text baseline sits at y 550.
 */
package app.norvator.tv.norvator.login.qr.barcode

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.norvator.tv.norvator.login.qr.ui.GraphicOverlay
import com.google.android.gms.vision.barcode.Barcode

/** A found barcode on the overlay: a frame around the scanning area with the code's text. */
class BarcodeGraphic(overlay: GraphicOverlay<*>, val barcode: Barcode) : GraphicOverlay.Graphic(overlay) {

    private val paint = Paint().apply {
        color = Color.GREEN
        style = Paint.Style.STROKE
        strokeWidth = 4f
        textSize = 36f
    }

    override fun draw(canvas: Canvas) {
        val inset = overlay.width / 8f
        canvas.drawRect(inset, inset, overlay.width - inset, overlay.height - inset, paint)
        canvas.drawText(barcode.rawValue, inset, overlay.height - inset / 2, paint)
    }
}
