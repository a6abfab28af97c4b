/*
 * Holds a reminder's lookup id, channel name and date for Gson; @Transient keeps program out of
 * that mapping.
 */
package app.norvator.tv.norvator.model.reminder

import app.norvator.tv.norvator.model.program.Program
import com.google.gson.annotations.SerializedName

class Reminder {
    @SerializedName("lookupId")
    var lookupId = ""

    @SerializedName("channelName")
    var channelName = ""

    @SerializedName("date")
    var date: Long = 0

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var programLocId: String

    @Transient
    var program: Program? = null
}
