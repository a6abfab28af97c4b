/*
 * Opens the single-component screen with a component in the "key_component_extra" extra. It checks
 * that a ComponentFragment in the fragment container shows the component's title, with the cast
 * sheet hidden. The screen must recreate itself when a login happened while it was paused, and
 * finish at once without a component.
 */
package app.norvator.tv.norvator.tvapi.tv

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.cast.CastView
import app.norvator.tv.norvator.model.tvapi.components.OtherComponent
import app.norvator.tv.norvator.model.tvapi.components.TopComponent
import com.obteria.kplus.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import screens.ComponentFragment

@RunWith(RobolectricTestRunner::class)
class TVApiSingleComponentActivityTest {

    @Test
    fun showsItsComponentWithTheCastMiniControllerBelow() {
        val component = TopComponent("kids", "Kids", null, null, OtherComponent())
        val intent = Intent(RuntimeEnvironment.getApplication(), TVApiSingleComponentActivity::class.java)
            .putExtra("key_component_extra", component)
        val controller = Robolectric.buildActivity(TVApiSingleComponentActivity::class.java, intent).setup()
        val activity = controller.get()
        // Lets the fragment transaction run before the container is read.
        shadowOf(Looper.getMainLooper()).idle()

        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)
        assertTrue(fragment is ComponentFragment)
        assertEquals("Kids", fragment!!.requireView().findViewById<TextView>(R.id.component_title).text.toString())
        // No cast session: the cast sheet stays hidden.
        assertFalse(activity.findViewById<CastView>(R.id.cast_view).isBottomSheetVisible())
        controller.pause().stop().destroy()
    }

    @Test
    fun recreatesOnResumeAfterALogin() {
        val intent = Intent(RuntimeEnvironment.getApplication(), TVApiSingleComponentActivity::class.java)
            .putExtra("key_component_extra", TopComponent("kids", "Kids", null, null, OtherComponent()))
        val controller = Robolectric.buildActivity(TVApiSingleComponentActivity::class.java, intent).setup()
        val stale = controller.get()
        // The login happens while the screen is paused, so its resume is what must react.
        controller.pause()
        ExApplication.onLoggedIn()
        controller.resume()
        shadowOf(Looper.getMainLooper()).idle()
        // The instance built first is destroyed once it recreates; the controller itself is not
        // finished.
        assertTrue(stale.isDestroyed)
    }

    @Test
    fun closesWithoutAComponent() {
        val controller = Robolectric.buildActivity(TVApiSingleComponentActivity::class.java).setup()
        // Without the extra, the screen finishes during setup.
        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()
    }
}
