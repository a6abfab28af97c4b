/*
 * Holds one ad break's start, end and duration as Long values.
 */
package app.norvator.tv.norvator.model.player

data class Break(val start: Long, val end: Long, val duration: Long)
