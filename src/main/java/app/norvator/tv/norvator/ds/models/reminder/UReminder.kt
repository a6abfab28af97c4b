/*
 * Helpers over reminder lists: joining the location ids of reminders that still lack a program,
 * finding a reminder by program location id, and ordering reminders by date. It also holds the
 * preference key and broadcast action string, and the action's IntentFilter is created once, on
 * first access.
 */
package app.norvator.tv.norvator.ds.models.reminder

import android.content.IntentFilter
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.reminder.Reminder
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

object UReminder {
    @JvmField
    val PREF_REMINDER_SET = "reminderSet"

    @JvmField
    val REMINDER_FILTER = "app.norvator.tv.online.Reminder"

    @JvmStatic
    val REMINDER_INTENT_FILTER: IntentFilter by lazy { IntentFilter(REMINDER_FILTER) }

    const val REMINDER_ID = 0
    @JvmStatic
    fun getProgramLocIdList(list: List<Reminder>?): String =
        if (list.isNullOrEmpty()) {
            ""
        } else {
            // Only reminders whose program is null contribute. For example, ids 7 and 9 without
            // programs give "7,9". If every reminder has a program, the builder stays empty and ""
            // is returned.
            StringBuilder()
                .apply {
                    list
                        .filter { reminder -> reminder.program == null }
                        .forEach { reminder ->
                            append(reminder.programLocId)
                            // Every id is followed by a comma; the next apply removes only the
                            // last one.
                            append(',')
                        }
                }
                .apply {
                    if (isNotEmpty()) {
                        deleteCharAt(length - 1)
                    }
                }
                .toString()
        }

    /**
     * Returns the first match in list order, or null, so duplicates after the first are ignored.
     */
    @JvmStatic
    fun getReminderForProgram(model: List<Reminder>, locId: String): Reminder? =
        model.find { reminder -> reminder.programLocId == locId }

    @JvmStatic
    fun hasReminder(list: List<Reminder>?, program: Program): Boolean {
        val programId = program.locId
        // A null or empty list gives false before any id is compared.
        return !list.isNullOrEmpty() && list.any { programId == it.programLocId }
    }

    @JvmStatic
    val dateComparator: Comparator<Reminder> = Comparator { first, second ->
        val firstDate = first.date
        val secondDate = second.date
        // Earlier dates sort first. Equal dates give 0, so a stable sort keeps their original
        // order.
        when {
            firstDate < secondDate -> -1
            firstDate == secondDate -> 0
            else -> 1
        }
    }
}
