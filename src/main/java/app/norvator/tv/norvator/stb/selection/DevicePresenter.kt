/*
 * Loads the device list off the main thread and shows it on the view. A chosen device's id is
 * stored in the TV API session, where selectedDeviceId() reads it back.
 */
package app.norvator.tv.norvator.stb.selection

import app.norvator.tv.norvator.ds.network.interceptor.UnauthenticatedResponseException
import core.AppComponent
import data.DataProvider
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Loads the account's devices from the TV API and keeps the one picked as the session's selected
 * device; a device that can't be loaded leaves the list empty.
 */
class DevicePresenter(
    private val dataProvider: DataProvider,
    private val view: DevicesView,
    private val services: AppComponent,
    private val scope: CoroutineScope,
) : SelectionPresenter {

    override fun loadDevices() {
        scope.launch {
            // HTTP, I/O and lost-session failures all show an empty list; any other exception goes
            // to the scope.
            val devices = try {
                withContext(Dispatchers.IO) { dataProvider.tvApi().devices() }
            } catch (e: HttpException) {
                emptyList()
            } catch (e: IOException) {
                emptyList()
            } catch (e: UnauthenticatedResponseException) {
                emptyList()
            }
            // Runs back in the scope's context after the IO call returns.
            view.showDevices(devices)
        }
    }

    override fun selectedDeviceId(): String? = services.tvApiSession().selectedDeviceId

    override fun isDeviceSelected(): Boolean = selectedDeviceId() != null

    override fun onDeviceSelected(item: DeviceItem) {
        // Label rows have no entry and are ignored.
        item.entry ?: return
        // From here on, isDeviceSelected() is true.
        services.tvApiSession().selectedDeviceId = item.id
        view.finishSelection()
    }
}
