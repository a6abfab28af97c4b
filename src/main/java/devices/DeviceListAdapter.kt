/*
 * Binds each device to a plain TextView built in code. A row is enabled and wired to the listener
 * only when that device may be removed.
 */
package devices

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.DeviceEntry

/**
 * The account's devices to pick one to remove: a row per device (its name and type); this device
 * and devices that can't be removed can't be picked.
 */
class DeviceListAdapter(
    private val devices: List<DeviceEntry>,
    private val listener: DeviceItemListener,
    private val currentDeviceId: String?
) : RecyclerView.Adapter<DeviceListAdapter.ViewHolder>() {

    interface DeviceItemListener {
        fun onDeviceSelected(device: DeviceEntry)
    }

    class ViewHolder(val view: TextView) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = TextView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Padding is in pixels: 32 left and right, 24 top and bottom.
            setPadding(32, 24, 32, 24)
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val device = devices[position]
        holder.view.text = "${device.name} (${device.deviceType})"
        // A row can be picked only when the device is removable and is not this device; with
        // currentDeviceId null, every removable device can be picked.
        val selectable = device.removable && device.id != currentDeviceId
        holder.view.isEnabled = selectable
        // Holders are recycled, so a disabled row must drop any listener a previous device set on
        // it; passing null does that.
        holder.view.setOnClickListener(if (selectable) { _ -> listener.onDeviceSelected(device) } else null)
    }

    override fun getItemCount(): Int = devices.size
}
