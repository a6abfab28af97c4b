/*
 * Reply reporting recordings service readiness and storage space; recurring recording support
 * defaults to false.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

class LpvrStatusResponse(
        id: String?,
        val supportsRecurringRecordings: Boolean = false,
        val success: Boolean,
        val ready: Boolean,
        val storageTotalSpace: Long,
        val storageFreeSpace: Long
) : MessageResponse(id)
