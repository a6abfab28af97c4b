package app.norvator.tv.norvator.model.common

/**
 * OSD data for showing an error with a retry option.
 */
data class RetryOSDData(val message: String, val retryAction: () -> Unit)
