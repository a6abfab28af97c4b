/*
 * Holds a replaceable comparator that orders device entries newest activity first by comparing
 * negated timestamps, so a missing activity counts as zero and sorts after any positive timestamp.
 */
package app.norvator.tv.norvator.ds.models.logged_device

import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.timeInMillis
import kotlin.comparisons.compareValues

object ULoggedDevice {

    @JvmField
    var sortByLastActivity: Comparator<DeviceEntry> =
        Comparator<DeviceEntry> { obj: DeviceEntry, deviceEntry: DeviceEntry ->
            compareValues(
                -(obj.lastActivity?.timeInMillis() ?: 0L),
                -(deviceEntry.lastActivity?.timeInMillis() ?: 0L),
            )
        }
}
