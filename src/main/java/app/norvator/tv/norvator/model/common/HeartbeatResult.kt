/*
 * Models each outcome of a heartbeat call as one of four subtypes, so a caller can handle every
 * case with an exhaustive when.
 */
package app.norvator.tv.norvator.model.common

import app.norvator.tv.norvator.model.player.response.HeartbeatResponse
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NorvatorError

/**
 * Heartbeat result.
 */
sealed class HeartbeatResult {
    data class Success(val data: HeartbeatResponse) : HeartbeatResult()
    data class GenericError(val error: NorvatorError) : HeartbeatResult()
    data class Error(val error: ErrorResult<HeartbeatResponse>) : HeartbeatResult()
    /**
     * Carries the last response instead of an error.
     */
    data class Retry(val lastResponse: HeartbeatResponse) : HeartbeatResult()
}
