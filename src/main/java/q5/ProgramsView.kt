/*
 * Calls come in this order: showLoading, then hideLoading, then either showEmptyState or
 * hideEmptyState followed by onProgramsLoaded.
 */
package q5

import app.norvator.tv.norvator.model.channel.BouquetChannelModel

/** A channel's column of programmes as its presenter drives it. */
interface ProgramsView {
    fun onProgramsLoaded(programs: BouquetChannelModel, timestamp: Long)
    fun showEmptyState()
    fun hideEmptyState()
    fun showLoading()
    fun hideLoading()
}
