/*
 * Lists thematic groups for tablets, one thematic_row_item_tablet cell per group showing its name
 * and an image loaded through Picasso. Taps go to the IThematicItemClick given at construction,
 * together with the tapped ModelThematicGroup.
 */
package com.obteria.kplus.adapter.vod;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.model.vod.ModelThematicGroup;
import com.obteria.kplus.utility.PicassoManager;

import java.util.List;

public class AdapterMainVODThematicTablet extends RecyclerView.Adapter<AdapterMainVODThematicTablet.ThematicItemViewHolder> {

    /**
     * Held by reference. getItemsList returns this same list, and getItemCount treats null as
     * empty.
     */
    private List<ModelThematicGroup> menuItems;
    private Context context;
    private final IThematicItemClick itemClick;

    //Interface for onItemClicked callback from this adapter.
    public interface IThematicItemClick {
        void onObjectItemClick(ModelThematicGroup item);
    }

    public AdapterMainVODThematicTablet(List<ModelThematicGroup> menuItems, IThematicItemClick itemClick) {

        this.menuItems = menuItems;
        this.itemClick = itemClick;
    }


    @Override
    public ThematicItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.thematic_row_item_tablet, parent, false);
        ThematicItemViewHolder viewHolder = new ThematicItemViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ThematicItemViewHolder holder, int position) {
        final ModelThematicGroup menuItem = menuItems.get(position);
        holder.titleTextView.setText(menuItem.getName());
        PicassoManager.getPicasso().load(menuItem.getImageURL()).into(holder.logoImageView);

        // With a null callback no listener is ever attached, so cells are not clickable. The
        // callback is final, so every row behaves the same way.
        if (itemClick != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // menuItem is captured at bind time, so a recycled holder reports the group it
                    // was last bound to.
                    itemClick.onObjectItemClick(menuItem);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return menuItems == null ? 0 : menuItems.size();
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it are shown the
     * next time rows are bound.
     */
    public List<ModelThematicGroup> getItemsList() {
        return menuItems;
    }

    public static class ThematicItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView logoImageView;
        private TextView titleTextView;

        public ThematicItemViewHolder(View view) {
            super(view);

            logoImageView = (ImageView) view.findViewById(R.id.image_view);
            titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        }
    }
}
