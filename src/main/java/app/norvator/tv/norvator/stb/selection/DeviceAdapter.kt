/*
 * Shows device rows and section labels in a list, using a different layout for each, marks the
 * selected device in bold and passes device clicks to the presenter.
 */
package app.norvator.tv.norvator.stb.selection

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obteria.kplus.R

/** The device list: section labels and devices, the selected one in bold; a device click selects it. */
class DeviceAdapter(private val items: List<DeviceItem>, private val presenter: SelectionPresenter) :
    RecyclerView.Adapter<DeviceAdapter.Holder>() {

    /**
     * Both layouts must contain a view with the id device_name.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.device_name)
    }

    /**
     * A row with no entry is a label; the view type picks the layout in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = if (items[position].entry == null) LABEL else DEVICE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(
        LayoutInflater.from(parent.context)
            .inflate(if (viewType == LABEL) R.layout.stb_selection_label_item else R.layout.stb_selection_device_item, parent, false)
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        if (item.entry != null) {
            // Only device rows get a typeface and a click listener. Labels use their own view
            // type, so a label holder is never reused for a device row and never keeps a device's
            // listener.
            holder.name.setTypeface(null, if (item.selected) Typeface.BOLD else Typeface.NORMAL)
            holder.itemView.setOnClickListener { presenter.onDeviceSelected(item) }
        }
    }

    override fun getItemCount(): Int = items.size

    private companion object {
        /**
         * These values only need to differ from each other.
         */
        const val LABEL = 0
        const val DEVICE = 1
    }
}
