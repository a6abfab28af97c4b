/*
 * Shows thematic groups as rows with an image and a name, loading the image through the shared
 * Picasso instance with a placeholder. A row click passes the bound position and its group to the
 * IOnClickItem callback; the list is held as given and never changed here.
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
import com.obteria.kplus.model.vod.ModelThematicGroup;
import com.obteria.kplus.utility.PicassoManager;

import java.util.List;

public class AdapterThematicGroup extends RecyclerView.Adapter<AdapterThematicGroup.ViewHolder> {


    private Context context;
    private final List<ModelThematicGroup> groupList;
    private final IOnClickItem itemClick;

    public AdapterThematicGroup(IOnClickItem itemClick, List<ModelThematicGroup> groupList) {
        this.itemClick = itemClick;
        this.groupList = groupList;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return (groupList != null) ? groupList.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(

                R.layout.thematic_row_item_tablet_recycler_view,
                parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        final ModelThematicGroup information = groupList.get(position);
        // The placeholder stays visible until the image finishes loading.
        PicassoManager.getPicasso().load(information.getImageURL())
                .placeholder(R.drawable.placeholder)
                .into(viewHolder.imageViewLogo);
        viewHolder.titleTextView.setText(information.getName());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time, not read again at click time.
                itemClick.onClickItem(position, information);
            }
        });

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageViewLogo;
        private TextView titleTextView;

        public ViewHolder(View itemView) {

            super(itemView);
            imageViewLogo = (ImageView) itemView.findViewById(R.id.image_view);
            titleTextView = (TextView) itemView.findViewById(R.id.title_text_view);
        }
    }

}
