/*
 * Renders a pager of cast items as pages built in code, with no layout file: a logo centred over a
 * name. submit swaps in a whole new list and redraws every page, and a click hands the page's
 * adapter position to the owner's callback.
 */
package g

import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import g0.load

/** The channels of the cast pager: each page the channel's logo and name; a click selects its page. */
class CastAdapter(private val clickEvent: (Int) -> Unit) : RecyclerView.Adapter<CastAdapter.Holder>() {
    private val items = ArrayList<CastAsset>()

    class Holder(val root: LinearLayout, val logo: ImageView, val name: TextView) : RecyclerView.ViewHolder(root)

    fun submit(list: List<CastAsset>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val root = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        val logo = ImageView(parent.context)
        // 96 dp converted to pixels and truncated, so at density 2.0 the logo is 192 by 192 px.
        val size = (parent.resources.displayMetrics.density * 96).toInt()
        root.addView(logo, LinearLayout.LayoutParams(size, size))
        val name = TextView(parent.context).apply { gravity = Gravity.CENTER }
        root.addView(name)
        return Holder(root, logo, name)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // An item without a channel falls back to the asset's own title.
        holder.name.text = item.channel?.title ?: item.asset.title
        // A missing link anywhere in the chain gives a null url, which clears the logo rather than
        // leaving a recycled view with the previous item's image.
        holder.logo.load(item.channel?.images?.getImageAndPickQuality(AssetImageType.CHANNEL_LOGO)?.url)
        // The position is read when the click happens rather than at bind time, so it stays right
        // after the list shifts.
        holder.root.setOnClickListener { clickEvent(holder.bindingAdapterPosition) }
    }
}
