/*
 * Cards are plain TextViews built in code, each bound to the asset at its position in the model's
 * list.
 */
package suggestion

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import translation.Translator

/** The suggested assets, one card each with its title; a card plays its asset. */
class SuggestionsAdapter(
    private val model: NextAssetsModel,
    private val callback: SuggestionCallback,
    private val translator: Translator,
) : RecyclerView.Adapter<SuggestionsAdapter.Holder>() {

    class Holder(val title: TextView) : RecyclerView.ViewHolder(title)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        /**
         * Twelve density-independent pixels: at density 2.0 this is 24 px on each side.
         */
        val padding = (parent.resources.displayMetrics.density * 12).toInt()
        return Holder(TextView(parent.context).apply {
            setPadding(padding, padding, padding, padding)
            // A focusable card can take D-pad focus, so it can be reached and selected without
            // touch.
            isFocusable = true
        })
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val asset = model.assets[position]
        // An asset without a title shows the translated text of the key, or the key itself when
        // the translator lacks it.
        holder.title.text = asset.title ?: translator.translate("sg.ui.player.next")
        holder.title.setOnClickListener { callback.onSuggestionClick(asset) }
    }

    override fun getItemCount(): Int = model.assets.size
}
