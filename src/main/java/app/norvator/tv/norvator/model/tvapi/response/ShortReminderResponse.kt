/*
 * Wraps the JSON reminders array, with Gson parsing each element into a ShortReminder.
 */
package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.ShortReminder
import com.google.gson.annotations.SerializedName

data class ShortReminderResponse(
    @SerializedName("reminders") val reminders: List<ShortReminder>
)
