/*
 * A Banner with nullable context, banner id and click URL.
 */
package app.norvator.tv.norvator.model

data class OverviewBanner(
    override val imageUrl: String?,
    override val actionUrl: String?,
    val context: String?,
    val bannerId: String?,
    val clickUrl: String?
) : Banner()
