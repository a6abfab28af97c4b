/*
 * Lets a ShortRecordingResponse convert itself by delegating to ShortRecordingResponseMapper.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.ShortRecording
import app.norvator.tv.norvator.model.tvapi.ShortRecordingResponse

fun ShortRecordingResponse.getShortRecording(): ShortRecording = ShortRecordingResponseMapper.map(this)
