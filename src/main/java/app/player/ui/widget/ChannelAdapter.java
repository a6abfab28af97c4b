/*
 * Shows channels as a list of plain buttons. A click reports the bound channel to the listener.
 */
package app.player.ui.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivelio.kpluslite.Channel;

import java.util.ArrayList;

/** A row of channel buttons. */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.Holder> {
    public interface OnChannelClickListener {
        void onChannelClick(Channel channel);
    }

    /**
     * Public and replaceable. After changing it, call the adapter's notify methods, because
     * RecyclerView does not watch the list. It must not be null, since getItemCount reads its
     * size.
     */
    public ArrayList<Channel> channels;
    private final Context context;
    private final OnChannelClickListener listener;

    public ChannelAdapter(Context context, ArrayList<Channel> channels, OnChannelClickListener listener) {
        this.context = context;
        this.channels = channels;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder is a bare Button with no layout parameters, so the RecyclerView's layout
        // manager supplies them.
        return new Holder(new Button(context));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Channel channel = channels.get(position);
        holder.button.setText(channel.getChannelName());
        // The click listener is set again on every bind and captures that position's channel, so a
        // recycled button always reports the channel it currently shows.
        holder.button.setOnClickListener(v -> listener.onChannelClick(channel));
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final Button button;

        Holder(Button button) {
            super(button);
            this.button = button;
        }
    }
}
