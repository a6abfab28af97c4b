/*
 * The scanner owns no view of its own. createScannerView builds the detector and camera source and
 * returns null, and the screen's lifecycle then drives the given preview: it starts on resume,
 * stops on pause and is released on destroy. createScannerView must run before onResume, or there
 * is no camera source to start.
 */
package camera

import android.app.Activity
import android.view.View
import app.norvator.tv.norvator.login.qr.QRScanningActivity
import app.norvator.tv.norvator.login.qr.barcode.BarcodeGraphic
import app.norvator.tv.norvator.login.qr.ui.CameraSourcePreview
import app.norvator.tv.norvator.login.qr.ui.GraphicOverlay
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import scanning.ScannerManager

/**
 * Scans QR codes with the back camera into the screen's preview: the first code found is shown on the
 * overlay and handed to the screen (once, until the scanner is started again); a detector that can't
 * work (its library missing, low storage) is reported as a scan error with a storage check.
 */
class CameraScannerManager(
    private val preview: CameraSourcePreview,
    private val overlay: GraphicOverlay<BarcodeGraphic>,
    private val callback: QRScanningActivity.ScannerCallback
) : ScannerManager {

    private var cameraSource: CameraSource? = null
    /**
     * Set by the first detection and cleared on every resume, so each start yields at most one
     * result.
     */
    private var scanned = false

    override fun createScannerView(activity: Activity): View? {
        val detector = BarcodeDetector.Builder(activity).setBarcodeFormats(Barcode.QR_CODE).build()
        detector.setProcessor(object : Detector.Processor<Barcode> {
            override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                // Only the first detected item is used, and an empty batch returns without
                // touching scanned.
                val barcode = detections.detectedItems.takeIf { it.size() > 0 }?.valueAt(0) ?: return
                if (scanned) return
                scanned = true
                overlay.add(BarcodeGraphic(overlay, barcode))
                // preview.post runs the callback on the main thread, where the screen can touch
                // its views.
                preview.post { callback.onScanned(barcode.rawValue) }
            }

            override fun release() {
                overlay.clear()
            }
        })
        // The camera source is still built after this report, so the preview starts even with the
        // detector unavailable.
        if (!detector.isOperational) {
            callback.onScanError("sg.ui.account.qr.detector.unavailable")
            callback.onStorageCheck()
        }
        cameraSource = CameraSource.Builder(activity, detector)
            .setFacing(CameraSource.CAMERA_FACING_BACK)
            .setAutoFocusEnabled(true)
            .build()
        return null
    }

    override fun onStart() {}

    override fun onResume() {
        scanned = false
        cameraSource?.let { preview.start(it, overlay) }
    }

    override fun onPause() {
        preview.stop()
    }

    override fun onStop() {}

    override fun onDestroy() {
        preview.release()
        // Nulling the source keeps a later onResume from restarting a released camera.
        cameraSource = null
    }
}
