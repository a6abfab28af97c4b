/*
 * Shows one row per channel in a broadcast schedule: the channel logo and at most the first two
 * programs of that channel. A click on a row goes to the IOnClickItem callback with this row
 * layout's id and the channel, so the receiver can tell these clicks apart by that id. The context
 * is taken from the parent when a holder is created and is kept in a field. showOrHideLockIcon
 * decides a rating icon's visibility from the program's parental rating and OTT flag.
 */
package com.obteria.kplus.adapter.mobile;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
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

import java.util.ArrayList;
import java.util.List;

public class AdapterBroadcastSchedule extends RecyclerView.Adapter<AdapterBroadcastSchedule.ViewHolder> {

	private List<Channel> listChannels;

	// Object of the activity which implements the callback
	private IOnClickItem iOnClickItem;

	private Context context;

	public static class ViewHolder extends RecyclerView.ViewHolder {

		public ImageView imageViewLogo;
		public LinearLayout linearLayoutProgramGuideOne;
		public LinearLayout linearLayoutProgramGuideTwo;

		public TextView textViewStartTimeOne;
		public TextView textViewTitleOne;
		public TextView textViewDescriptionOne;

		public TextView textViewStartTimeTwo;
		public TextView textViewTitleTwo;
		public TextView textViewDescriptionTwo;
		public ImageView imageViewRatingIcon;

		public ViewHolder(View v) {

			super(v);

			imageViewLogo = (ImageView) v.findViewById(R.id.list_row_broadcast_schedule_channel_image_view_logo);

			linearLayoutProgramGuideOne = (LinearLayout) v.findViewById(R.id.list_row_broadcast_schedule_linear_layout_program_guide_one);
			linearLayoutProgramGuideTwo = (LinearLayout) v.findViewById(R.id.list_row_broadcast_schedule_linear_layout_program_guide_two);

			textViewStartTimeOne = (TextView) v.findViewById(R.id.list_row_broadcast_schedule_program_text_view_start_time_one);
			textViewTitleOne = (TextView) v.findViewById(R.id.list_row_broadcast_schedule_program_text_view_title_one);
			textViewDescriptionOne = (TextView) v.findViewById(R.id.list_row_broadcast_schedule_program_text_view_description_one);

			textViewStartTimeTwo = (TextView) v.findViewById(R.id.list_row_broadcast_schedule_program_text_view_start_time_two);
			textViewTitleTwo = (TextView) v.findViewById(R.id.list_row_broadcast_schedule_program_text_view_title_two);
			textViewDescriptionTwo = (TextView) v.findViewById(R.id.list_row_broadcast_schedule_program_text_view_description_two);

		}
	}

	/**
	 * The list is kept as passed. getItemCount reports 0 when it is null, so a null list shows an
	 * empty schedule.
	 */
	public AdapterBroadcastSchedule(IOnClickItem iOnClickItem, List<Channel> listChannels) {

		this.iOnClickItem = iOnClickItem;
		this.listChannels = listChannels;

	}

	@Override
	public int getItemCount() {

		return (listChannels != null?listChannels.size(): 0);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Taken from the parent on each holder creation and stored in the field.
		context = parent.getContext();
		View view = LayoutInflater.from(context).inflate(R.layout.mobile_list_row_broadcast_schedule, parent, false);

		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {

		final Channel channel = listChannels.get(position);

		// A new listener is set on each bind, so a recycled row reports the channel now bound to
		// it, not the one bound earlier.
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				iOnClickItem.onClickItem(R.layout.mobile_list_row_broadcast_schedule, channel);
			}
		});

		// Channel Logo

		if(channel.getArrayListImages() != null && !channel.getArrayListImages().isEmpty()) {

			// Only the first image of the channel is used as its logo, and the element is cast to
			// Images.
			PicassoManager.getPicasso().load(((Images) channel.getArrayListImages().get(0)).getUrl()).into(viewHolder.imageViewLogo);

		} else {

			// Cancelling any pending load and clearing the drawable keeps a recycled row from
			// showing an earlier channel's logo or receiving it late.
			PicassoManager.getPicasso().cancelRequest(viewHolder.imageViewLogo);
			viewHolder.imageViewLogo.setImageDrawable(null);
		}

		// Program details

		UtilityCommon.invisibleView(viewHolder.linearLayoutProgramGuideOne);
		// Both program blocks are hidden first, so a recycled row does not keep blocks from a
		// channel that had more programs. Each block is shown again only when programSize reaches
		// 1 or 2.
		UtilityCommon.invisibleView(viewHolder.linearLayoutProgramGuideTwo);

		ArrayList<Program> arrayListProgram = channel.getArrayListProgram();

		if(arrayListProgram != null) {

			int programSize = arrayListProgram.size();

			// Example: a channel with one program shows block one and leaves block two invisible.
			// Programs after index 1 are never shown here.
			if(programSize >= 1) {

				UtilityCommon.showView(viewHolder.linearLayoutProgramGuideOne);
				Program program = arrayListProgram.get(0);

				viewHolder.textViewStartTimeOne.setText(program.getProgramStartTime());
				viewHolder.textViewTitleOne.setText(program.getTitle());
				// The description line shows the subtitle held in the program's additional info.
				viewHolder.textViewDescriptionOne.setText(program.getAdditionalInfo().getSubTitle());
			}

			if(programSize >= 2) {

				UtilityCommon.showView(viewHolder.linearLayoutProgramGuideTwo);
				Program program = arrayListProgram.get(1);

				viewHolder.textViewStartTimeTwo.setText(program.getProgramStartTime());
				viewHolder.textViewTitleTwo.setText(program.getTitle());
				viewHolder.textViewDescriptionTwo.setText(program.getAdditionalInfo().getSubTitle());
			}
		}
	}

	private void showOrHideLockIcon(Program program, ViewHolder viewHolder) {

		// The icon shows only when a rating is present, OTT is enabled and the rating counts as
		// adult. Every other case hides it; for example, an adult rating with OTT disabled is
		// hidden.
		if(program.getAdditionalInfo().getParentalRating() != null && program.getAdditionalInfo().isOTTEnabled()) {

			if(UtilityCommon.isAdultRated(program.getAdditionalInfo().getParentalRating())){

				UtilityCommon.showView(viewHolder.imageViewRatingIcon);
			}else{

				UtilityCommon.hideView(viewHolder.imageViewRatingIcon);
			}
		}else{

			UtilityCommon.hideView(viewHolder.imageViewRatingIcon);
		}
	}
}
