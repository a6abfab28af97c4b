/*
 * Lets the presenter show devices and end the selection; it also provides the cast button and a
 * default way to set it up.
 */
package app.norvator.tv.norvator.stb.selection

import android.view.View
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.tvapi.view.CastButton

/** The device selection screen as its presenter drives it. */
interface DevicesView {
    /**
     * Used only by initCastButton() here.
     */
    fun getCastButton(): CastButton
    fun showDevices(list: List<DeviceEntry>)
    fun finishSelection()

    /** Casting needs a cast service, which this app has not got: the button stays hidden. */
    fun initCastButton() {
        getCastButton().visibility = View.GONE
    }
}
