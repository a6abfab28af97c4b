/*
 * Shows one row per channel, holding the channel logo and a vertical list of that channel's
 * programs. Each row keeps one AdapterBroadcastScheduleProgram and swaps its program list on every
 * bind. Scroll positions are kept in a map keyed by channel id plus title. initializeScrollMap
 * seeds each entry near the program airing at device time, bind restores the entry, and a scroll
 * listener cached per key writes the first fully visible position back. Until initializeScrollMap
 * is called the map is null, so no position is restored or recorded.
 */
package com.obteria.kplus.adapter;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obteria.kplus.R;
import com.obteria.kplus.interfaces.IOnClickItem;
import com.obteria.kplus.model.api.get.channels.Channel;
import com.obteria.kplus.model.api.get.channels.Images;
import com.obteria.kplus.model.api.get.program.guide.Program;
import com.obteria.kplus.utility.PicassoManager;
import com.obteria.kplus.utility.UtilityCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterBroadcastSchedule extends RecyclerView.Adapter<AdapterBroadcastSchedule.ViewHolder> {

    /**
     * Maintains the last scrolled position of each program recycler view
     */
    private Map<String, Integer> scrollPostionMap = null;

    /**
     * Caches the scroll listener per channel tag so it is reused across binds
     */
    private Map<String, RecyclerView.OnScrollListener> scrollListeners = new HashMap<>();

    private IOnClickItem iOnClickItem;

    private Context context;

    private List<Channel> listChannels;

    public AdapterBroadcastSchedule(IOnClickItem iOnClickItem, List<Channel> listChannels) {
        this.iOnClickItem = iOnClickItem;
        this.listChannels = listChannels;
    }

    /**
     * Rebuilds the map from scratch, discarding positions recorded so far. The target index is two
     * before the airing program, so two earlier programs show above it. For example, index 5 gives
     * 3, index 0 stays 0, and index 1 gives -1, which bind does not restore. Channels whose
     * programs include none airing now get no entry.
     */
    public void initializeScrollMap() {
        scrollPostionMap = new HashMap<>();
        for (Channel channel : listChannels) {
            ArrayList<Program> arrayListProgram = channel.getArrayListProgram();
            // Must be built the same way as the tag in onBindViewHolder, or the stored positions
            // are never found.
            String tag = channel.getChannelId() + channel.getTitle();
            if (arrayListProgram != null && arrayListProgram.size() > 0) {
                Program programWithinCurrentDeviceTime = UtilityCommon.getProgramWithinCurrentDeviceTime(arrayListProgram);
                if (programWithinCurrentDeviceTime != null) {
                    int indexToScroll = arrayListProgram.indexOf(programWithinCurrentDeviceTime);
                    if (indexToScroll > 0)
                        indexToScroll = indexToScroll - 2;
                    scrollPostionMap.put(tag, indexToScroll);
                }
            } else {
                // -1 is skipped by the lastPosition > -1 check in onBindViewHolder.
                scrollPostionMap.put(tag, -1);
            }
        }

    }

    @Override
    public int getItemCount() {
        return listChannels != null ? listChannels.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageViewLogo;
        public RecyclerView recyclerViewProgramGuide;

        public ViewHolder(View v) {
            super(v);
            imageViewLogo = (ImageView) v.findViewById(R.id
                    .list_row_broadcast_schedule_channel_image_view_logo);
            recyclerViewProgramGuide = (RecyclerView) v.findViewById(R.id
                    .list_row_broadcast_schedule_recycler_view_program_guide);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept so onBindViewHolder can build the inner LinearLayoutManager.
        context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout
                .list_row_broadcast_schedule, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Channel channel = listChannels.get(position);

        //Load channel image from image URL
        if (channel.getArrayListImages() != null && !channel.getArrayListImages().isEmpty()) {
            PicassoManager.getPicasso()
                    .load(((Images) channel.getArrayListImages().get(0)).getUrl())
                    .into(holder.imageViewLogo);
        } else {
            PicassoManager.getPicasso().cancelRequest(holder.imageViewLogo);
            holder.imageViewLogo.setImageDrawable(null);
        }
        //Program listing for the particular channel
        final ArrayList<Program> arrayListProgram = channel.getArrayListProgram();

        // A fresh layout manager on each bind drops the scroll state left by the recycled row's
        // previous channel. The position is then restored from the map below.
        holder.recyclerViewProgramGuide.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false));

        //Created once per view holder; the program list is swapped on each bind
        if (holder.recyclerViewProgramGuide.getAdapter() == null) {
            holder.recyclerViewProgramGuide.setAdapter(new AdapterBroadcastScheduleProgram(iOnClickItem));
        }
        final String tag = channel.getChannelId() + channel.getTitle();
        // The scroll listener reads this tag at scroll time, so it records under whichever channel
        // the row currently shows.
        holder.recyclerViewProgramGuide.setTag(tag);
        AdapterBroadcastScheduleProgram adapterBroadcastScheduleProgram = (AdapterBroadcastScheduleProgram)
                holder.recyclerViewProgramGuide.getAdapter();
        adapterBroadcastScheduleProgram.setListProgram(channel, arrayListProgram);

        if (scrollPostionMap != null) {
            Integer lastPosition = scrollPostionMap.get(tag);
            // Bounds check: a stored index at or past the current program count is ignored rather
            // than scrolled to.
            if (lastPosition != null && lastPosition > -1 && arrayListProgram != null
                    && lastPosition < arrayListProgram.size()) {
                holder.recyclerViewProgramGuide.getLayoutManager().scrollToPosition(lastPosition);
            }
        }

        // One listener is kept per distinct tag for the adapter's lifetime and reused when that
        // channel is bound again.
        RecyclerView.OnScrollListener scrollListener = scrollListeners.get(tag);
        if (scrollListener == null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (scrollPostionMap != null) {
                        // LinearLayoutManager returns -1 (NO_POSITION) when no row is fully
                        // visible, and -1 is then stored and not restored.
                        int lastScrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                        scrollPostionMap.put((String) recyclerView.getTag(), lastScrollPosition);
                        UtilityCommon.log("FullScreen", "Scroll: " + recyclerView.getTag() + " : " + lastScrollPosition);
                    }
                }
            };
            scrollListeners.put(tag, scrollListener);
        }

        // setOnScrollListener replaces the single listener set earlier on this recycled view, so
        // only the current channel's listener fires.
        holder.recyclerViewProgramGuide.setOnScrollListener(scrollListener);
    }


}
