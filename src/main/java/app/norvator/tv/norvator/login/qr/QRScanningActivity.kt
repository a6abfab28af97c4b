/*
 * Runs a camera QR scanner for signing in and drives the screen from the results. A
 * CameraScannerManager is built in onCreate, and its scanner view is added only once camera
 * permission is granted. Lifecycle events are forwarded to the manager, and scan results come back
 * through ScannerCallbackImpl. A scanned string goes to the view model's loginWithQrData. Three
 * flows then decide the outcome: acceptance plays a reveal and finishes the activity, a device
 * list lets the user pick a device to replace, and an error shows a message and resets state.
 */
package app.norvator.tv.norvator.login.qr

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.BounceInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.annotation.LayoutRes
import androidx.annotation.MainThread
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.login.qr.barcode.BarcodeGraphic
import app.norvator.tv.norvator.login.qr.ui.CameraSourcePreview
import app.norvator.tv.norvator.login.qr.ui.GraphicOverlay
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.DeviceList
import base.BaseActivity
import camera.CameraScannerManager
import com.obteria.kplus.R
import devices.DeviceListAdapter
import dialog.DialogHelper
import icons.FontIconUtils
import scanning.DeviceViewModel
import scanning.ScannerManager
import util.ViewUtils
import java.util.concurrent.TimeUnit

class QRScanningActivity : BaseActivity() {

    private var fadeAnimation: AlphaAnimation? = null
    override fun getScreenName(): String = "qrcode_page"

    /**
     * The viewModels delegate creates the view model lazily on first access, scoped to this
     * activity so it survives configuration changes.
     */
    private val viewModel: DeviceViewModel by viewModels()
    /**
     * Nullable because it is assigned in onCreate after the layout exists; every lifecycle forward
     * uses a safe call.
     */
    private var scannerManager: ScannerManager? = null

    /**
     * A single instance is handed to the scanner manager; being an inner class, it can reach the
     * view model, the translator and the activity's UI helpers.
     */
    private val scannerCallback = ScannerCallbackImpl()

    @LayoutRes
    override fun getLayoutResId(): Int = R.layout.single_frame_layout

    companion object {
        private const val TAG = "QRScanningActivity"
        /**
         * Request code that onRequestPermissionsResult matches; results with any other code are
         * passed to super unchanged.
         */
        private const val HANDLE_CAMERA_PERM = 2

        /**
         * Reveal duration in milliseconds for the progress view and error message; the acceptance
         * reveal passes its own longer duration.
         */
        private const val ANIM_DURATION = 100
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The QR layout is inflated into the base frame here, and every findViewById below depends
        // on it, so this must come first.
        setupContent(getTranslator().translate("sg.ui.account.qr.scanner"),
                layoutInflater.inflate(R.layout.qrcode_activity, null, true)
        )
        showScanPrompt()

        // The collectors are registered now but, through launchWhenResumed, only run while the
        // activity is resumed.
        observeAll()

        val preview: CameraSourcePreview = findViewById(R.id.preview)
        val graphicOverlay: GraphicOverlay<BarcodeGraphic> = findViewById(R.id.overlay)
        // The manager is created even without permission so lifecycle forwarding works; only the
        // scanner view waits for the grant.
        scannerManager = CameraScannerManager(preview, graphicOverlay, scannerCallback)

        // When permission is already held, the scanner is set up at once; otherwise setup is
        // deferred to the permission result.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED) {
            setupScanner()
        } else {
            requestCameraPermission()
        }

        startFade()
    }

    private fun setupScanner() {
        // If no scanner view is returned, nothing is added and the preview stays as laid out.
        val scanner = scannerManager?.createScannerView(this@QRScanningActivity)
        if (scanner != null) {
            findViewById<FrameLayout>(R.id.scanner_container).run {
                val lp = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT)
                addView(scanner, lp)
                visibility = View.VISIBLE
            }
            // Once the manager's own view fills the container, the layout's preview is hidden.
            findViewById<CameraSourcePreview>(R.id.preview).visibility = View.GONE
        }
    }

    private fun requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission")
        val permissions = arrayOf(Manifest.permission.CAMERA)
        ActivityCompat.requestPermissions(this, permissions, HANDLE_CAMERA_PERM)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != HANDLE_CAMERA_PERM) {
            Log.d(TAG, "Got unexpected permission result: $requestCode")
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }
        // An empty result array, such as from an interrupted request, counts as denial. Denial
        // shows a non-cancelable dialog whose only button finishes the activity, since scanning
        // cannot proceed.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Camera permission granted - initialize the camera source")
            setupScanner()
            return
        }
        val listener = DialogInterface.OnClickListener { _, _ -> finish() }

        AlertDialog.Builder(this)
                .setTitle(getTranslator().translate("sg.ui.account.qr.alert"))
                .setMessage(getTranslator().translate("sg.ui.account.qr.camera.permission"))
                .setCancelable(false)
                .setPositiveButton(getTranslator().translate("sg.ui.action.ok"), listener)
                .show()
    }

    private fun observeAll() {
        observeStatus()
        observeDevices()
        observeMessages()
    }

    private fun observeStatus() {
        // Each collector suspends while the activity is paused and picks up again on resume, so
        // the UI is never updated on a paused screen.
        lifecycleScope.launchWhenResumed {
            viewModel.acceptedFlow().collect {
                showAccepted()
            }
        }
    }

    private fun observeDevices() {
        lifecycleScope.launchWhenResumed {
            // The scanned string travels with the device list so a later replacement resends the
            // same code.
            viewModel.devicesToRemoveFlow().collect { (qrData, deviceList) ->
                showDevicesToRemove(qrData, deviceList)
            }
        }
    }

    private fun observeMessages() {
        lifecycleScope.launchWhenResumed {
            viewModel.errorFlow().collect { (messageKey, defaultMessage) ->
                showConnectFailure(messageKey, defaultMessage)
                viewModel.resetState()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_qr, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val scannerInfo = menu?.findItem(R.id.menu_info)
        // The title is set each time the menu is prepared so it always uses the translator's text.
        scannerInfo?.title = getTranslator().translate("sg.ui.more.info")
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_info) {
            // Opens the info screen, but the result is still super's, so default handling
            // continues.
            startActivity(Intent(this, ScannerInformationActivity::class.java))
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        scannerManager?.onResume()
    }

    override fun onPause() {
        super.onPause()
        // The preview is stopped here and released in onDestroy, each before the manager gets the
        // matching call.
        findViewById<CameraSourcePreview>(R.id.preview).stop()
        scannerManager?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<CameraSourcePreview>(R.id.preview).release()
        scannerManager?.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        scannerManager?.onStart()
    }

    override fun onStop() {
        super.onStop()
        scannerManager?.onStop()
    }

    private fun showScanPrompt() {
        findViewById<TextView>(R.id.qr_code_instr).setText(getTranslator().translate("sg.ui.devices.max.desc"))
        setToolbarIcon(FontIconUtils.getIconDrawable(this, "e91b"))
        showMessage("sg.ui.account.qr.scan", FontIconUtils.getIconDrawable(this, "e955"), null)
    }

    private fun showAccepted() {
        val progressBar = findViewById<RelativeLayout>(R.id.connecting)
        progressBar.visibility = View.GONE

        val message = findViewById<TextView>(R.id.message_view)
        // A reveal is only possible on an attached view. When attached, the animator's end
        // listener completes login and finishes. When detached, the animator is null and those two
        // steps run right after the message is shown.
        val animator = if (message.isAttachedToWindow) {
            createRevealAnimator(message, 1200)?.apply {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        ExApplication.onLoggedIn()
                        finish()
                    }
                })
            } ?: return
        } else {
            null
        }
        // The acceptance message is set before the animator starts, so the reveal animates that
        // message.
        showMessage("sg.ui.account.qr.accept", ContextCompat.getDrawable(this@QRScanningActivity, R.drawable.qr_ok))
        if (animator != null) {
            animator.start()
            return
        }
        ExApplication.onLoggedIn()
        finish()
    }
    private fun showDevicesToRemove(qrData: String, devices: DeviceList) {
        val devicesToRemove = findViewById<LinearLayout>(R.id.devices_to_remove_container)

        devicesToRemove.visibility = View.VISIBLE

        val deviceItemListener = createDeviceItemListener(qrData)
        // The current device id is passed to the adapter along with the entries and the selection
        // listener.
        val deviceListAdapter = DeviceListAdapter(devices.devices, deviceItemListener, devices.currentDeviceId)
        findViewById<RecyclerView>(R.id.rv_devices).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_devices).adapter = deviceListAdapter
    }

    private fun createDeviceItemListener(qrData: String): DeviceListAdapter.DeviceItemListener {
        return object : DeviceListAdapter.DeviceItemListener {
            override fun onDeviceSelected(device: DeviceEntry) {
                // After confirmation, the state is reset and a replacement is requested with the
                // original scan data and the chosen device's id. The replace callback switches the
                // screen to connecting.
                confirmRemoveDevice(device) {
                    viewModel.resetState()
                    viewModel.replaceDevice(qrData, device.id) {
                        showConnecting()
                    }
                }
            }
        }
    }

    private fun confirmRemoveDevice(device: DeviceEntry, doAfterConfirmation: () -> Unit) {
        DialogHelper.showRemoveDeviceDialog(
                this,
                device.name,
                DialogInterface.OnClickListener { _, _ ->
                    doAfterConfirmation()
                    // The list is hidden only on the confirm click, after the action has run.
                    findViewById<LinearLayout>(R.id.devices_to_remove_container).visibility = View.GONE
                }
        )
    }

    private fun showConnectFailure(messageKey: String, defaultMessage: String?) {
        val progressBar = findViewById<RelativeLayout>(R.id.connecting)
        progressBar.visibility = View.GONE
        showError(messageKey, defaultMessage)
    }

    @MainThread
    private fun showConnecting() {
        // runOnUiThread runs the block immediately on the main thread, or posts it there
        // otherwise, so the view changes happen on the main thread whichever thread calls this.
        runOnUiThread {
            hideMessage()
            val progressBar = findViewById<RelativeLayout>(R.id.connecting)
            progressBar.visibility = View.VISIBLE

            val anim = createRevealAnimator(progressBar, ANIM_DURATION)
            anim?.start()
        }
    }

    @MainThread
    private fun showError(messageKey: String, defaultMessage: String?) {
        showMessage(messageKey, ContextCompat.getDrawable(this, R.drawable.ic_error_icon), defaultMessage)
        val errorMessage = findViewById<TextView>(R.id.message_view)
        val anim = createRevealAnimator(errorMessage, ANIM_DURATION)
        anim?.start()
    }

    private fun createRevealAnimator(view: View, animDuration: Int): Animator? {
        // Circular reveal needs an attached view. Returning null lets every caller skip the
        // animation.
        if (!view.isAttachedToWindow) return null
        // The circle grows from the center to the corners. For example, a 400×300 view gives cx
        // 200, cy 150, and a radius of hypot(200, 150) = 250.
        val cx = (view.width) / 2
        val cy = (view.height) / 2
        val finalRadius = Math.hypot(cx.toDouble(), cy.toDouble()).toFloat()
        return ViewAnimationUtils.createCircularReveal(view, cx, cy, 0f, finalRadius).apply {
            interpolator = BounceInterpolator()
            duration = animDuration.toLong()
        }
    }

    private fun showMessage(key: String, icon: Drawable? = null, subst: String? = null) {
        val message = findViewById<TextView>(R.id.message_view)
        // The key is translated, with subst handed to translateOrDefault as the default text.
        message.text = getTranslator().translateOrDefault(key, subst)
        // A null icon leaves the view's current icon in place.
        icon?.run { ViewUtils.setIcon(message, this) }
        message.visibility = View.VISIBLE
    }

    private fun hideMessage() {
        findViewById<TextView>(R.id.message_view).visibility = View.GONE
    }

    fun checkLowStorage() {
        // A null receiver makes registerReceiver return the current sticky broadcast for the
        // filter, if any. A non-null result means the storage-low broadcast is currently held.
        val low = registerReceiver(null, IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW))
        if (low != null) {
            Toast.makeText(this, getTranslator().translate("sg.ui.account.qr.low_storage"), Toast.LENGTH_LONG).show()
            Log.w(TAG, getTranslator().translate("sg.ui.account.qr.low_storage"))
        }
    }

    private fun startFade() {
        // Two-second alpha animation from fully opaque to transparent; fillAfter keeps the end
        // state once it finishes.
        fadeAnimation = AlphaAnimation(1.0f, 0.0f)
        fadeAnimation?.apply {
            duration = TimeUnit.SECONDS.toMillis(2)
            fillAfter = true
        }
    }

    private inner class ScannerCallbackImpl : ScannerCallback {

        override fun onScanError(translationKey: String) {
            // Errors reported by the scanner appear as a long toast of the translated key.
            Toast.makeText(this@QRScanningActivity, getTranslator().translate(translationKey), Toast.LENGTH_LONG).show()
        }

        override fun onStorageCheck() {
            checkLowStorage()
        }

        override fun onScanned(data: String) {
            // Login results arrive later through the observed flows; the callback only switches
            // the screen to connecting.
            viewModel.loginWithQrData(data) {
                showConnecting()
            }
        }
    }

    /**
     * Contract between the scanner manager and this activity, implemented by ScannerCallbackImpl
     * and passed in at construction.
     */
    interface ScannerCallback {

        /**
         * Callback that can be used to indicate that an error during QR code handling occurred.
         * @param translationKey The translation key associated with the error message.
         */
        fun onScanError(translationKey: String)

        /**
         * Callback that can be used to indicate that the storage of the device needs to be checked.
         */
        fun onStorageCheck()

        /**
         * Callback that indicates when the process is completed and the barcode needs to be passed to TV API.
         * @param data Raw barcode data.
         */
        fun onScanned(data: String)
    }
}
