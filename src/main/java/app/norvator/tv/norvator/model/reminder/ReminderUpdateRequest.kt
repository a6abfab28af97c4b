/*
 * Holds a Gson request body naming the reminders to delete as strings.
 */
package app.norvator.tv.norvator.model.reminder

import com.google.gson.annotations.SerializedName

data class ReminderUpdateRequest(
    @SerializedName("delete")
    val delete: List<String>
)
