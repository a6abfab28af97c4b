/*
 * Lets an NpvrRecordingsResponse convert itself by delegating to NpvrRecordingResponseMapper.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.response.NpvrRecordings
import app.norvator.tv.norvator.model.tvapi.response.NpvrRecordingsResponse

fun NpvrRecordingsResponse.getNpvrRecordings(): NpvrRecordings = NpvrRecordingResponseMapper.map(this)
