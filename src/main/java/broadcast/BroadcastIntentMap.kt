/*
 * Each action name keys its own MutableLiveData, and setting an Intent there notifies that
 * action's observers.
 */
package broadcast

import android.content.Intent
import androidx.lifecycle.MutableLiveData

/**
 * In-app events pushed by the server (session, pick & mix, favourites, entitlements, reminders),
 * one live value per action that screens observe.
 */
class BroadcastIntentMap {
    /**
     * The key set is fixed at construction, and an action not in the list gets null from the map.
     */
    val map: Map<String, MutableLiveData<Intent>> = listOf(
        "sessionChanged", "pickMixChanged", "favoritesChanged", "entitlementsChanged", "app.norvator.tv.online.Reminder"
    ).associateWith { MutableLiveData<Intent>() }
}
