/*
 * Blackout bounds as longs; BlackoutIntervalResponse carries the same bounds as strings.
 */
package app.norvator.tv.norvator.model.player

data class BlackoutInterval(val start: Long, val end: Long)
