/*
 * Shows a centred, translated message while offline and watches the default network between
 * onStart and onStop; the first network that becomes available finishes the activity.
 */
package app.norvator.tv.norvator.no_connection

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.norvator.tv.norvator.ExApplication

/** Tells the user the network is gone; closes itself when a network is available again. */
class NoConnectionActivity : AppCompatActivity() {

    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, NoConnectionActivity::class.java)
            // Starting an activity from a context that is not an activity needs a new task.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private val connectivityManager get() = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // The callback is delivered off the main thread, so finish is posted to the UI thread.
            runOnUiThread { finish() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            id = android.R.id.message
            gravity = Gravity.CENTER
            text = ExApplication.component.translator().translate("sg.ui.error.no.connection")
        })
    }

    override fun onStart() {
        super.onStart()
        // Registering while a default network already exists reports onAvailable at once, so
        // coming back online while stopped finishes the activity on the next start.
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
    }

    override fun onStop() {
        // Unregistered in onStop to pair each onStart registration; unregistering a callback that
        // is not registered throws.
        connectivityManager.unregisterNetworkCallback(networkCallback)
        super.onStop()
    }
}
