/*
 * Pairs an asset id with its stop marker, and the marker can be replaced later.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker

data class TvApiStopMarker(val assetId: String, var stopMarker: ShortStopMarker)
