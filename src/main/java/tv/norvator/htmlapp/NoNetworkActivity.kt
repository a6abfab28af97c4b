/*
 * Shows the no-network layout; its retry button only finishes this activity, so whatever activity
 * lies beneath it in the back stack returns to the front.
 */
package tv.norvator.htmlapp

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.obteria.kplus.R

/**
 * Tells the user that the network is down; retry goes back to the web app.
 */
class NoNetworkActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_network)
        findViewById<Button>(R.id.no_network_retry).setOnClickListener { finish() }
    }
}
