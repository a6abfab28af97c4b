/*
 * Lets the cast view reach its host screen, for a click on the cast button and for an asset's
 * stop-marker update.
 */
package h

import android.view.View
import app.norvator.tv.norvator.model.tvapi.CastAsset

/** What the cast view hands to the screen hosting it. */
interface CastViewCallback {
    fun onCastButtonClicked(view: View)
    fun onStopMarkerUpdate(asset: CastAsset)
}
