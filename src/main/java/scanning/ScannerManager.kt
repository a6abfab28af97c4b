/*
 * Implementations get the activity only in createScannerView; the other calls carry no arguments,
 * so they must keep whatever they need from it.
 */
package scanning

import android.app.Activity
import android.view.View

/**
 * A QR code scanner for the scanning screen: its own view (null: the screen's camera preview is
 * used) and the screen's lifecycle.
 */
interface ScannerManager {
    fun createScannerView(activity: Activity): View?
    fun onStart()
    fun onResume()
    fun onPause()
    fun onStop()
    fun onDestroy()
}
