/*
 * Shows the details of one TV program on tablets and lets the user watch it live or from its
 * start. It takes either the full channel and program as JSON extras, or only their ids. With ids
 * only, it fetches the channel list, picks the channel with the matching id, then fetches the
 * content and uses its first program, with responses arriving on the Otto bus and matched by TAG.
 * Playback opens ActivityMenu after storing the channel and start-over program id in
 * SessionManager. A logged-out user is first sent to ActivityLogin for a result, and playback
 * continues from onActivityResult; failed fetches offer a popup and a retry that repeats the
 * failed request.
 */
package com.obteria.kplus.activity.tablet;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obteria.kplus.R;
import com.obteria.kplus.activity.ActivityBase;
import com.obteria.kplus.activity.ActivityLogin;
import com.obteria.kplus.activity.ActivityMenu;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.analytics.VODEvent;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.api.get.channels.Channel;
import com.obteria.kplus.model.api.get.channels.GetChannels;
import com.obteria.kplus.model.api.get.channels.Images;
import com.obteria.kplus.model.api.get.content.GetContent;
import com.obteria.kplus.model.api.get.program.guide.Program;
import com.obteria.kplus.otto.BSSNotificationEvent;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.rest.RestClientController;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.PicassoManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;

public class ActivityProgramDetail extends ActivityBase {

    /**
     * Built from the time the class is loaded and static, so every instance in the process shares
     * it; bus responses with a different tag are ignored.
     */
    private static final String TAG = System.currentTimeMillis() + "";

    /**
     * Holds a Channel as JSON; when present, BUNDLE_KEY_PROGRAM must hold the Program as JSON too,
     * because both are parsed together.
     */
    public static final String BUNDLE_KEY_CHANNEL = "BUNDLE_KEY_CHANNEL";
    public static final String BUNDLE_KEY_PROGRAM = "BUNDLE_KEY_PROGRAM";
    /**
     * Id-only mode: channel id and content id are passed as plain strings and the objects are
     * fetched.
     */
    public static final String BUNDLE_KEY_CHANNEL_ID = "BUNDLE_KEY_CHANNEL_ID";
    public static final String BUNDLE_KEY_PROGRAM_ID = "BUNDLE_KEY_PROGRAM_ID";

    private ImageView imageViewClose;
    private ImageView imageViewProgram;
    private TextView textViewWatchNow;
    private TextView programDetailStartOver;
    /**
     * In id-only mode these stay null until the API responses fill them, and the click and result
     * handlers read program.
     */
    private Channel channel;
    private Program program;
    private String channelId;
    private String contentId;

    @Override
    protected int getLayoutId() {
        return R.layout.tablet_activity_program_detail;
    }

    @Override
    protected int[] getIntegerArrayResourceIdsToggleLanguage() {
        return new int[]{};
    }

    @Override
    protected void initializeViews() {
        imageViewClose = (ImageView) findViewById(R.id.activity_program_detail_image_view_close);
        imageViewProgram = (ImageView) findViewById(R.id.activity_program_detail_image_view_program);
        textViewWatchNow = (TextView) findViewById(R.id.activity_program_detail_text_view_watch_now);
        programDetailStartOver = (TextView) findViewById(R.id.program_detail_start_over);
        initializePopup();
    }

    @Override
    protected void performOnCreateTask() {
        // JSON mode has everything needed, so the info is shown at once with no network request.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(BUNDLE_KEY_CHANNEL)) {
            channel = new Gson().fromJson(getIntent().getExtras().getString(BUNDLE_KEY_CHANNEL), Channel.class);
            program = new Gson().fromJson(getIntent().getExtras().getString(BUNDLE_KEY_PROGRAM), Program.class);
            channelId = channel.getChannelId();
            contentId = program.getContentId();
            populateProgramInfo(channel, program);
        } else if (getIntent().getExtras().containsKey(BUNDLE_KEY_CHANNEL_ID)) {
            channelId = getIntent().getExtras().getString(BUNDLE_KEY_CHANNEL_ID);
            contentId = getIntent().getExtras().getString(BUNDLE_KEY_PROGRAM_ID);
            // In id-only mode, channel has not been assigned by this method, so the chain starts
            // with the channel list. onGetChannelsResponse then requests content, and
            // onGetContentResponse shows the info.
            if (channel == null) {
                // Download Channels
                getChannels();
            } else if (program == null) {
                // Have to get content detail
                getContentDetail(contentId);
            } else {
                // Already Have channel and program
                populateProgramInfo(channel, program);
            }
        }
    }

    /**
     * Prefers the program image and falls back to the channel image, which works only when channel
     * is not null; if neither URL is present, nothing is loaded.
     */
    private void populateProgramInfo(Channel channel, final Program program) {
        Images images = program.getImages();
        if (images != null && images.getProgramImage() != null && !images.getProgramImage().isEmpty()) {
            PicassoManager.getPicasso()
                    .load(images.getProgramImage())
                    .into(imageViewProgram);
        } else if (channel != null && channel.getChannelImageUrl() != null && !channel.getChannelImageUrl().isEmpty()) {
            PicassoManager.getPicasso()
                    .load(channel.getChannelImageUrl())
                    .into(imageViewProgram);
        }

        //Enrich program data
        UtilityCommon.updateProgramInfoView(findViewById(android.R.id.content), program);

        // A scrolling movement method lets a long synopsis scroll inside its fixed-height view.
        TextView textViewProgramSynopsis = (TextView) findViewById(R.id.program_synopsys);
        textViewProgramSynopsis.setMovementMethod(new ScrollingMovementMethod());

        // Both buttons need OTT enabled. Start over also needs a channel, because the window
        // length comes from the channel's start-over seconds. The buttons are only ever shown
        // here, never hidden.
        if (program.getAdditionalInfo().isOTTEnabled()) {
            if (program.isProgramTimeWithCurrentDeviceTime()) {
                UtilityCommon.showView(textViewWatchNow);
            }
            if (channel != null && program.isProgramTimeWithinStartOverTimeSeconds(channel.getStartOverLengthSeconds(), true)) {
                UtilityCommon.showView(programDetailStartOver);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsManager.trackScreenProgramDetail();
    }

    @Override
    protected void registerOtto() {
        // The @Subscribe methods receive bus events only between this register call and
        // unregisterOtto.
        OttoBusManager.getInstance().register(this);
    }

    @Override
    protected void unregisterOtto() {
        OttoBusManager.getInstance().unregister(this);
    }

    @Subscribe
    public void onBSSNotificationEvent(BSSNotificationEvent bssNotificationEvent) {
        showBSSNotification();
    }

    @Override
    protected void setListeners() {
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        textViewWatchNow.setOnClickListener(clickListener);
        programDetailStartOver.setOnClickListener(clickListener);
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stays -1 if the view id matches neither case; code 3 means live and 4 means start
            // over.
            int requestCode = -1;
            // Stays null for watch now, so playChannel stores a null start-over program id in that
            // case.
            String programId = null;

            // Request code 3 plays live, 4 plays from start over
            switch (v.getId()) {
                case R.id.activity_program_detail_text_view_watch_now:
                    GoogleAnalyticsManager.trackWatchNow(program.getTitle());
                    requestCode = 3;
                    break;

                case R.id.program_detail_start_over:
                    requestCode = 4;
                    programId = program.getContentId();
                    GoogleAnalyticsManager.trackProgramDetailStartoverSelection(program.getTitle());
                    break;
            }

            // A logged-out user goes to login with the request code, and onActivityResult resumes
            // playback with that same code.
            if (!SessionManager.getInstance().isUserLoggedIn()) {
                Intent intent = new Intent(ActivityProgramDetail.this, ActivityLogin.class);
                intent.putExtra("from", getIntent().getStringExtra("from_source"));
                startActivityForResult(intent, requestCode);
            } else {
                // The start-over flag is stored in the session before ActivityMenu is opened.
                if (requestCode == 4) {
                    SessionManager.getInstance().setCurrentProgramSelectedAsStartover(true);
                } else {
                    SessionManager.getInstance().setCurrentProgramSelectedAsStartover(false);
                }
                playChannel(channelId, programId);
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        View view = findViewById(R.id.activity_program_detail_view_horizontal_container);
        // Weight and height are read again from resources, so any configuration-specific values
        // apply after rotation.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, UtilityCommon.getIntegerValue(R.integer.activity_program_detail_horizontal_weight));
        view.setLayoutParams(layoutParams);

        // Adjust height of inner scroll view
        View viewInnerScroll = findViewById(R.id.activity_program_detail_inner_scroll_view);
        LinearLayout.LayoutParams layoutParamsScroollView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.activity_program_detail_inner_container_height));
        viewInnerScroll.setLayoutParams(layoutParamsScroollView);
    }

    /**
     * The channel and program ids are handed over through SessionManager; the extras carry only
     * the play flag and the source.
     */
    public void playChannel(String channelId, String eventId) {
        Intent intent = new Intent(this, ActivityMenu.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("BUNDLE_KEY_PLAY_CHANNEL", true);
        bundle.putString("from_source", getIntent().getStringExtra("from_source"));
        intent.putExtras(bundle);
        // With CLEAR_TOP and SINGLE_TOP, activities above an existing ActivityMenu are closed, and
        // that instance receives the intent instead of a new one being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        SessionManager.getInstance().setLastSelectedChannelId(channelId);
        SessionManager.getInstance().setSelectedStartOverProgramId(eventId);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        openLiveTvAndThePlayer(resultCode, requestCode);
    }

    /**
     * Acts only on RESULT_OK with codes 3 or 4; any other code, including -1, is ignored. Both
     * codes pass program.getContentId() as the start-over id, and this screen then closes.
     */
    private void openLiveTvAndThePlayer(int resultCode, int requestCode) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3:
                case 4:
                    if (requestCode == 4) {
                        SessionManager.getInstance().setCurrentProgramSelectedAsStartover(true);
                    } else {
                        SessionManager.getInstance().setCurrentProgramSelectedAsStartover(false);
                    }
                    playChannel(channelId, program.getContentId());
                    finish();
                    break;
            }
        }
    }

    /**
     * A rating of -1 from extractIntFromString is excluded. Otherwise any value at or above the
     * threshold counts as adult: with threshold 18, a rating of 18 gives true and 16 gives false.
     */
    private boolean isAdultRated() {
        boolean isAdultRated = false;
        int pgThreshold = UtilityCommon.getPGThreshold();
        String parentalRating = program.getAdditionalInfo().getParentalRating();
        int programRating = UtilityCommon.extractIntFromString(parentalRating);
        if (programRating != -1 && programRating >= pgThreshold) {
            isAdultRated = true;
        }
        return isAdultRated;
    }

    // -------------------------------
    // get channel API
    // -------------------------------
    private void getChannels() {
        // The loading container stays up until onGetChannelsResponse hides it for a response
        // carrying this TAG.
        showLoadingContainerInActivity();
        RestClientController.getChannels(TAG);
    }

    // -------------------------------
    // get Content API
    // -------------------------------
    private void getContentDetail(String programId) {
        showLoadingContainerInActivity();
        RestClientController.getContent(TAG, programId);
    }


    // -------------------------------
    // get channel API response
    // -------------------------------
    @Subscribe
    public void onGetChannelsResponse(GetChannels getChannels) {
        // Responses for other tags are skipped, so requests from other screens leave this one
        // untouched.
        if (TAG.equals(getChannels.getTag())) {
            hideLoadingContainerInActivity();
            if (getChannels.getStatus()) {
                ArrayList<Channel> arrayListChannels = getChannels.getArrayListChannels();
                // Sorting uses Channel's natural order before the scan, so with duplicate ids the
                // first match in sorted order is taken.
                if (arrayListChannels != null) Collections.sort(arrayListChannels);
                for (int i = 0; arrayListChannels != null && i < arrayListChannels.size(); i++) {
                    if (arrayListChannels.get(i).getChannelId().equals(channelId)) {
                        this.channel = arrayListChannels.get(i);
                        break;
                    }
                }
                // Finding the channel continues the id-only chain with the content request for
                // contentId.
                if (channel != null) {
                    getContentDetail(contentId);
                } else {
                    // An id missing from the list gets the same CHL 102 error as a failed request,
                    // with a retry that reloads the channel list.
                    ModelError error = new ModelError("CHL", "102", R.string.general_error_msg);
                    String formattedErrorMsg = error.getFormattedErrorMsg();
                    error.setApiName(getChannels.getApiName());
                    showRetryForChannelList(formattedErrorMsg);
                    VODEvent.trackAppError(error);
                }
            } else {
                // A failed status shows the same CHL 102 error popup and retry as a missing
                // channel.
                ModelError error = new ModelError("CHL", "102", R.string.general_error_msg);
                String formattedErrorMsg = error.getFormattedErrorMsg();
                error.setApiName(getChannels.getApiName());
                showRetryForChannelList(formattedErrorMsg);
                VODEvent.trackAppError(error);
            }
        }
    }


    // -------------------------------
    // get content API response
    // -------------------------------
    @Subscribe
    public void onGetContentResponse(GetContent getContentResponse) {
        // Only responses carrying this screen's TAG are handled.
        if (getContentResponse.getTag().equals(TAG)) {
            hideLoadingContainerInActivity();
            if (getContentResponse.getStatus()) {
                ArrayList<Program> arrayListProgram = getContentResponse.getArrayListProgram();
                if (arrayListProgram != null && arrayListProgram.size() > 0) {
                    // Only the first program in the list is used; an empty or null list is
                    // reported as a CNT 102 error.
                    program = arrayListProgram.get(0);

                    // Populate Program info
                    populateProgramInfo(channel, program);
                } else {
                    ModelError modelError = new ModelError("CNT", "102", R.string.general_error_msg);
                    modelError.setApiName(getContentResponse.getApiName());
                    String errorMsg = modelError.getFormattedErrorMsg();
                    showMessageAndRetryButton(errorMsg);
                    VODEvent.trackAppError(modelError);
                }
            } else {
                // A failed request reuses the error carried by the response and retypes it as CNT
                // before formatting the message.
                ModelError modelError = getContentResponse.getInAppError();
                String errorMsg = modelError.setType("CNT").getFormattedErrorMsg();
                showMessageAndRetryButton(errorMsg);
                modelError.setApiName(getContentResponse.getApiName());
                VODEvent.trackAppError(modelError);
            }
        }
    }

    /**
     * Retry hides the container and requests the channel list again; a found channel then
     * continues the chain to the content request.
     */
    private void showRetryForChannelList(String errorMsg) {
        displayPopupWithMessageOk(errorMsg);
        showRetryContainerInActivity(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRetryContainerInActivity();
                getChannels();
            }
        });
    }

    /**
     * Retry repeats the content request for the same contentId; channel is kept as it is.
     */
    private void showMessageAndRetryButton(String errorMsg) {
        displayPopupWithMessageOk(errorMsg);
        showRetryContainerInActivity(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRetryContainerInActivity();
                getContentDetail(contentId);
            }
        });
    }
}
