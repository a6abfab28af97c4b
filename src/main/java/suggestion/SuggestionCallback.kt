/*
 * SuggestionsAdapter calls onSuggestionClick with the asset of the clicked card.
 */
package suggestion

import app.norvator.tv.norvator.model.tvapi.ShortAsset

/** What the viewer does on the suggestions shown after playback. */
interface SuggestionCallback {
    fun onBackClick()

    fun onSuggestionClick(asset: ShortAsset)
}
