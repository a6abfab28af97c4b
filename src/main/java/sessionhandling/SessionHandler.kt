/*
 * Any non-null token counts; its content and age are not looked at.
 */
package sessionhandling

import data.TvApiSession

/**
 * Whether a user session is open.
 */
class SessionHandler(private val session: TvApiSession) {
    fun isSessionValid(): Boolean = session.token != null
}
