/*
 * Shows one row per channel with its logo and the program airing at device time: title, subtitle
 * with parental rating, start and end times, and a progress bar built from weighted views. When
 * nothing is airing, the row shows the channel title and description instead, with the start-over
 * icon at the end of the description if start-over is enabled. Clicks send the channel and the
 * airing program, which is null if none, through IOnChannelItemClick. A click that comes within
 * 500 ms of the previous click on any row is ignored. A row is highlighted only when
 * setLastSelectedChannelId stored its id.
 */
package com.obteria.kplus.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.model.api.get.channels.Channel;
import com.obteria.kplus.model.api.get.channels.Images;
import com.obteria.kplus.model.api.get.program.guide.Program;
import com.obteria.kplus.utility.PicassoManager;
import com.obteria.kplus.utility.UtilityCommon;

import java.util.List;

public class AdapterChannels extends RecyclerView.Adapter<AdapterChannels.ViewHolder> {
    //Holds the value ID of the last selected channel item
    private String lastSelectedChannelId = null;

    private IOnChannelItemClick iOnClickItem;

    private Context context;

    private List<Channel> listChannels;

    /**
     * Shared by all rows, so the 500 ms debounce spans clicks on different channels. Starting at 0
     * makes the first click always pass.
     */
    private long lastChannelSelectionTimeStamp = 0l;

    public AdapterChannels(IOnChannelItemClick iOnClickItem, List<Channel> listChannels) {
        this.iOnClickItem = iOnClickItem;
        this.listChannels = listChannels;
    }

    @Override
    public int getItemCount() {
        return listChannels != null ? listChannels.size() : 0;
    }

    public interface IOnChannelItemClick {
        void onClickItem(int resourceLayoutId, Channel channel, Program program);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageViewLogo;
        public ImageView startOverImageView;
        public ImageView imageViewLockIcon;
        public View viewProgramInfo;
        public TextView textViewProgramTitle;
        public TextView textViewProgramDescription;
        public TextView textViewProgramStartTime;
        public LinearLayout linearLayoutProgress;
        public TextView textViewProgramEndTime;

        public ViewHolder(View v) {
            super(v);
            imageViewLogo = (ImageView) v.findViewById(R.id.list_row_channel_image_view_logo);
            startOverImageView = (ImageView) v.findViewById(R.id.start_over_image_view);
            imageViewLockIcon = (ImageView) v.findViewById(R.id
                    .list_row_channel_text_view_program_lock_icon);
            viewProgramInfo = v.findViewById(R.id.list_row_channel_program_info_container);
            textViewProgramTitle = (TextView) v.findViewById(R.id
                    .list_row_channel_text_view_program_title);
            textViewProgramDescription = (TextView) v.findViewById(R.id
                    .list_row_channel_text_view_program_description);
            textViewProgramStartTime = (TextView) v.findViewById(R.id
                    .list_row_channel_text_view_program_start_time);
            linearLayoutProgress = (LinearLayout) v.findViewById(R.id
                    .list_row_channel_program_linear_layout_progress);
            textViewProgramEndTime = (TextView) v.findViewById(R.id
                    .list_row_channel_text_view_program_end_time);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.list_row_channel, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Channel channel = listChannels.get(position);
        // The selection is only recomputed on bind. Changing lastSelectedChannelId alone does not
        // alter rows already on screen.
        if (lastSelectedChannelId != null && lastSelectedChannelId.equals(channel.getChannelId())) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }

        //Default values ,to avoid garbage values from previous data
        holder.textViewProgramTitle.setText("");
        holder.textViewProgramDescription.setText("");
        holder.textViewProgramStartTime.setText("");
        // Required because setProgress adds three views on every bind. Without this, a recycled
        // row would stack old progress bars.
        holder.linearLayoutProgress.removeAllViews();
        holder.textViewProgramEndTime.setText("");

        //Load channel image from image URL
        if (channel.getArrayListImages() != null && !channel.getArrayListImages().isEmpty()) {
            PicassoManager.getPicasso()
                    .load(((Images) channel.getArrayListImages().get(0)).getUrl())
                    .into(holder.imageViewLogo);
        } else {
            PicassoManager.getPicasso().cancelRequest(holder.imageViewLogo);
            holder.imageViewLogo.setImageDrawable(null);
        }

        //Current program of the channel, based on the device time
        final Program program = UtilityCommon.getProgramWithinCurrentDeviceTime(channel.getArrayListProgram());

        // A non-null program fills the program view. A null one falls back to the channel's own
        // title and description.
        if (program != null) {
            UtilityCommon.showView(holder.viewProgramInfo);
            UtilityCommon.showView(holder.textViewProgramDescription);

            //If START OVER is enabled for the selected channel
            if (channel.isStartOverEnabled())
                UtilityCommon.showView(holder.startOverImageView);
            else
                UtilityCommon.invisibleView(holder.startOverImageView);

            holder.textViewProgramTitle.setText(program.getTitle());

            // Builds the description from subtitle and rating. For example, subtitle "News" with
            // rating "12" gives "News | 12", a rating alone gives "12", and neither gives null,
            // which leaves the view empty.
            String programSub_NullableText = null; //Text to be displayed in description view
            String subTitle = program.getAdditionalInfo().getSubTitle();
            String parentalRating = program.getAdditionalInfo().getParentalRating();
            if (!TextUtils.isEmpty(subTitle)) {
                programSub_NullableText = subTitle;
            }
            if (programSub_NullableText != null) {
                if (!TextUtils.isEmpty(parentalRating))
                    programSub_NullableText = programSub_NullableText.concat(" | " + parentalRating);
            } else {
                if (!TextUtils.isEmpty(parentalRating))
                    programSub_NullableText = parentalRating;
            }
            holder.textViewProgramDescription.setText(programSub_NullableText);
            holder.textViewProgramDescription.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            // Clears the start-over drawable that the no-program branch may have left on this
            // recycled view.
            holder.textViewProgramDescription.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.textViewProgramStartTime.setText(program.getProgramStartTime());
            holder.textViewProgramEndTime.setText(program.getProgramEndTime());
            int progress = program.getProgressBarValueOfProgram(); //Current progress/duration

            // The progress value is used as a layout weight out of 100, so it is expected to lie
            // within 0 to 100.
            setProgress(holder, progress);
        } else {
            holder.textViewProgramTitle.setText(channel.getTitle());

            // 0 means no drawable, which removes any icon left from a previous bind.
            final int startOverResId;
            if (channel.isStartOverEnabled()) startOverResId = R.drawable.ic_startover_24;
            else startOverResId = 0;

            holder.textViewProgramDescription.setText(channel.getDescription());
            holder.textViewProgramDescription.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    startOverResId, 0);
            holder.textViewProgramDescription.setEllipsize(TextUtils.TruncateAt.END);
            // Hides the times and progress, which only apply when a program is airing.
            UtilityCommon.invisibleView(holder.viewProgramInfo);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timestamp is updated even when the click is ignored. Clicks at 1000, 1300
                // and 1700 ms give deltas of 300 and 400 after the first, so the second and third
                // are both dropped. Steady tapping therefore keeps suppressing clicks.
                long currentTimeStamp = UtilityCommon.currentTimeMillis();
                long delta = Math.abs(lastChannelSelectionTimeStamp - currentTimeStamp);
                lastChannelSelectionTimeStamp = currentTimeStamp;
                if (delta > 500l)
                    iOnClickItem.onClickItem(R.layout.list_row_channel, channel, program);
            }
        });
    }

    /**
     * Splits the bar width by weight. With progress 30, the filled gap gets weight 30 and the
     * empty gap 70, and the pointer sits between them at its natural size. Zero widths let the
     * weights share the space left after the pointer, and both gaps are 2 pixels high.
     */
    private void setProgress(ViewHolder holder, int progress) {
        View viewStartGap = new View(context);
        viewStartGap.setLayoutParams(new LinearLayout.LayoutParams(0, 2, progress));
        viewStartGap.setBackgroundColor(UtilityCommon.getColorValue(R.color.list_progress_color));

        ImageView imageViewPlayerPointer = new ImageView(context);
        imageViewPlayerPointer.setBackgroundResource(R.drawable.player_pointer);

        View viewEndGap = new View(context);
        viewEndGap.setLayoutParams(new LinearLayout.LayoutParams(0, 2, 100 - progress));
        viewEndGap.setBackgroundColor(UtilityCommon.getColorValue(R.color.list_progress_background_color));

        holder.linearLayoutProgress.addView(viewStartGap);
        holder.linearLayoutProgress.addView(imageViewPlayerPointer);
        holder.linearLayoutProgress.addView(viewEndGap);
    }

    /**
     * When isTablet returns false the id is not stored, so no row is marked selected by this call.
     */
    public void setLastSelectedChannelId(String lastSelectedChannelId) {
        if (UtilityCommon.isTablet())
            this.lastSelectedChannelId = lastSelectedChannelId;
    }

}
