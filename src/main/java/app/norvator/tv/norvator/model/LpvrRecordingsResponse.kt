/*
 * Gson-mapped reply that holds the "recordings" array as LpvrRecording objects, on top of
 * LpvrResponse's fields.
 */
package app.norvator.tv.norvator.model

import app.norvator.tv.norvator.model.recording.lpvr.LpvrRecording
import app.norvator.tv.norvator.model.recording.lpvr.LpvrResponse
import com.google.gson.annotations.SerializedName

class LpvrRecordingsResponse(@SerializedName("recordings") val recordings: List<LpvrRecording> = emptyList()) :
    LpvrResponse()
