/*
 * Lists a channel's programs, one row per Program. A program with a null content id is the
 * channel's live row, and the others are start-over entries. While attached to a RecyclerView the
 * adapter listens on the Otto bus. PlayerInfoEvent sets which program is playing, its progress and
 * whether live is playing, and onBindViewHolder reads that state to mark the selected row and draw
 * its progress bar. Row clicks go to IStartOverProgramItemClick with a 500 ms debounce, and on
 * tablets setSelectedStartOverProgramId lets the owner set the selection directly.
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
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.otto.PlayerInfoEvent;
import com.obteria.kplus.utility.PicassoManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Adapter for displaying start over program list
 */
public class AdapterStartOverProgram extends RecyclerView.Adapter<AdapterStartOverProgram.ViewHolder> {

    private List<Program> listProgram;
    /**
     * Content id of the selected start-over row. When it is null and isLivePlaying is true, the
     * live row (null content id) is selected instead.
     */
    private String selectedStartOverProgramId = null;
    /**
     * Time of the last click on a program other than the selected one. It starts at 0, so the
     * first click's delta is the whole current time and always passes the 500 ms check.
     */
    private long lastProgramSelectionTimeStamp = 0;
    /**
     * Set true only by an event for this channel that carries no program.
     */
    private boolean isLivePlaying = false;
    private IStartOverProgramItemClick startOverProgramItemClick;
    private Channel channel;
    private Program nowPlayingProgram;
    /**
     * Progress from the last event, drawn on the selected row in place of the program's own value.
     * setProgress uses it as a weight out of 100.
     */
    private int nowPlayingProgramSeek;
    /**
     * Taken from the parent in onCreateViewHolder, so setProgress needs at least one holder to
     * have been created first.
     */
    private Context context;


    /**
     * Keeps the caller's list reference. A null list gives zero items.
     */
    public AdapterStartOverProgram(IStartOverProgramItemClick startOverProgramItemClick, List<Program> listProgram, Channel channel) {
        this.startOverProgramItemClick = startOverProgramItemClick;
        this.channel = channel;
        this.listProgram = listProgram;
    }

    /**
     * Event Bus Subscriber implemented for detecting Start over selection of program
     */


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registration is paired with unregister on detach, so events reach the adapter only while
        // a RecyclerView shows it.
        OttoBusManager.getInstance().register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        OttoBusManager.getInstance().unregister(this);

    }

    /**
     * On mobile, or for an info request, only a redraw happens. Otherwise only events for this
     * adapter's channel change the selection: a program selects its row with the event's progress,
     * and a null program switches to live.
     */
    @Subscribe
    public void onPlayerInfoEvent(PlayerInfoEvent event) {
        if ( UtilityCommon.isMobile() || event.isInfoRequested() ) {
            notifyDataSetChanged();
        } else {
            Channel eventChannel = event.getChannel();
            if (eventChannel != null && eventChannel.getChannelId().equals(channel.getChannelId())) {
                Program program = event.getProgram();
                if (program != null) {
                    nowPlayingProgram = event.getProgram();
                    nowPlayingProgramSeek = event.getProgress();
                    selectedStartOverProgramId = nowPlayingProgram.getContentId();
                    isLivePlaying = false;

                } else {
                    nowPlayingProgram = null;
                    selectedStartOverProgramId = null;
                    nowPlayingProgramSeek = 0;
                    isLivePlaying = true;
                }
                notifyDataSetChanged();

            } else {
                // An event for another channel clears the live flag without a redraw, so rows show
                // it only when next rebound.
                isLivePlaying = false;
            }
        }
    }


    // Return the size of your itemsData (invoked by the layout manager)
    @Override
    public int getItemCount() {
        if (listProgram != null) {
            return listProgram.size();
        }
        return 0;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for setProgress, which builds views outside inflation.
        context = parent.getContext();
        // create a new view
        View view = LayoutInflater.from(context).inflate(R.layout.list_row_channel, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        // - get data from your itemsData at this position
        // - replace the contents of the view with that itemsData
        final Program program = listProgram.get(position);

        int progress = 0;

        // Rows are recycled, so text and the progress bar are cleared first. setProgress adds
        // three views per bind, which would pile up without removeAllViews. The live row never
        // redraws the bar, so it stays empty.
        viewHolder.textViewProgramTitle.setText("");
        viewHolder.textViewProgramDescription.setText("");
        viewHolder.textViewProgramStartTime.setText("");
        viewHolder.linearLayoutProgress.removeAllViews();
        viewHolder.textViewProgramEndTime.setText("");

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The live row passes a null program and skips both the same-selection check and
                // the debounce.
                if (program.getContentId() == null) {

                    startOverProgramItemClick.onStartOverProgramClick(channel, null);

                } else {

                    // Clicking the already selected program does nothing. The selection is read at
                    // click time, not bind time.
                    if (!(program.getContentId().equals(selectedStartOverProgramId))) {

                        long currentTimeStamp = UtilityCommon.currentTimeMillis();

                        // The timestamp moves on every click, even one that is dropped. For
                        // example, clicks at 10,000, 10,300 and 10,700 ms give deltas of 300 and
                        // 400, so the last two are both ignored.
                        long delta = Math.abs(lastProgramSelectionTimeStamp - currentTimeStamp);

                        lastProgramSelectionTimeStamp = currentTimeStamp;

                        // Ignore clicks that follow the previous selection too quickly
                        if (delta > 500) {
                            startOverProgramItemClick.onStartOverProgramClick(channel, program);
                        }
                    }

                }

            }
        });

        // The selected row draws the player's progress, and every other row draws its own value
        // from getProgressBarValueOfProgram.
        if ((selectedStartOverProgramId != null && selectedStartOverProgramId.equals(program.getContentId())) || (program.getContentId() == null && isLivePlaying)) {
            viewHolder.itemView.setSelected(true);
            progress = nowPlayingProgramSeek;
        } else {
            viewHolder.itemView.setSelected(false);
            progress = program.getProgressBarValueOfProgram();
        }


        // The live row shows channel text, no watch, start-over or lock icon, and no progress bar.
        // The progress value computed above goes unused.
        if (program.getContentId() == null) {
            viewHolder.textViewProgramTitle.setText(channel.getTitle());
            viewHolder.textViewProgramDescription.setText(channel.getDescription());
            viewHolder.itemView.setEnabled(true);
            UtilityCommon.hideView(viewHolder.imageViewLockIcon);

            UtilityCommon.invisibleView(viewHolder.watchImageView);
            UtilityCommon.invisibleView(viewHolder.startOverImageView);

            if (channel.getChannelImageUrl()!=null && !channel.getChannelImageUrl().isEmpty()) {
                PicassoManager.getPicasso()
                        .load(channel.getChannelImageUrl())
                        .into(viewHolder.imageViewLogo);
            }
        } else {
            //Show watch and start over image
            UtilityCommon.showView(viewHolder.watchImageView);
            UtilityCommon.showView(viewHolder.startOverImageView);
            //Load program image, falling back to the channel logo
            Images images = program.getImages();

            // The program image is preferred, and the channel logo is the fallback. If neither URL
            // is set, no image is loaded.
            if (images != null && images.getProgramImage() != null && !images.getProgramImage().isEmpty()) {
                PicassoManager.getPicasso()
                        .load(images.getProgramImage())
                        .into(viewHolder.imageViewLogo);
            } else if (channel.getChannelImageUrl() != null && !channel.getChannelImageUrl().isEmpty()) {
                PicassoManager.getPicasso()
                        .load(channel.getChannelImageUrl())
                        .into(viewHolder.imageViewLogo);
            }

            // This overrides the start-over icon shown above. Rows that are not OTT-enabled are
            // disabled and hide it. Program rows need getAdditionalInfo to be non-null here and
            // below.
            if (program.getAdditionalInfo().isOTTEnabled()) {

                UtilityCommon.showView(viewHolder.startOverImageView);
                viewHolder.itemView.setEnabled(true);

                if(UtilityCommon.isAdultRated(program.getAdditionalInfo().getParentalRating()) ){
                    UtilityCommon.showView(viewHolder.imageViewLockIcon);
                } else{
                    UtilityCommon.hideView(viewHolder.imageViewLockIcon);
                }
            } else {
                viewHolder.itemView.setEnabled(false);
                UtilityCommon.invisibleView(viewHolder.startOverImageView);
                UtilityCommon.hideView(viewHolder.imageViewLockIcon);
            }



            UtilityCommon.showView(viewHolder.viewProgramInfo);
            UtilityCommon.showView(viewHolder.textViewProgramDescription);


            //Set program name
            viewHolder.textViewProgramTitle.setText(program.getTitle());


            // Example: subtitle "S1 E2" and rating "16+" give "S1 E2 | 16+". Only one of them
            // gives that one alone. Neither gives null, which leaves the description empty.
            String subtitle = null;
            String subTitle = program.getAdditionalInfo().getSubTitle();
            String rating  = program.getAdditionalInfo().getParentalRating();

            if(!TextUtils.isEmpty(subTitle)  ){
                subtitle = subTitle;
            }
           if(subtitle != null  ){
               if(!TextUtils.isEmpty(rating)){
                   subtitle = subtitle.concat(" | " + rating);
               }

           }else if(!TextUtils.isEmpty(rating) ){
               subtitle = rating;
           }
           viewHolder.textViewProgramDescription.setText(subtitle);


            // Middle truncation keeps both the start of the subtitle and the trailing rating
            // visible.
            viewHolder.textViewProgramDescription.setEllipsize(TextUtils.TruncateAt.MIDDLE);

            viewHolder.textViewProgramStartTime.setText(program.getProgramStartTime());
            viewHolder.textViewProgramEndTime.setText(program.getProgramEndTime());
            setProgress(viewHolder, progress);
        }
    }

    /**
     * Draws a bar of three children in linearLayoutProgress: a played segment 2 px high with
     * weight progressValue, a pointer image, and a remaining segment with weight 100 -
     * progressValue. For 30, the segments split the width left after the pointer 30:70. At 100 or
     * more the pointer is left out and the played segment takes the background colour, so the
     * whole bar reads as background. The caller must clear the layout first.
     */
    public void setProgress(ViewHolder viewHolder, int progressValue) {



        View startGap = new View(context);
        LinearLayout.LayoutParams startParams = new LinearLayout.LayoutParams(0, 2, progressValue);

        startGap.setLayoutParams(startParams);
        startGap.setBackgroundColor(UtilityCommon.getColorValue(R.color.list_progress_color));

        ImageView imagePlayerPointer = new ImageView(context);
        imagePlayerPointer.setBackgroundResource(R.drawable.player_pointer);

        View endGap = new View(context);


        LinearLayout.LayoutParams endParams;
        endParams = new LinearLayout.LayoutParams(0, 2, 100 - progressValue);

        endGap.setLayoutParams(endParams);
        endGap.setBackgroundColor(UtilityCommon.getColorValue(R.color.list_progress_background_color));

        viewHolder.linearLayoutProgress.addView(startGap);

        if (progressValue < 100) {
            viewHolder.linearLayoutProgress.addView(imagePlayerPointer);
        } else if (progressValue >= 100) {
            startGap.setBackgroundColor(UtilityCommon.getColorValue(R.color.list_progress_background_color));
        }
        viewHolder.linearLayoutProgress.addView(endGap);


    }

    /**
     * Has an effect only on tablets and does not redraw. The caller must notify the adapter for
     * rows to change.
     */
    public void setSelectedStartOverProgramId(String selectedProgramId) {
        if (UtilityCommon.isTablet()) {
            this.selectedStartOverProgramId = selectedProgramId;
        }
    }


    /**
     * A null program means the live stream was chosen.
     */
    public interface IStartOverProgramItemClick {
        void onStartOverProgramClick(Channel channel, Program program);
    }

    // Provide a viewHolder reference for each data item
    // Complex data items may need more than one viewHolder
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageViewLogo;
        public ImageView watchImageView;
        public ImageView startOverImageView;
        public ImageView imageViewLockIcon;
        public View viewProgramInfo;
        public TextView textViewProgramTitle;
        public TextView textViewProgramDescription;
        public LinearLayout linearLayoutProgress;
        public TextView textViewProgramStartTime;
        public TextView textViewProgramEndTime;

        /**
         * Looks up every child view once per inflated row, so binding does no findViewById.
         */
        public ViewHolder(View v) {
            super(v);
            imageViewLogo = (ImageView) v.findViewById(R.id.list_row_channel_image_view_logo);
            startOverImageView = (ImageView) v.findViewById(R.id.start_over_image_view);
            watchImageView = (ImageView) v.findViewById(R.id.list_row_channel_ic_watch);
            imageViewLockIcon = (ImageView) v.findViewById(R.id.list_row_channel_text_view_program_lock_icon);
            viewProgramInfo = v.findViewById(R.id.list_row_channel_program_info_container);
            textViewProgramTitle = (TextView) v.findViewById(R.id.list_row_channel_text_view_program_title);
            textViewProgramDescription = (TextView) v.findViewById(R.id.list_row_channel_text_view_program_description);
            textViewProgramStartTime = (TextView) v.findViewById(R.id.list_row_channel_text_view_program_start_time);
            linearLayoutProgress = (LinearLayout) v.findViewById(R.id.list_row_channel_program_linear_layout_progress);
            textViewProgramEndTime = (TextView) v.findViewById(R.id.list_row_channel_text_view_program_end_time);
        }
    }
}
