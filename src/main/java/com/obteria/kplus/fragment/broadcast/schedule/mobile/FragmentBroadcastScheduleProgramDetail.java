/*
 * Shows the detail of one broadcast program and lets the user either watch its channel live or
 * start the program over. The channel and program come as JSON in the host activity's intent
 * extras. If either is missing, it is fetched over REST, with replies arriving as bus events. The
 * chain is channels, then content, then populateDataOnUI. Both Watch Now and Start Over go through
 * playChannel, which hands off to ActivityMenu through session state. When the user is not logged
 * in, ActivityLogin runs first and onActivityResult resumes the chosen action. Request code 3
 * means watch now and 4 means start over.
 */
package com.obteria.kplus.fragment.broadcast.schedule.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obteria.kplus.R;
import com.obteria.kplus.activity.ActivityDetail;
import com.obteria.kplus.activity.ActivityLogin;
import com.obteria.kplus.activity.ActivityMenu;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.analytics.VODEvent;
import com.obteria.kplus.fragment.FragmentBase;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.api.get.channels.Channel;
import com.obteria.kplus.model.api.get.channels.GetChannels;
import com.obteria.kplus.model.api.get.channels.Images;
import com.obteria.kplus.model.api.get.content.GetContent;
import com.obteria.kplus.model.api.get.program.guide.Program;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.rest.RestClientController;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.PicassoManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentBroadcastScheduleProgramDetail extends
		FragmentBase {

	public static final String BUNDLE_KEY_PROGRAM_ID = "BUNDLE_KEY_PROGRAM_ID";

	public static final String BUNDLE_KEY_CHANNEL_ID = "BUNDLE_KEY_CHANNEL_ID";

	public static final String BUNDLE_KEY_CHANNEL_INFO = "BUNDLE_KEY_CHANNEL_INFO";
	public static final String BUNDLE_KEY_PROGRAM_INFO = "BUNDLE_KEY_PROGRAM_INFO";

	/**
	 * The timestamp makes the tag unique per instance, so bus replies requested by another screen
	 * are ignored by the tag checks in the subscribers.
	 */
	private String TAG = FragmentBroadcastScheduleProgramDetail.class.getName() + System.currentTimeMillis();

	private ImageView imageViewProgram;

	private TextView textViewWatchNow;
	
	private TextView epgStartOverMobile;

	private String channelId;

	private Channel channel;
	
	private String contentId;

	private Program program;

	public static FragmentBroadcastScheduleProgramDetail newInstance(Bundle bundle) {

		FragmentBroadcastScheduleProgramDetail fragmentEPG = new FragmentBroadcastScheduleProgramDetail();
		fragmentEPG.setArguments(bundle);
		return fragmentEPG;

	}

	@Override
	protected int getLayoutId() {
		return R.layout.mobile_fragment_broadcast_schedule_program_detail;
	}

	@Override
	protected void initializeViews(View view) {
		imageViewProgram = (ImageView) view
				.findViewById(R.id.fragment_broadcast_schedule_program_detail_image_view_program);
		textViewWatchNow = (TextView) view
				.findViewById(R.id.fragment_broadcast_schedule_program_detail_text_view_watch_now);
		epgStartOverMobile = (TextView) view.findViewById(R.id.program_detail_start_over_mobile);
	}

	@Override
	protected void setListeners() {
		textViewWatchNow.setOnClickListener(clickListener);
		epgStartOverMobile.setOnClickListener(clickListener);
	}

	private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Used as the login request code: 3 = watch now, 4 = start over
			int resultCode = -1;
			// Stays null for Watch Now, so playChannel clears any previously selected start-over
			// program.
			String programId = null;

			switch (view.getId()) {

			case R.id.fragment_broadcast_schedule_program_detail_text_view_watch_now:
				GoogleAnalyticsManager.trackWatchNow(program.getTitle());
				resultCode = 3;
				break;

			case R.id.program_detail_start_over_mobile:

				resultCode = 4;
				programId = program.getContentId();

				GoogleAnalyticsManager.trackProgramDetailStartoverSelection(program.getTitle());
				break;
			}

			// When logged out, the start-over flag is not stored yet; onActivityResult sets it
			// once login returns with the same request code.
			if (!SessionManager.getInstance().isUserLoggedIn()) {
				
				Intent intent = new Intent(getActivity(), ActivityLogin.class);
				intent.putExtra("from", "BROADCAST_SCHEDULE");
				
				startActivityForResult(intent, resultCode);

			} else {
				if (resultCode == 4) {
					SessionManager.getInstance().setCurrentProgramSelectedAsStartover(true);
				} else {
					SessionManager.getInstance().setCurrentProgramSelectedAsStartover(false);
				}
				
				playChannel(channel.getChannelId(), programId);
			}
		}
	};

	@Override
	protected void registerOtto() {
		OttoBusManager.getInstance().register(this);
	}

	@Override
	protected void unregisterOtto() {
		OttoBusManager.getInstance().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		GoogleAnalyticsManager.trackScreenProgramDetail();
	}

	@Override
	protected void performOnActivityCreatedTask() {
		// Data is read from the activity's intent, not from this fragment's arguments; arguments
		// are only used for from_source in playChannel.
		Bundle bundle = getActivity().getIntent().getExtras();

		channelId = bundle.getString(BUNDLE_KEY_CHANNEL_ID);
		contentId = bundle.getString(BUNDLE_KEY_PROGRAM_ID);

		if (bundle.containsKey(BUNDLE_KEY_CHANNEL_INFO)) {
			channel = new Gson().fromJson(
					bundle.getString(BUNDLE_KEY_CHANNEL_INFO), Channel.class);
		}
		if (bundle.containsKey(BUNDLE_KEY_PROGRAM_INFO)) {
			program = new Gson().fromJson(bundle.getString(
					BUNDLE_KEY_PROGRAM_INFO), Program.class);
			// Removing the program JSON means later reads of the same intent no longer find it, so
			// the program is then fetched through getContentDetail.
			getActivity().getIntent().removeExtra(BUNDLE_KEY_PROGRAM_INFO);
		}
		// Chooses the first missing piece: no channel starts the full channel-then-content chain,
		// no program fetches content only, and with both present the UI is filled at once.
		if (channel == null) {
			getChannels();
		} else if (program == null) {
			getContentDetail();
		} else {
			populateDataOnUI();
		}

	}

	private void populateDataOnUI() {
		// Requires both program and channel to be set, and the host to be an ActivityDetail
		// because of the cast below.
		Images images = program.getImages();

		String channelImageUrl = channel.getChannelImageUrl();

		// Image choice: the program image if non-empty, else the channel image if non-empty, else
		// nothing is loaded; the header always gets the channel URL, even when it is null.
		if (images != null && images.getProgramImage() != null
				&& !images.getProgramImage().isEmpty()) {
			PicassoManager
					.getPicasso()
					.load(images.getProgramImage())
					.into(imageViewProgram);
		} else if (channelImageUrl != null && !channelImageUrl.isEmpty()) {
			PicassoManager
					.getPicasso()
					.load(channelImageUrl)
					.into(imageViewProgram);
		}
		((ActivityDetail) getActivity()).setHeaderImage(channelImageUrl);

		UtilityCommon.updateProgramInfoView(getView(), program);

		// Both actions stay hidden unless the program is OTT-enabled. Watch Now appears only when
		// the program time matches the current device time. Start Over appears only when the
		// program falls within the channel's start-over length in seconds.
		if (program.getAdditionalInfo().isOTTEnabled()) {

			if (program.isProgramTimeWithCurrentDeviceTime()) {
				UtilityCommon.showView(textViewWatchNow);
			}
			if (channel != null
					&& program.isProgramTimeWithinStartOverTimeSeconds(
							channel.getStartOverLengthSeconds(), true)) {
				UtilityCommon.showView(epgStartOverMobile);
			}

		}

	}

	private void getChannels() {
		showLoadingContainer();
		RestClientController.getChannels(TAG);
	}

	private void getContentDetail() {
		showLoadingContainer();
		RestClientController.getContent(TAG,contentId);
	}

	/**
	 * Called when {@link RestClientController#getChannels(String)} has fetched
	 * the data.
	 * 
	 * @param getChannels
	 *            The fetched data.
	 */
	@Subscribe
	public void onGetChannelsResponse(GetChannels getChannels) {
		// Events carrying another tag belong to other subscribers on the shared bus and are
		// ignored.
		if (TAG.equals(getChannels.getTag())) {
			hideLoadingContainer();

			if (getChannels.getStatus()) {
				ArrayList<Channel> arrayListChannels = getChannels
						.getArrayListChannels();

				// Channels are sorted before the search, so if two channels share the requested
				// id, the first one in sorted order is picked.
				if (arrayListChannels != null) Collections.sort(arrayListChannels);

				for (int index = 0; arrayListChannels != null && index < arrayListChannels.size(); index++) {
					if (arrayListChannels.get(index).getChannelId()
							.equals(channelId)) {
						channel = arrayListChannels.get(index);
						break;
					}
				}
				// Once the channel is found, content is always fetched next, even if a program was
				// already read from the intent.
				if (channel != null) {
					getContentDetail();
				} else {

					// Reached when the list is null, empty or has no matching id; it reports the
					// same error code as a failed call.
					ModelError modelError = new ModelError(
							"CHL", "102",
							R.string.general_error_msg);
					String errorMsgFormatted = modelError
							.getFormattedErrorMsg();

					showRetryForChannelList(errorMsgFormatted);

					modelError.setApiName(getChannels.getApiName());
					VODEvent.trackAppError(modelError);
				}

			} else {
				ModelError modelError = new ModelError(
						"CHL", "102",
						R.string.general_error_msg);
				String errorMsgFormatted = modelError.getFormattedErrorMsg();

				showRetryForChannelList(errorMsgFormatted);

				modelError.setApiName(getChannels.getApiName());
				VODEvent.trackAppError(modelError);
			}
		}
	}

	/**
	 * Shows a popup and a retry container; the retry restarts the whole chain from the channel
	 * list.
	 */
	private void showRetryForChannelList(String errorMsg) {
		activityBase.displayPopupWithMessageOk(errorMsg);

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View amView) {
				hideRetryContainer();
				getChannels();
			}
		};

		showRetryContainer(onClickListener);
	}

	/**
	 * Called when {@link RestClientController#getContent(String, String)} has
	 * fetched the data.
	 * 
	 * @param getContent
	 *            The fetched data.
	 */
	@Subscribe
	public void onGetContentResponse(GetContent getContent) {
		if (getContent.getTag().equals(TAG)) {
			hideLoadingContainer();

			if (getContent.getStatus()) {
				ArrayList<Program> arrayListProgram = getContent
						.getArrayListProgram();

				// Only the first program in the reply is used; an empty or null list is handled as
				// an error.
				if (arrayListProgram != null && arrayListProgram.size() > 0) {
					program = arrayListProgram.get(0);
					populateDataOnUI();
				} else {
					ModelError modelError = new ModelError(
							"CNT", "102",
							R.string.general_error_msg);

					String formatedStr = modelError.getFormattedErrorMsg();

					showMessageAndRetryButton(formatedStr);

					modelError.setApiName(getContent.getApiName());
					VODEvent.trackAppError(modelError);
				}

			} else {
				// On a failed call, the server-provided error is retyped as content and tracked
				// before its message is shown.
				ModelError modelError = getContent.getInAppError();
				modelError.setType("CNT");

				modelError.setApiName(getContent.getApiName());
				VODEvent.trackAppError(modelError);

				String errorMessage = getContent
						.getErrorMessageToDisplayWithCode();

				showMessageAndRetryButton(errorMessage);

			}
		}
	}

	/**
	 * Retry here re-requests only the content, because the channel is already known at this point.
	 */
	private void showMessageAndRetryButton(String errorMsg) {
		activityBase.displayPopupWithMessageOk(errorMsg);

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View amView) {
				hideRetryContainer();
				getContentDetail();
			}
		};

		showRetryContainer(onClickListener);
	}
	
	/**
	 * CLEAR_TOP with SINGLE_TOP brings an existing ActivityMenu in the task to the front instead
	 * of stacking a new one. The playback choice travels through SessionManager rather than the
	 * intent. The intent carries only the play flag and the from_source argument.
	 */
	public void playChannel(String channelId, String programId) {

		Intent intent = new Intent(getActivity(),
				ActivityMenu.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("BUNDLE_KEY_PLAY_CHANNEL", true);

		if(getArguments() != null) {
			String fromSourceKey = getArguments().getString("from_source");
			bundle.putString("from_source", fromSourceKey);
		}

		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		SessionManager.getInstance().setLastSelectedChannelId(channelId);
		SessionManager.getInstance().setSelectedStartOverProgramId(programId);

		startActivity(intent);

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// -1 is Activity.RESULT_OK, so a cancelled login does nothing. Request codes 3 and 4 match
		// those set in the click listener.
		if (resultCode == -1) {

			if (requestCode == 4) {
				SessionManager.getInstance().setCurrentProgramSelectedAsStartover(true);
				playChannel(channelId, contentId);
				// The detail activity is closed so that going back from playback does not return
				// to this detail.
				getActivity().finish();
			} else if (requestCode == 3) {
				SessionManager.getInstance().setCurrentProgramSelectedAsStartover(false);
				playChannel(channelId, null);
				getActivity().finish();
			}
		}
	}

}
