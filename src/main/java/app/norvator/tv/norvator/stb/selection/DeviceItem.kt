package app.norvator.tv.norvator.stb.selection

import app.norvator.tv.norvator.model.tvapi.DeviceEntry

/** A row of the device list: a device (with its entry) or a section label (entry null). */
data class DeviceItem(val id: String, val name: String, val entry: DeviceEntry?, val selected: Boolean)
