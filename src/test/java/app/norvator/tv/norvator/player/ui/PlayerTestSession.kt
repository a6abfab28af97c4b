package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.TvApiStandIn
import app.norvator.tv.norvator.resetLocalBroadcasts
import data.TvApiSession
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment

/** The player tests' session: signed in to the TV API stand-in, with no redirect or broadcast left from earlier tests. */
internal fun signInToPlayer() {
    TvApiSession(RuntimeEnvironment.getApplication()).token = "session-token-1"
    resetLocalBroadcasts()
    ExApplication.redirectIsBeingHandled = false
}

/** Runs the main looper until the condition holds, 10 s at most, and fails if it doesn't. */
internal fun waitFor(condition: () -> Boolean) {
    TvApiStandIn.awaitMain(condition)
    assertTrue("timed out", condition())
}
