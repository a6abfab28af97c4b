package app.norvator.tv.norvator.model.common

/**
 * Message to be shown in the app scope.
 */
data class AppMessageEvent(val statusCode: String?, val message: String)
