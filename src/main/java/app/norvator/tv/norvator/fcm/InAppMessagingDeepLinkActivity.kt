package app.norvator.tv.norvator.fcm

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.marketing.emarsys.EmarsysEvent
import com.obteria.kplus.activity.ActivitySplash
import app.norvator.tv.norvator.model.consumable.Consumable
import app.norvator.tv.norvator.model.consumable.asConsumable
import app.norvator.tv.norvator.network.DeepLinkValidator

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Validates the deep link of the intent and forwards it as an event to the EmarsysEventFlow
 */
class InAppMessagingDeepLinkActivity : AppCompatActivity() {

    @Inject lateinit var deepLinkValidator: DeepLinkValidator
    @Inject lateinit var emarsysEventFlow: MutableStateFlow<Consumable<EmarsysEvent>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ExApplication.component.injectDeepLink(this)

        // A URI the validator rejects, or a missing one, leaves deepLink null, so nothing is
        // emitted and the activity just closes.
        val deepLink = intent.data?.takeIf(deepLinkValidator::isValid)?.toString()

        deepLink?.let { dpLink ->
            emarsysEventFlow.value = EmarsysEvent.UrlEvent(dpLink).asConsumable
            // Checked after setting the value; when no collector is subscribed the event stays in
            // the state flow until the splash flow starts collecting it.
            if (emarsysEventFlow.subscriptionCount.value == 0) {
                // Nobody collects the event yet, so start the app through the splash activity
                val splashIntent = Intent(this, ActivitySplash::class.java)
                startActivity(splashIntent)
            }
        }
        // Runs on every path, so this activity never stays on screen, whether or not the link was
        // valid.
        finish()
    }
}
