/*
 * Displays one channel's programs as rows with title, subtitle, time range, image, a parental lock
 * and a live or start-over icon. A row click sends the channel and program to IOnClickItem. The
 * parent adapter supplies data through setListProgram. While the list is attached, a repeating
 * CountDownTimer calls notifyDataSetChanged every 10 seconds so the time-based icons are
 * recomputed. The timer starts when the adapter attaches to a RecyclerView or that view re-enters
 * the window, and it is cancelled when either detaches.
 */
package com.obteria.kplus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.interfaces.IOnClickItem;
import com.obteria.kplus.model.api.get.channels.Channel;
import com.obteria.kplus.model.api.get.channels.Images;
import com.obteria.kplus.model.api.get.program.guide.Program;
import com.obteria.kplus.utility.PicassoManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.squareup.picasso.Callback;

import java.util.List;

/**
 * {@link AdapterBroadcastSchedule}
 */
public class AdapterBroadcastScheduleProgram extends RecyclerView.Adapter<AdapterBroadcastScheduleProgram.ViewHolder> {
    private IOnClickItem iOnClickItem;

    /**
     * Shared by all rows. It is used for click payloads, the fallback image and the start-over
     * length, so it must be set through setListProgram before rows bind.
     */
    private Channel channel;

    private Context context;

    private List<Program> listProgram;

    private CountDownTimer countDownTimer;

    /**
     * Needed because detaching the list from the window cancels the timer; reattaching restarts
     * it.
     */
    private final View.OnAttachStateChangeListener attachStateChangeListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            refreshViewAfterEveryTick();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            if (countDownTimer != null) countDownTimer.cancel();
        }
    };

    public AdapterBroadcastScheduleProgram(IOnClickItem iOnClickItem) {
        this.iOnClickItem = iOnClickItem;
    }

    /**
     * Stores the channel together with its programs and rebinds every row through
     * notifyDataSetChanged.
     */
    public void setListProgram(Channel channel, List<Program> listProgram) {
        this.channel = channel;
        this.listProgram = listProgram;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return listProgram != null ? listProgram.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View itemsContainer;
        public ImageView imageViewLogo;
        public TextView textViewTitle;
        public TextView textViewDescription;
        public TextView textViewDateTime;
        public ImageView startOverImageView;
        public ImageView imageViewParentalLockIcon;

        public ViewHolder(View v) {
            super(v);
            imageViewLogo = (ImageView) v.findViewById(R.id
                    .list_row_broadcast_schedule_program_image_view_logo);
            startOverImageView = (ImageView) v.findViewById(R.id.start_over_image_view);
            textViewTitle = (TextView) v.findViewById(R.id
                    .list_row_broadcast_schedule_program_text_view_title);
            textViewDescription = (TextView) v.findViewById(R.id
                    .list_row_broadcast_schedule_program_text_view_description);
            textViewDateTime = (TextView) v.findViewById(R.id
                    .list_row_broadcast_schedule_program_text_view_date_time);
            itemsContainer = v.findViewById(R.id.list_row_broadcast_schedule_items_container);
            imageViewParentalLockIcon = (ImageView) v.findViewById(R.id
                    .list_row_broadcast_schedule_program_image_view_parental_lock_icon);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout
                .list_row_broadcast_schedule_program, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Program program = listProgram.get(position);
        // A new listener per bind captures this position's program. The channel is read from the
        // field when the click happens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout id tells the receiver which list the click came from. The array
                // always holds the channel then the program.
                iOnClickItem.onClickItem(R.layout.list_row_broadcast_schedule_program, new Object[]{channel,
                        program});
            }
        });

        // Programs that are not OTT-enabled get a distinct background. The else branch resets
        // recycled rows.
        if (program.getAdditionalInfo().isOTTEnabled())
            holder.itemsContainer.setBackgroundColor(Color.TRANSPARENT);
        else
            holder.itemsContainer.setBackgroundColor(UtilityCommon.getColorValue(R.color.ott_disabled_background));

        holder.textViewTitle.setText(program.getTitle());
        holder.textViewDescription.setText(program.getAdditionalInfo().getSubTitle());

        // The lock shows only for an adult-rated program that has a rating and is OTT-enabled.
        // Every other case hides it, so a recycled row never keeps a stale lock.
        if (program.getAdditionalInfo().getParentalRating() != null && program.getAdditionalInfo().isOTTEnabled()) {
            if (UtilityCommon.isAdultRated(program.getAdditionalInfo().getParentalRating())) {
                UtilityCommon.showView(holder.imageViewParentalLockIcon);
            } else {
                UtilityCommon.hideView(holder.imageViewParentalLockIcon);
            }
        } else {
            UtilityCommon.hideView(holder.imageViewParentalLockIcon);
        }
        holder.textViewDateTime.setText(program.getProgramStartTime() + " - " + program.getProgramEndTime());

        final ImageView programImageView = holder.imageViewLogo;
        Images images = program.getImages();

        // If the program image fails to load, onError sets the view GONE and loads the channel
        // image, if there is one, into it.
        if (images != null && images.getProgramImage() != null && !images.getProgramImage().isEmpty()) {
            PicassoManager.getPicasso().load(images.getProgramImage())
                    .into(programImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            programImageView.setVisibility(View.GONE);
                            if (channel.getChannelImageUrl() != null && !channel.getChannelImageUrl().isEmpty()) {
                                PicassoManager.getPicasso()
                                        .load(channel.getChannelImageUrl())
                                        .into(programImageView);
                            }
                        }
                    });
            // The load is asynchronous, so the view is shown right away and only onError hides it
            // later.
            UtilityCommon.showView(holder.imageViewLogo);
        } else {
            // Clears the drawable so a recycled row does not show the previous program's image.
            holder.imageViewLogo.setImageDrawable(null);
            UtilityCommon.hideView(holder.imageViewLogo);
        }

        // The order matters: a program airing now gets the green player icon and is never checked
        // against the start-over window. Only earlier programs within the channel's start-over
        // seconds get the start-over icon. Non-OTT programs never show either icon.
        if (program.getAdditionalInfo().isOTTEnabled()) {
            if (program.isProgramTimeWithCurrentDeviceTime()) {
                holder.startOverImageView.setVisibility(View.VISIBLE);
                holder.startOverImageView.setImageResource(R.drawable.ic_player_green_30);
            } else if (program.isProgramTimeWithinStartOverTimeSeconds(channel.getStartOverLengthSeconds(), false)) {
                holder.startOverImageView.setVisibility(View.VISIBLE);
                holder.startOverImageView.setImageResource(R.drawable.ic_startover_24);
            } else {
                holder.startOverImageView.setVisibility(View.GONE);
            }
        } else {
            holder.startOverImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registers the window listener and starts the timer at once.
        recyclerView.addOnAttachStateChangeListener(attachStateChangeListener);
        refreshViewAfterEveryTick();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnAttachStateChangeListener(attachStateChangeListener);
        // Stops the refreshes once the adapter leaves the RecyclerView.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * Periodically refreshes the program rows so that time-dependent views stay current
     */
    private void refreshViewAfterEveryTick() {
        // Cancels the previous timer so only one timer ever calls notifyDataSetChanged.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // Runs for one minute and refreshes every 10 s. onFinish restarts it, so rows are
        // refreshed about six times a minute until the adapter is detached or its list leaves the
        // window.
        countDownTimer = new CountDownTimer(1 * 60 * 1000, 10000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rebinds every row, which recomputes the live and start-over icons against the
                // current device time.
                notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                // start() reuses this timer with its original one-minute length, so the cycle
                // never ends on its own.
                start();
            }
        };

        countDownTimer.start();
    }

}
