/*
 * Presenter contract of the device selection screen.
 */
package app.norvator.tv.norvator.stb.selection

/** Loads the devices that can be controlled and keeps the one picked. */
interface SelectionPresenter {
    fun loadDevices()
    fun selectedDeviceId(): String?
    fun isDeviceSelected(): Boolean
    fun onDeviceSelected(item: DeviceItem)
}
