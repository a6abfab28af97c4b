/*
 * On each emission, finishes the player through PlayerNavigation and then starts ActivitySplash
 * from the player activity.
 */
package app.norvator.tv.norvator.player.ui

import android.content.Intent
import com.obteria.kplus.activity.ActivitySplash
import kotlinx.coroutines.flow.FlowCollector

class ExitCollector(private val activity: PlayerActivity) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        PlayerNavigation.finish(activity)
        activity.startActivity(Intent(activity, ActivitySplash::class.java))
    }
}
