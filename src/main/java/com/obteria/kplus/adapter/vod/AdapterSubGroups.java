/*
 * Lists group titles and marks one of them as selected by comparing group ids against
 * selectedGroup. A click on a row reports its position and group to the IOnClickItem callback,
 * makes that group the selection and redraws every row. setSelection changes the selection without
 * redrawing, so the caller must refresh the list for the change to show.
 */
package com.obteria.kplus.adapter.vod;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.interfaces.IOnClickItem;
import com.obteria.kplus.model.vod.ModelGroup;

import java.util.List;

public class AdapterSubGroups extends RecyclerView.Adapter<AdapterSubGroups.SubGroupViewHolder> {
    private IOnClickItem clickItem;
    private List<ModelGroup> modelGroupList;
    /**
     * Must be non-null whenever rows are bound, since its group id is read for every row.
     */
    private ModelGroup selectedGroup;

    /**
     * Instantiates a new Adapter sub groups.
     *
     * @param modelGroupList the model group list
     * @param selectedGroup  the selected group
     * @param clickItem      the click item
     */
    public AdapterSubGroups(List<ModelGroup> modelGroupList,ModelGroup selectedGroup, IOnClickItem clickItem) {
        this.modelGroupList = modelGroupList;
        this.clickItem = clickItem;
        this.selectedGroup=selectedGroup;
    }

    @Override
    public SubGroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sub_group_title_layout, viewGroup, false);
        return new SubGroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SubGroupViewHolder viewHolder, final int position) {
        final ModelGroup model = modelGroupList.get(position);
        viewHolder.titleTextView.setText(model.getTitle());

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-reads the list at click time, using the position captured when the row was
                // bound.
                ModelGroup modelFinal = modelGroupList.get(position);
                clickItem.onClickItem(position, modelFinal);
                // The callback runs before the selection changes, so it still sees the old
                // selectedGroup.
                selectedGroup=modelFinal;

                // A full refresh is needed because the previously selected row must also lose its
                // selected state.
                notifyDataSetChanged();
            }
        });
        // The selected state is set or cleared on every bind, because recycled holders keep the
        // state of their previous row.
        if(model.getGroupId()==selectedGroup.getGroupId()){
            viewHolder.titleTextView.setSelected(true);
        }else {
            viewHolder.titleTextView.setSelected(false);

        }

    }

    @Override
    public int getItemCount() {
        return (modelGroupList != null) ? modelGroupList.size() : 0;
    }

    /**
     * Sets selection.
     *
     * @param selectedGroup the selected group
     */
    public void setSelection(ModelGroup selectedGroup){
        // Only stores the group; nothing is redrawn until the adapter is notified.
        this.selectedGroup=selectedGroup;
    }

    /**
     * Holder class to catch views
     */
    static class SubGroupViewHolder extends RecyclerView.ViewHolder {
        /**
         * The Title text view.
         */
        TextView titleTextView;

        /**
         * Instantiates a new Sub group view holder.
         *
         * @param itemView the item view
         */
        SubGroupViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.title_text_view);
        }
    }
}
