/*
 * RecyclerView adapter for one rail. Each row shows the item's title and, when the item has a
 * poster path, its image through Glide. A click on a collection opens VodCollectionActivity with
 * the item's id and title; a click on any other item opens VodDetailActivity with the id and this
 * rail's title. items is the adapter's only state, and setItems replaces it wholesale.
 */
package app.main.core.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.main.core.model.CollectionItem;

import com.bumptech.glide.Glide;
import com.mivelio.kpluslite.VodCollectionActivity;
import com.mivelio.kpluslite.VodDetailActivity;
import com.obteria.kplus.R;

import java.util.ArrayList;
import java.util.List;

/** Items of a rail: a picked collection opens as a grid, any other item as a detail. */
public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.Holder> {
    final Activity activity;
    final String railTitle;
    final List<CollectionItem> items = new ArrayList<>();

    public ContentAdapter(Activity activity, String railTitle) {
        this.activity = activity;
        this.railTitle = railTitle;
    }

    /**
     * Replaces the whole list and redraws every row, so an empty list empties the rail. Like any
     * adapter change, this must be called on the main thread.
     */
    public void setItems(List<CollectionItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.lite_item_content, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CollectionItem item = items.get(position);
        holder.title.setText(item.title);
        // Null and empty paths are both skipped, and the image view is then left as it is.
        if (item.posterPath != null && !item.posterPath.isEmpty()) {
            Glide.with(activity).load(item.posterPath).into(holder.image);
        }
        // The listener captures this row's item, so rebinding a recycled holder replaces it with
        // the new item.
        holder.itemView.setOnClickListener(v -> activity.startActivity(item.isCollection()
                ? new Intent(activity, VodCollectionActivity.class).putExtra("content_id", item.id).putExtra("content_title", item.title)
                : new Intent(activity, VodDetailActivity.class).putExtra("content_id", item.id).putExtra("rail_title", railTitle)));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row's image and title views, looked up once when the row is created.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.liteItemImage);
            title = view.findViewById(R.id.liteItemTitle);
        }
    }
}
