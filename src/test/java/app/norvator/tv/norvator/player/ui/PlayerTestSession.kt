/*
 * Holds the helpers that both player test classes share. signInToPlayer resets the session before
 * each test, and waitFor polls the main looper through TvApiStandIn.awaitMain. answerPin plays
 * through the PIN screen and delivers its result back to a player that was stopped in the
 * meantime.
 */
package app.norvator.tv.norvator.player.ui

import android.view.View
import android.widget.EditText
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.TvApiStandIn
import app.norvator.tv.norvator.parentalcontrol.ParentalPinActivity
import app.norvator.tv.norvator.resetLocalBroadcasts
import com.obteria.kplus.R
import data.TvApiSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The player tests' session: signed in to the TV API stand-in, with no redirect or broadcast left from earlier tests. */
internal fun signInToPlayer() {
    // Every test uses this token, the one under which PlayerJobsTest later looks up its stop
    // marker.
    TvApiSession(RuntimeEnvironment.getApplication()).token = "session-token-1"
    resetLocalBroadcasts()
    // Cleared so that a redirect flagged in an earlier test is not seen as still being handled.
    ExApplication.redirectIsBeingHandled = false
}

/** Runs the main looper until the condition holds, 10 s at most, and fails if it doesn't. */
internal fun waitFor(condition: () -> Boolean) {
    TvApiStandIn.awaitMain(condition)
    // awaitMain can return when its time runs out, so the condition is checked once more and a
    // false result fails the test.
    assertTrue("timed out", condition())
}

/**
 * Answers the PIN screen the player opened with that PIN (a wrong one is then cancelled), the player being stopped
 * meanwhile and getting the screen's result as it comes back.
 */
internal fun ActivityController<PlayerActivity>.answerPin(pin: String) {
    waitFor { shadowOf(get()).peekNextStartedActivityForResult() != null }
    val asked = shadowOf(get()).nextStartedActivityForResult
    assertEquals(ParentalPinActivity::class.java.name, asked.intent.component!!.className)
    // The player is paused and stopped while the PIN screen runs, then restarted and given the
    // result before it resumes, in the order Android uses.
    pause().stop()
    val screen = Robolectric.buildActivity(ParentalPinActivity::class.java, asked.intent).setup().get()
    screen.findViewById<EditText>(R.id.pin).setText(pin)
    // A right PIN finishes the screen; a wrong one shows the error, and cancel is then clicked so
    // the screen still finishes with a result.
    waitFor { screen.isFinishing || screen.findViewById<View>(R.id.error).visibility == View.VISIBLE }
    if (!screen.isFinishing) screen.findViewById<View>(R.id.cancelBtn).performClick()
    restart().start()
    shadowOf(get()).receiveResult(asked.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    resume()
}
