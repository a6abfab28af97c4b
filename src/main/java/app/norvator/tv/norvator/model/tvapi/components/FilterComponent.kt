/*
 * Base for filter components holding title, label, query and query parameters; subclasses
 * implement parceling.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.QueryParams

sealed class FilterComponent(
    val title: String?,
    val label: String?,
    val query: String?,
    val queryParams: QueryParams?
) : Parcelable
