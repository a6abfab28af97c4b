/*
 * Binds a list of ModelContent entries into RecyclerView cells that use a layout the caller
 * chooses, and loads each image through Picasso. Taps are reported to IOnClickItem with the row
 * position and the item. The list passed in is held by reference, so appendItems and clear change
 * the caller's list as well as the rows shown. A stored content id marks the matching cell as
 * selected each time rows are bound.
 */
package com.obteria.kplus.adapter.vod;

import android.content.Context;
import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.interfaces.IOnClickItem;
import com.obteria.kplus.model.vod.ModelContent;
import com.obteria.kplus.utility.PicassoManager;
import com.obteria.kplus.utility.UtilityCommon;

import java.util.List;

//Adapter class for the content grid view.
public class AdapterContent extends RecyclerView.Adapter<AdapterContent.ViewHolder> {

    @LayoutRes
    private int layoutId;
    private final List<ModelContent> contentList;
    /**
     * Starts at -1 and is compared against getContentId in onBindViewHolder to set each cell's
     * selected state.
     */
    private long selectedContentId;
    private final IOnClickItem contentItemClick;
    /**
     * Taken from the parent in onCreateViewHolder and used in onBindViewHolder to format the
     * duration text, so it is set once the first holder has been created.
     */
    private Context context;


    public AdapterContent(IOnClickItem contentItemClick, List<ModelContent> contentList, @LayoutRes int layoutId) {
        this.selectedContentId = -1;
        this.contentItemClick = contentItemClick;
        this.contentList = contentList;
        this.layoutId = layoutId;
    }

    @Override
    public int getItemCount() {
        return contentList != null ? contentList.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final ModelContent content = contentList.get(position);
        viewHolder.itemView.setSelected(selectedContentId == content.getContentId());

        PicassoManager.getPicasso()
                .load(content.getImageUrl())
                .placeholder(R.drawable.placeholder)
                .into(viewHolder.imageView);

        // Collections show only the title and image. Other items show the duration subtitle only
        // when playable, and the lock icon is handed to UtilityCommon.checkContentRating. Each
        // branch sets subtitle visibility because holders are reused across items.
        if (content.isTypeCollection()) {
            UtilityCommon.hideView(viewHolder.subTitle);
            viewHolder.title.setText(content.getTitle());
            UtilityCommon.hideView(viewHolder.imageViewLockIcon);
        } else {
            UtilityCommon.showView(viewHolder.subTitle);
            viewHolder.title.setText(content.getTitle());
            if(content.isPlayable()) {
                viewHolder.subTitle.setText(context.getString(R.string.duration_mins, content.getDurationMins()));
                UtilityCommon.checkContentRating(content, viewHolder.imageViewLockIcon);
            }
            else {
                UtilityCommon.hideView(viewHolder.subTitle);
                UtilityCommon.hideView(viewHolder.imageViewLockIcon);
            }
        }
        // The listener captures the position and item from this bind, so a row that moves without
        // being rebound still reports its old position.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentItemClick.onClickItem(position, content);
            }
        });
    }

    //Helper method for adding more content to the grid (e.g when scrolling logic gets more content.)
    public void appendItems(List<ModelContent> items) {
        // The count is taken before addAll so the insert notification starts at the first new row.
        // For example, 10 existing rows plus 5 new items notifies positions 10 to 14.
        int previousCount = getItemCount();
        contentList.addAll(items);
        notifyItemRangeInserted(previousCount, items.size());
    }

    //Clear content list.
    public void clear() {
        if(contentList != null) {
            // The size is read before clearing, because after clear() it would be 0 and the
            // removal notification would cover no rows.
            int removedCount = contentList.size();
            contentList.clear();
            notifyItemRangeRemoved(0, removedCount);
        }
    }

    /**
     * Only stores the id; cells reflect it the next time they are bound.
     */
    public void setSelectedContentId(long selectedContentId) {
        this.selectedContentId = selectedContentId;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView title;
        TextView subTitle;
        ImageView imageViewLockIcon;

        public ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.image_view);
            // On phones the found image view is replaced by the view UtilityCommon returns, so
            // imageView refers to that returned instance.
            if(UtilityCommon.isMobile())
                imageView = UtilityCommon.resizeImageViewAccordingScreenSize(imageView);
            title = (TextView) view.findViewById(R.id.title_text_view);
            subTitle = (TextView) view.findViewById(R.id.sub_title_text_view);
            imageViewLockIcon = (ImageView) view.findViewById(R.id.lock_icon_image_view);
        }

    }
}
