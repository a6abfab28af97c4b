/*
 * Invalidation runs in a fixed order: the session cache is cleared, then the shared caches, then
 * the suspended activities are recreated. This way, recreated screens find nothing stale to reuse.
 */
package invalidation

import app.norvator.tv.norvator.ExApplication
import cache.Caches
import cache.SessionCache

/**
 * Drops what the session has loaded, so screens load it again (in the new language, for example):
 * the cached answers go and every open screen is rebuilt when it next checks its stamp.
 */
class SessionInvalidator(private val sessionCache: SessionCache) {
    fun invalidate() {
        sessionCache.clear()
        Caches.clear()
        ExApplication.recreateSuspendedActivities()
    }
}
