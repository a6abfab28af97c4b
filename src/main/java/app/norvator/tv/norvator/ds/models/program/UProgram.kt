/*
 * Reads the three numbers packed into a programme's locId, and each getter splits the whole id
 * again. For example, "x_5" gives station -1, start 5 and end -1.
 */
package app.norvator.tv.norvator.ds.models.program

/**
 * A programme's locId joins its station id, start and end (ms since epoch) with '_', for example
 * "42_1700000000000_1700003600000"; a part that is missing or not a number gives -1.
 */
object UProgram {
    private fun part(locId: String, index: Int): Long = locId.split('_').getOrNull(index)?.toLongOrNull() ?: -1L

    @JvmStatic
    fun crackLocIdForStationId(locId: String): Long = part(locId, 0)

    @JvmStatic
    fun crackLocIdForStartTime(locId: String): Long = part(locId, 1)

    @JvmStatic
    fun crackLocIdForEndTime(locId: String): Long = part(locId, 2)
}
