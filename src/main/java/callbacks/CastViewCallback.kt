/*
 * A listener contract only: it holds no state, and each method returns nothing.
 */
package callbacks

import android.view.View
import app.norvator.tv.norvator.model.tvapi.CastAsset

/** What a navigation screen hears from its cast view: the cast button, and the asset the cast ended on. */
interface CastViewCallback {
    fun onCastViewClicked(view: View)
    fun onCurrentAssetChanged(currentAsset: CastAsset)
}
