/*
 * Opens the members screen with its forced choose or create actions under a signed-in session.
 * Picking a member stores its id and closes the screen, and a forced create stores the new
 * member's id. A refused create shows the refusal's message. When consents are not chosen, a
 * prompt's logout clears the session and opens the login screen.
 */
package app.norvator.tv.norvator.tvapi.members

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.TvApiStandIn
import app.norvator.tv.norvator.TvApiStandIn.Companion.awaitMain
import com.obteria.kplus.R
import app.norvator.tv.norvator.login.LoginActivity
import core.ConsentManager
import data.TvApiSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MembersActivityTest {

    companion object {
        @JvmField @ClassRule
        val tvApi = TvApiStandIn()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val session get() = TvApiSession(app)

    @Before
    fun loggedIn() {
        // Every test starts signed in with no member picked, so a member id seen later was set by
        // the test.
        session.token = "session-token-1"
        session.memberId = null
    }

    /** The user chose every consent the TV API asks for (consent.json). */
    private fun consentsChosen() {
        // Written with commit() so the values are on disk before ConsentManager.init reads them.
        app.getSharedPreferences("consent", Context.MODE_PRIVATE).edit().putBoolean("analytics", true).putBoolean("crashes", false).commit()
        ConsentManager.init(app)
    }

    private fun open(action: String): MembersActivity =
        Robolectric.buildActivity(MembersActivity::class.java, Intent(action).setPackage(app.packageName)).setup().get()

    @Test
    fun theMemberPickedIsTheSessionsAndTheScreenCloses() {
        consentsChosen()
        val activity = open("ACTION_CHOOSE_MEMBER_FORCED")
        val list = activity.findViewById<RecyclerView>(R.id.member_list)
        awaitMain { list.adapter != null }
        // members.json's Anna and Tom (and whom another test created).
        assertTrue(list.adapter!!.itemCount >= 2)

        val exactly = android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY)
        // The list is measured and laid out by hand, so view holders exist for
        // findViewHolderForAdapterPosition.
        list.measure(exactly, exactly)
        list.layout(0, 0, 1000, 1000)
        (list.findViewHolderForAdapterPosition(1)!!.itemView as LinearLayout).getChildAt(0).performClick()

        assertEquals("member-2", session.memberId)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aForcedCreateSavesTheNewMemberAndPicksIt() {
        consentsChosen()
        val activity = open("ACTION_CREATE_MEMBER_FORCED")
        activity.findViewById<EditText>(R.id.member_name_input).setText("Lea")
        activity.findViewById<android.widget.Button>(R.id.member_save_button).performClick()
        awaitMain { activity.isFinishing }

        assertTrue(activity.isFinishing)
        // The new member's id comes from the save call's answer.
        assertEquals("member-3", session.memberId)
    }

    @Test
    fun aRefusedNewMemberShowsTheMessageOfTheRefusal() {
        // An account of one member place, taken.
        session.token = "pin-change-token"
        // The account's only member place is filled before the screen opens, so saving "Max" is
        // refused.
        ExApplication.dependencies.tvApi().saveMember(null, "Lea", false)
        val activity = open("ACTION_CREATE_MEMBER_FORCED")
        activity.findViewById<EditText>(R.id.member_name_input).setText("Max")
        activity.findViewById<android.widget.Button>(R.id.member_save_button).performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() != null }

        assertEquals("all member places are taken", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutTheConsentsChosenTheGdprPromptsLogoutOpensTheLogin() {
        // Clears the stored consents and re-inits the manager, so the screen sees none chosen.
        app.getSharedPreferences("consent", Context.MODE_PRIVATE).edit().clear().commit()
        ConsentManager.init(app)
        // Resets the recorded dialogs, so the dialog awaited next is the one this screen shows.
        ShadowAlertDialog.reset()
        val activity = open("ACTION_CHOOSE_MEMBER_FORCED")
        awaitMain { ShadowAlertDialog.getLatestAlertDialog() != null }

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        awaitMain { activity.isFinishing }

        assertNull(session.token)
        // Logout leaves the member id as "0", not null.
        assertEquals("0", session.memberId)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
