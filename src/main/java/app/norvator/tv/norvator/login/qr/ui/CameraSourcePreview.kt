package app.norvator.tv.norvator.login.qr.ui

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.ViewGroup
import com.google.android.gms.vision.CameraSource

/**
 * The camera's picture: a surface the camera source draws on, with the overlay of what it found.
 */
class CameraSourcePreview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    private val surfaceView = SurfaceView(context).also { addView(it) }
    private var cameraSource: CameraSource? = null
    private var overlay: GraphicOverlay<*>? = null

    fun start(cameraSource: CameraSource, overlay: GraphicOverlay<*>) {
        this.cameraSource = cameraSource
        this.overlay = overlay
        cameraSource.start(surfaceView.holder)
    }

    fun stop() {
        cameraSource?.stop()
        overlay?.clear()
    }

    fun release() {
        cameraSource?.release()
        cameraSource = null
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        for (i in 0 until childCount) getChildAt(i).layout(0, 0, right - left, bottom - top)
    }
}
