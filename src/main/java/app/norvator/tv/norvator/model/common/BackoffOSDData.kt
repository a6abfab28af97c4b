package app.norvator.tv.norvator.model.common

/**
 * OSD data to be shown when application is backoff.
 */
data class BackoffOSDData(val message: String?, val backoff: Long)
