package app.norvator.tv.norvator.model.common

import app.norvator.tv.norvator.model.tvapi.UpsellParams
import app.norvator.tv.norvator.model.tvapi.message_queue.query.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MSQAssetParams
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext

/**
 * Data to be shown in a simple "On Screen Display" system modal.
 */
data class OSDData(
    val label: String,
    val title: String? = null,
    val closeActivity: Boolean = true,
    val actionLabel: String? = null,
    val errorCode: String? = null,
    val errorLevel: ErrorLevel? = null,
    val solutionProductsNotEmpty: Boolean = false,
    val labelParams: List<String>? = null,
    val apiMessage: String? = null,
    val context: MessageQueryContext? = null,
    val trace: String? = null,
    val additionalParams: MSQAssetParams? = null,
    val upsellParams: UpsellParams? = null,
)
