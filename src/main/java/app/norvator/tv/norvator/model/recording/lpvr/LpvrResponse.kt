/*
 * Carries the success flag and error text of a recording request; CONFLICT and TIMEOUT are error
 * strings to compare against.
 */
package app.norvator.tv.norvator.model.recording.lpvr

import com.google.gson.annotations.SerializedName

open class LpvrResponse {
    @SerializedName("succeeded")
    var isSuccess: Boolean = false
    @SerializedName("error")
    var error: String = ""

    companion object {
        const val CONFLICT: String = "conflict"
        const val TIMEOUT: String = "timeout"
    }
}
