/*
 * Shows a crash report screen: the crash log and device info passed as intent extras are put into
 * two text views, and a button copies both to the clipboard as one plain-text clip, with a label
 * before each part. Views are looked up through findCachedView, which keeps each found view by its
 * id.
 */
package app.norvator.tv.norvator.error_reporter

import com.obteria.kplus.R.id as ViewIds
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.IdRes
import com.google.android.material.button.MaterialButton
import com.obteria.kplus.R
import base.BaseActivity
import analytics.AnalyticsHost
import java.util.LinkedHashMap

class CrashActivity : BaseActivity(), AnalyticsHost {
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    val isDebugMode get() = false

    override fun getScreenName() = "TestCrashActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error)

        // Either extra may be missing. getStringExtra then gives null, and the text view is left
        // empty.
        val crashLog = intent.getStringExtra(CRASH_LOG)
        val deviceInfo = intent.getStringExtra(DEVICE_INFO)

        (findCachedView(ViewIds.crashLogText) as TextView).text = crashLog
        (findCachedView(ViewIds.deviceInfoText) as TextView).text = deviceInfo

        (findCachedView(ViewIds.copyButton) as MaterialButton).setOnClickListener {
            // The clip text is built from the same values read in onCreate, so the copy matches
            // what the screen shows.
            val clipBoard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(
                "crash_log",
                "DEVICE INFO:\n$deviceInfo\nSTACKTRACE:\n$crashLog"
            )
            clipBoard.setPrimaryClip(clip)
            Toast.makeText(this, "Copied!", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Only non-null results are cached, so an id that is not in the layout is looked up again on
     * every call.
     */
    fun findCachedView(@IdRes id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    companion object {

        private const val CRASH_LOG = "CRASH_LOG"
        private const val DEVICE_INFO = "DEVICE_INFO"
    }
}
