/*
 * Runs one action on a FullscreenActivity, chosen by the integer code it was built with. Most
 * codes forward an event to the web page through sendEvent, as a category, a name and an optional
 * payload; others clear the web view cache, reset the players or swap the players' layout. Code 9
 * reads the connectivity state and, when it is not usable, posts a new command with code 6 to the
 * activity's handler, so the offline event is sent on a later pass of that handler. Any code
 * outside 0 to 9 reports the network as online.
 */
package app.pelvotia

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.JsonWriter
import android.view.View
import android.webkit.WebView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.media3.common.Player
import com.obteria.kplus.R
import java.io.StringWriter
import tv.norvator.htmlapp.FullscreenActivity

class ActivityCommand(val activity: FullscreenActivity, val action: Int): Runnable {
	override fun run() {
		when (action) {
			0 -> {
				// Builds the payload {"started": activity.started}, for example {"started":true};
				// after use closes the StringWriter, its content can still be read.
				val stringWriter = StringWriter()
				stringWriter.use {
					val jsonWriter = JsonWriter(it)
					jsonWriter.beginObject()
						jsonWriter.name("started")
						jsonWriter.value(activity.started)
					jsonWriter.endObject()
				}
				activity.sendEvent("activity", "stateReport", stringWriter.toString())
			}
			1 -> {
				activity.sendEvent("activity", "returnFromExternalApp",
					null)
			}
			2 -> {
				activity.sendEvent("activity", "openStore", null)
			}
			3 -> {
				val webView: WebView? = activity.webView
				webView?.clearCache(true)
			}
			4 -> {
				activity.playerHandler.reset()
				activity.playerPiPHandler.reset()
				activity.releasePlayers()
			}
			5 -> {
				activity.sendEvent("activity", "relaunch", null)
			}
			6 -> {
				activity.sendEvent("network", "offline", null)
			}
			7 -> {
				// Moves the main player to full view: the layout goes to player_full, the
				// picture-in-picture view is hidden and its player released, and the main player
				// gets full volume.
				val motionLayout = ((activity.binding.motionLayout) as MotionLayout)
				motionLayout.transitionToState(R.id.player_full)

				activity.playerPiPHandler.playerView?.visibility = View.GONE
				activity.playerPiPHandler.mode = 1
				val pipPlayer: Player? = activity.playerPiPHandler.player
				pipPlayer?.release()

				activity.playerHandler.player?.volume = 1f
				activity.playerHandler.mode = 3
			}
			8 -> {
				activity.sendEvent("network", "offline", null)
			}
			9 -> {
				try {
					val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
					val defaultNetwork = connectivityManager.activeNetwork
					val capabilities = if (defaultNetwork != null) {
						connectivityManager.getNetworkCapabilities(defaultNetwork)
					} else{
						null
					}

					// A missing network or missing capabilities count as false, so a link with
					// internet that is not yet validated still reports offline.
					val isConnected = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
					val isValidated = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ?: false

					if (!isConnected || !isValidated) {
						activity.handler.post(ActivityCommand(activity, 6)) // report the offline state
					}
				}catch (_: Exception){
					// network state could not be read; nothing is reported
				}

			}
			else -> {
				// Every code other than 0 to 9 lands here.
				activity.sendEvent("network", "online", null)
			}
		}
	}
}
