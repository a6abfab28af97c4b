/*
 * Lets start be called before the surface exists. start records the source and a pending request,
 * the surface callback records availability, and startIfReady launches the camera once, from
 * whichever of the two comes last. stop cancels a pending start, stops the camera and clears the
 * overlay. release frees the source, so a later start needs a new one.
 */
package app.norvator.tv.norvator.login.qr.ui

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import com.google.android.gms.vision.CameraSource

/**
 * The camera's picture: a surface the camera source draws on, with the overlay of what it found.
 */
class CameraSourcePreview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    private val surfaceView = SurfaceView(context).also {
        addView(it)
        it.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                surfaceAvailable = true
                startIfReady()
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            // Only the flag is cleared here; stopping the camera is left to stop.
            override fun surfaceDestroyed(holder: SurfaceHolder) {
                surfaceAvailable = false
            }
        })
    }
    private var cameraSource: CameraSource? = null
    private var overlay: GraphicOverlay<*>? = null
    private var startRequested = false
    private var surfaceAvailable = false

    fun start(cameraSource: CameraSource, overlay: GraphicOverlay<*>) {
        this.cameraSource = cameraSource
        this.overlay = overlay
        startRequested = true
        startIfReady()
    }

    private fun startIfReady() {
        if (startRequested && surfaceAvailable) {
            cameraSource?.start(surfaceView.holder)
            // Cleared so that a later surfaceCreated does not start the camera a second time.
            startRequested = false
        }
    }

    fun stop() {
        startRequested = false
        cameraSource?.stop()
        overlay?.clear()
    }

    fun release() {
        cameraSource?.release()
        cameraSource = null
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Every child, the surface included, fills the whole view.
        for (i in 0 until childCount) getChildAt(i).layout(0, 0, right - left, bottom - top)
    }
}
