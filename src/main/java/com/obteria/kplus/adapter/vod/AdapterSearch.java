/*
 * Shows search results of any element type as rows, choosing the mobile or tablet row layout by
 * device. The adapter never reads a result itself: for each bind it asks the
 * ContentInfoRequestListener to turn the raw item into a BasicContentInfo, then fills the image,
 * title, duration or broadcast text and the lock icon from it. A row click passes the holder's
 * current position and the raw item to the IOnClickItem callback.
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
import com.obteria.kplus.interfaces.IOnClickItem;
import com.obteria.kplus.model.vod.BasicContentInfo;
import com.obteria.kplus.utility.PicassoManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterSearch
        extends RecyclerView.Adapter<AdapterSearch.ViewHolder> {


    /**
     * Elements are of unknown type; they are only handed to the listener and the click callback.
     */
    private final List<?> results;
    /**
     * Set when a holder is created and used at bind time to cancel image loads; RecyclerView
     * always creates a holder before binding it.
     */
    private Context context;
    private final IOnClickItem searchItemClick;
    private final ContentInfoRequestListener contentRequestListener;

    public AdapterSearch(IOnClickItem searchItemClick,
                         List<?> results, ContentInfoRequestListener contentRequestListener) {
        this.searchItemClick = searchItemClick;
        this.results = results;
        this.contentRequestListener = contentRequestListener;
    }

    @Override
    public int getItemCount() {
        return results != null ? results.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // The same isMobile test also decides, in ViewHolder, whether the image view is resized.
        View view = LayoutInflater.from(context).inflate(UtilityCommon.isMobile() ?
                        R.layout.list_row_search_mobile : R.layout.list_row_search_tablet,
                parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        final Object object = results.get(position);

        // The returned info is dereferenced at once, so the listener must not return null.
        BasicContentInfo contentInfo = contentRequestListener.onBindView(object);

        String imageUrl = contentInfo.getImageUrl();
        // A recycled holder may still have a load pending from its previous item, so it is
        // cancelled before the new image or placeholder is set.
        Picasso.with(context).cancelRequest(viewHolder.imageViewLogo);
        // A null or empty URL skips Picasso and shows the placeholder directly.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            PicassoManager.getPicasso().load(imageUrl)
                    .placeholder(R.drawable.placeholder)
                    .into(viewHolder.imageViewLogo);
        } else {
            viewHolder.imageViewLogo.setImageResource(R.drawable.placeholder);
        }
        viewHolder.tvTitle.setText(contentInfo.getTitle());
        viewHolder.tvDescription.setText(contentInfo.getDurationOrBroadcastInfo());

        // With no additional info the lock icon is hidden.
        if (contentInfo.getAdditionalInfo() != null) {
            // The lock shows only for an adult rating; every other path hides it, so a recycled
            // row never keeps the icon from an earlier item.
            if (UtilityCommon.isAdultRated(contentInfo.getAdditionalInfo().getRating())) {
                UtilityCommon.showView(viewHolder.imageViewLockIcon);
            } else {
                UtilityCommon.hideView(viewHolder.imageViewLockIcon);
            }
        } else {
            UtilityCommon.hideView(viewHolder.imageViewLockIcon);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, while the item is the one captured
                // at bind time.
                searchItemClick.onClickItem(viewHolder.getAdapterPosition(), object);
            }
        });

    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageViewLockIcon;
        public ImageView imageViewLogo;
        public TextView tvTitle;
        public TextView tvDescription;

        public ViewHolder(View view) {
            super(view);
            imageViewLogo = (ImageView) view.findViewById(R.id.image_view);
            imageViewLockIcon = (ImageView) view.findViewById(R.id.lock_icon_image_view);
            //If Mobile then reduce size of Image View , manually as Recycler view doesn't support Ratio in
            //Item View Container
            if (UtilityCommon.isMobile()) {
                // The resized view that is returned replaces the stored reference.
                imageViewLogo = UtilityCommon.resizeImageViewAccordingScreenSize(imageViewLogo);
            }
            tvTitle = (TextView) view.findViewById(R.id.title_text_view);
            tvDescription = (TextView) view.findViewById(R.id.sub_title_text_view);
        }
    }

    /**
     * Supplied by the caller so one adapter can serve result lists of different model types.
     */
    public interface ContentInfoRequestListener {

        /**
         * Converts a result item of any type into the content details shown in the row.
         *
         * @param o the result item
         * @return the content details for the item
         */
        BasicContentInfo onBindView(Object o);
    }
}
