package com.obteria.kplus.adapter.vod;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.model.vod.ModelContent;
import com.obteria.kplus.utility.PicassoManager;

import java.util.List;

/**
 * Shows one title and image per content item in a RecyclerView; the list is held by reference, not
 * copied.
 */
public class AdapterMainVODTopContentTablet extends RecyclerView.Adapter<AdapterMainVODTopContentTablet.ThematicItemViewHolder> {
    private List<ModelContent> contentList;
    private Context context;

    /**
     * Instantiates a new Adapter main vod top content tablet.
     *
     * @param contentList the content list
     */
    public AdapterMainVODTopContentTablet(List<ModelContent> contentList) {
        // A null list is accepted and shows as an empty grid, because getItemCount returns 0.
        this.contentList = contentList;
    }

    @Override
    public ThematicItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The context is kept from the parent so the inflater uses the host's theme.
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.tablet_top_content_item, viewGroup, false);
        return new ThematicItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ThematicItemViewHolder viewHolder, int position) {
        ModelContent itemModel = contentList.get(position);
        viewHolder.titleTextView.setText(itemModel.getTitle());
        // No placeholder is set, so a recycled row keeps the previous image until the new one
        // loads.
        PicassoManager.getPicasso().load(itemModel.getImageUrl()).into(viewHolder.logoImageView);
    }

    @Override
    public int getItemCount() {
        // Null is treated as empty, so a null list never reaches onBindViewHolder.
        return (contentList == null) ? 0 : contentList.size();
    }

    /**
     * Gets items list.
     *
     * @return the items list
     */
    public List<ModelContent> getItemsList() {
        // Returns the same list the adapter renders, so changes to it need a notify call to show
        // up.
        return contentList;
    }

    /**
     * The type Thematic item view holder.
     */
    public static class ThematicItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * The Logo image view.
         */
        private ImageView logoImageView;
        /**
         * The Title text view.
         */
        private TextView titleTextView;

        /**
         * Instantiates a new Thematic item view holder.
         *
         * @param itemView the item view
         */
        public ThematicItemViewHolder(View itemView) {
            super(itemView);
            logoImageView = (ImageView) itemView.findViewById(R.id.image_view);
            titleTextView = (TextView) itemView.findViewById(R.id.title_text_view);
        }
    }
}
