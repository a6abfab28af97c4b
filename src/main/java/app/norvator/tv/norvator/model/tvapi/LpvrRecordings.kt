/*
 * Groups listed recordings, recurring schedule rules, and free and maximum storage space.
 */
package app.norvator.tv.norvator.model.tvapi

data class LpvrRecordings(val recordings: List<MsqRecording>,
                          val recurringSchedules: List<Rule>,
                          val freeSpace: Long,
                          val maxSpace: Long)
