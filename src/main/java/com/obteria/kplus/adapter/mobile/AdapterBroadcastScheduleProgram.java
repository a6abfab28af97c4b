/*
 * Lists the programs of one channel in a broadcast schedule, one row each with a start time,
 * title, subtitle, image, lock icon, start-over icon and progress bar. Binding sets each row's
 * state from the program and the channel. Programs without OTT get a marked background. A program
 * airing now gets a partial bar and a current-time label. A program not airing now but within the
 * channel's start-over length gets a full bar. setProgress and setProgressBarTime build these bars
 * from new views on every bind, using the context captured in onCreateViewHolder. Clicks go to
 * IOnClickItem with the row layout id and the program.
 */
package com.obteria.kplus.adapter.mobile;

import android.content.Context;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.interfaces.IOnClickItem;
import com.obteria.kplus.model.api.get.channels.Channel;
import com.obteria.kplus.model.api.get.channels.Images;
import com.obteria.kplus.model.api.get.program.guide.Program;
import com.obteria.kplus.utility.PicassoManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.view.ViewCustomText;

import java.util.Calendar;
import java.util.List;

public class AdapterBroadcastScheduleProgram extends RecyclerView.Adapter<AdapterBroadcastScheduleProgram.ViewHolder> {

    /**
     * Set in onCreateViewHolder and used by setProgress and setProgressBarTime to create views. It
     * stays null until a holder has been created.
     */
    private Context context;
    /**
     * The single channel all listed programs belong to. It supplies the start-over length, the
     * start-over flag and the fallback image.
     */
    private Channel channel;
    private List<Program> listProgram;

    // Object of the activity which implements the callback
    private IOnClickItem iOnClickItem;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageViewLogo;
        public TextView textViewStartTime;
        public TextView textViewTitle;
        public TextView textViewDescription;
        public ImageView imageViewParentalLockIcon;
        public LinearLayout linearLayoutProgress;
        public LinearLayout linearLayoutProgressTime;
        public ImageView imageViewStartOver;

        public ViewHolder(View view) {

            super(view);
            imageViewLogo = (ImageView) view.findViewById(R.id.list_row_broadcast_schedule_program_image_view_logo);
            imageViewStartOver = (ImageView) view.findViewById(R.id.start_over_broadcast_schedule);
            imageViewParentalLockIcon = (ImageView) view.findViewById(R.id.list_row_broadcast_schedule_program_image_view_parental_lock_icon);
            textViewStartTime = (TextView) view.findViewById(R.id.list_row_broadcast_schedule_program_text_view_start_time);
            textViewTitle = (TextView) view.findViewById(R.id.list_row_broadcast_schedule_program_text_view_title);
            textViewDescription = (TextView) view.findViewById(R.id.list_row_broadcast_schedule_program_text_view_description);
            linearLayoutProgress = (LinearLayout) view.findViewById(R.id.list_row_broadcast_schedule_program_linear_layout_progress);
            linearLayoutProgressTime = (LinearLayout) view.findViewById(R.id.list_row_broadcast_schedule_program_linear_layout_progress_time);
        }
    }

    public AdapterBroadcastScheduleProgram(IOnClickItem iOnClickItem, List<Program> listProgram, Channel channel) {

        this.iOnClickItem = iOnClickItem;
        this.listProgram = listProgram;
        this.channel = channel;
    }

    @Override
    public int getItemCount() {

        return (listProgram != null ? listProgram.size() : 0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.mobile_list_row_broadcast_schedule_program, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        final Program program = listProgram.get(position);
        
        // Set again on each bind so a recycled row reports the program now bound to it.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                iOnClickItem.onClickItem(R.layout.mobile_list_row_broadcast_schedule_program, program);
            }
        });

        boolean bIsProgramEnabled = program.getAdditionalInfo().isOTTEnabled();

        // Both branches set a background, so a recycled row never keeps the colour from the
        // program it showed before.
        if(bIsProgramEnabled){

            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }else{

            viewHolder.itemView.setBackgroundColor(UtilityCommon.getColorValue(R.color.ott_disabled_background));
        }


        // Clearing is needed because setProgress and setProgressBarTime add new child views on
        // each bind. Without it, bars and labels would pile up in recycled rows.
        viewHolder.linearLayoutProgress.removeAllViews();
        viewHolder.linearLayoutProgressTime.removeAllViews();
        UtilityCommon.hideView(viewHolder.linearLayoutProgress);
        UtilityCommon.hideView(viewHolder.linearLayoutProgressTime);
        UtilityCommon.hideView(viewHolder.imageViewStartOver);

        // Worked out once and used twice: by the progress branch and by the start-over icon check.
        boolean isProgramWithinStartOverLength = program.isProgramTimeWithinStartOverTimeSeconds(channel.getStartOverLengthSeconds(), false);
        // Airing now takes precedence. Such a program gets the partial bar and the time label even
        // when it is also within the start-over length.
        if (program.isProgramTimeWithCurrentDeviceTime()) {

            int progress = program.getProgressBarValueOfProgram();
            setProgress(viewHolder, progress);
            setProgressBarTime(viewHolder, progress);
            UtilityCommon.showView(viewHolder.linearLayoutProgress);
            UtilityCommon.showView(viewHolder.linearLayoutProgressTime);

        } else if (isProgramWithinStartOverLength) {

            // With 100, setProgress gives the past segment all the weight and adds no pointer, so
            // the bar appears complete.
            setProgress(viewHolder, 100);
            UtilityCommon.showView(viewHolder.linearLayoutProgress);
        }

        // The start-over icon needs three things together: OTT enabled for the program, start-over
        // enabled on the channel, and the program within the start-over length.
        if (bIsProgramEnabled && channel.isStartOverEnabled() && isProgramWithinStartOverLength) {
            UtilityCommon.showView(viewHolder.imageViewStartOver);
        } else {
            UtilityCommon.hideView(viewHolder.imageViewStartOver);
        }

        // A null rating is replaced by an empty string, so isAdultRated always receives a non-null
        // value.
        boolean bAdultRatedProgram = UtilityCommon.isAdultRated(program.getAdditionalInfo().getParentalRating() == null ? "" : program.getAdditionalInfo().getParentalRating());

        if (bAdultRatedProgram && bIsProgramEnabled) {

            UtilityCommon.showView(viewHolder.imageViewParentalLockIcon);
        } else {

            UtilityCommon.hideView(viewHolder.imageViewParentalLockIcon);
        }

        viewHolder.textViewStartTime.setText(program.getProgramStartTime());
        viewHolder.textViewTitle.setText(program.getTitle());
        viewHolder.textViewDescription.setText(program.getAdditionalInfo().getSubTitle());

        Images programImages = program.getImages();

        // The program's own image is preferred. The channel image is used when the program image
        // is null or empty.
        if(programImages != null && programImages.getProgramImage() != null && !programImages.getProgramImage().isEmpty()) {

            PicassoManager.getPicasso().load(programImages.getProgramImage()).into(viewHolder.imageViewLogo);
        } else {

            // If the channel has no image URL either, no load is started for this row.
            if(channel.getChannelImageUrl() != null && !channel.getChannelImageUrl().isEmpty()) {

                PicassoManager.getPicasso().load(channel.getChannelImageUrl()).into(viewHolder.imageViewLogo);
            }
        }
    }

    /**
     * progressCompleted is a percentage. Below 100, the past and future segments split the weight,
     * so 30 gives weights 30 and 70 with the pointer between them. At 100 or above, the past
     * segment takes all the width and the future segment has weight 0.
     */
    public void setProgress(ViewHolder viewHolder, int progressCompleted) {

        int progressPast;
        int progressFuture;

        // The two branches clamp the split. For example, 130 gives a past weight of 100 and a
        // future weight of 0, the same as 100.
        if (progressCompleted < 100) {
            progressPast = progressCompleted;
        } else {
            progressPast = 100;
        }

        if (progressCompleted < 100) {
            progressFuture = 100 - progressCompleted;
        } else {
            progressFuture = 0;
        }

        View progressbarPast = new View(context);
        // Width 0 with a weight lets the LinearLayout share its spare width by weight. The height
        // of 2 is in pixels, because LayoutParams take pixel sizes.
        LinearLayout.LayoutParams layoutParamsLastplayDone = new LinearLayout.LayoutParams(0, 2, progressPast);
        progressbarPast.setLayoutParams(layoutParamsLastplayDone);
        progressbarPast.setBackgroundColor(UtilityCommon.getColorValue(R.color.list_progress_color));

        // The pointer gets no layout params here, so it takes the layout's defaults and no weight.
        // It therefore sits between the two weighted segments at its own size.
        ImageView imageViewPlayerPointer = new ImageView(context);
        imageViewPlayerPointer.setBackgroundResource(R.drawable.player_pointer);

        View progressbarFuture = new View(context);

        LinearLayout.LayoutParams layoutParamsNotPlayed = new LinearLayout.LayoutParams(0, 2, progressFuture);
        progressbarFuture.setLayoutParams(layoutParamsNotPlayed);
        progressbarFuture.setBackgroundColor(UtilityCommon.getColorValue(R.color.list_progress_background_color));

        viewHolder.linearLayoutProgress.addView(progressbarPast);

        // The pointer is left out at 100 or more, so a finished bar shows no position marker.
        if(progressCompleted <100) {
            viewHolder.linearLayoutProgress.addView(imageViewPlayerPointer);
        }
        viewHolder.linearLayoutProgress.addView(progressbarFuture);

    }

    /**
     * Builds the time row under the bar. It adds a zero-size spacer carrying the progress value as
     * its weight, then a label with the device's current hour and minutes.
     */
    public void setProgressBarTime(ViewHolder viewHolder, int progress) {

        ViewCustomText textView = new ViewCustomText(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // The time is read from the device clock at bind time. It changes only when the row is
        // bound again.
        String currentTimeHHMM = UtilityCommon.getHourAndMinutes(Calendar.getInstance());

        textView.setText(currentTimeHHMM);

        View progressbar = new View(context);
        // A 0 by 0 size with weight progress, so the spacer draws nothing and only takes a share
        // of the spare width.
        LinearLayout.LayoutParams layoutParamsProgress = new LinearLayout.LayoutParams(0, 0, progress);
        progressbar.setLayoutParams(layoutParamsProgress);

        viewHolder.linearLayoutProgressTime.addView(progressbar);
        viewHolder.linearLayoutProgressTime.addView(textView);

    }
}
