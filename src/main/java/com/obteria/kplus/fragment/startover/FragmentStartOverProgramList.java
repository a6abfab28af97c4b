/*
 * Shows one channel's programs that are still inside its start-over window or on air now as a
 * single-column list, and lets the user pick one to play. The channel arrives as JSON in the
 * fragment arguments. When the activity is created, any program list the session holds for that
 * same channel is shown at once, and onResume asks the server for the program guide. The guide
 * response is matched by request tag, saved to the session along with the static channel id, and
 * handed to the adapter. A countdown timer re-filters the full list every ten seconds while the
 * view exists. Clicking a program checks authorization and OTT access on mobile, then posts a
 * PlayerInfoEvent and either opens the detail activity on mobile or loads the player in the live
 * TV fragment.
 */
package com.obteria.kplus.fragment.startover;

import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.obteria.kplus.R;
import com.obteria.kplus.activity.ActivityBase;
import com.obteria.kplus.activity.ActivityDetail;
import com.obteria.kplus.activity.ActivityMenu;
import com.obteria.kplus.adapter.AdapterStartOverProgram;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.analytics.MoengageAnalyticsManager;
import com.obteria.kplus.analytics.VODEvent;
import com.obteria.kplus.fragment.FragmentBase;
import com.obteria.kplus.fragment.live.tv.FragmentLiveTv;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.api.get.channels.Channel;
import com.obteria.kplus.model.api.get.program.guide.GetProgramGuide;
import com.obteria.kplus.model.api.get.program.guide.Program;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.otto.PlayerInfoEvent;
import com.obteria.kplus.rest.RestClientController;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.moe.pushlibrary.PayloadBuilder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class FragmentStartOverProgramList extends FragmentBase implements AdapterStartOverProgram.IStartOverProgramItemClick {
    /**
     * Argument key for the channel as a JSON string; performOnActivityCreatedTask parses it back
     * with Gson.
     */
    public static final String BUNDLE_KEY_CHANNEL = "BUNDLE_KEY_CHANNEL";

    private RecyclerView recyclerView;
    private AdapterStartOverProgram adapter;
    private Channel channel;
    /**
     * Tag of the latest guide request. A response carrying any other tag is ignored, so replies to
     * earlier requests or to other screens never change this list.
     */
    private String epgRequestTag = "";
    /**
     * The adapter keeps a reference to this same list object, so updateStartOverProgramsList
     * clears and refills it in place rather than replacing it.
     */
    private ArrayList<Program> listFilteredProgram = new ArrayList<>();
    /**
     * Full program list last delivered for the channel; listFilteredProgram is derived from it on
     * each refresh.
     */
    private ArrayList<Program> listAllProgram = new ArrayList<>();

    /**
     * True when the current request is a refresh with data already on screen. In that case no
     * loading overlay, error popup or retry view is shown, and the list is not scrolled.
     */
    private boolean isBackgroundRequest = false;

    // Channel id of the program list last stored in the session by this screen.
    private static String startOverProgramListChannelId;

    public FragmentStartOverProgramList() {

    }

    public static FragmentStartOverProgramList newInstance(Bundle bundle) {
        FragmentStartOverProgramList fragment = new FragmentStartOverProgramList();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * fromSource is kept under "from_source" and passed on to the detail activity or the player
     * when a program is clicked.
     */
    public static FragmentStartOverProgramList newInstance(Channel channel, String fromSource) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_CHANNEL, new Gson().toJson(channel));
        bundle.putString("from_source", fromSource);

        FragmentStartOverProgramList fragment = new FragmentStartOverProgramList();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mobile_fragment_start_over_program_list;
    }

    @Override
    protected void initializeViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.start_over_program_recycler_view);
        // A grid with a span count of 1 lays the items out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void registerOtto() {
        OttoBusManager.getInstance().register(this);
    }

    @Override
    protected void unregisterOtto() {
        OttoBusManager.getInstance().unregister(this);
    }

    @Override
    protected void performOnActivityCreatedTask() {
        refreshViewAfterEveryTick();

        // If the key is absent, Gson returns null for a null string, channel stays null, and both
        // the analytics event and the cached list are skipped.
        channel = new Gson().fromJson(FragmentStartOverProgramList.this.getArguments().getString(BUNDLE_KEY_CHANNEL), Channel.class);
        if (channel != null) {
            PayloadBuilder payloadBuilder = new PayloadBuilder();
            payloadBuilder.putAttrString("CHANNEL_NAME", channel.getTitle());
            payloadBuilder.putAttrString("CHANNEL_ID", channel.getChannelId());
            new MoengageAnalyticsManager().trackEvent("PROG_LIST_LIVETV", payloadBuilder);
        }

        // A list cached in the session for this channel is shown at once, before the server
        // answers the guide request made in onResume.
        ArrayList<Program> listProgram = SessionManager.getInstance().getStartOverProgramList();
        // The session cache is shared by every channel, so it is reused only when the static id
        // shows it was stored for this channel.
        if (listProgram != null && channel != null && startOverProgramListChannelId != null && startOverProgramListChannelId.equals(channel.getChannelId())) {
            setAdapterProgram(listProgram);
        }
    }

    private void setAdapterProgram(ArrayList<Program> arrayListProgram) {
        // The copy lets later filtering read its own list, while the channel receives the list
        // exactly as given.
        listAllProgram = new ArrayList<>(arrayListProgram);
        channel.setArrayListProgram(arrayListProgram);
        updateStartOverProgramsList();

        // The adapter is created once around listFilteredProgram; later calls only notify it,
        // because the list was already refilled in place.
        if (adapter == null) {
            // sets the adapter
            adapter = new AdapterStartOverProgram(this, listFilteredProgram, channel);
            recyclerView.setAdapter(adapter);
        } else {
            UtilityCommon.notifyDataSetChanged(recyclerView);

        }

        // On foreground loads the list jumps to its last row, which may be the placeholder added
        // when nothing is on air. Background refreshes leave the user's scroll position alone.
        if (!isBackgroundRequest) {
            if (listFilteredProgram != null && listFilteredProgram.size() > 0) {
                recyclerView.getLayoutManager().scrollToPosition(listFilteredProgram.size() - 1);
            }
        }
    }

    private void updateStartOverProgramsList() {
        // A program is kept if it falls within the channel's start-over length or if it is airing
        // at the current device time.
        listFilteredProgram.clear();
        for (int i = 0; i < listAllProgram.size(); i++) {
            Program program = listAllProgram.get(i);
            if (program.isProgramTimeWithinStartOverTimeSeconds(channel.getStartOverLengthSeconds(), true) || program.isProgramTimeWithCurrentDeviceTime()) {
                listFilteredProgram.add(program);
            }
        }
        //add "No Program" if no program running atm.
        Program currentOnAirProgram = UtilityCommon.getProgramWithinCurrentDeviceTime(listFilteredProgram);
        // If no kept program covers the current time, a blank Program is appended as the last row
        // to stand for "No Program".
        if (currentOnAirProgram == null) {
            Program currentOnAirProgramDummy = new Program();
            listFilteredProgram.add(currentOnAirProgramDummy);
        }
    }

    private void refreshViewAfterEveryTick() {
        // refreshes every 10 seconds, restarting every minute while the view exists
        new CountDownTimer(60000L, 10000L) {

            @Override
            public void onTick(long l) {
                // Re-filtering in place drops programs once they age out of the window and picks
                // up the one now on air. The event carries no channel or program.
                updateStartOverProgramsList();

                PlayerInfoEvent playerInfoEvent = new PlayerInfoEvent();
                OttoBusManager.getInstance().postNow(playerInfoEvent);
            }

            @Override
            public void onFinish() {
                // After the view is destroyed getView returns null, and the timer stops
                // restarting.
                if (getView() != null) {
                    start();
                }
            }
        }.start();
    }

    private void getProgramGuide(boolean isBackgroundRequest) {
        if (channel != null && channel.getChannelId() != null) {
            // Stored in a field so that onGetProgramGuideResponse and setAdapterProgram know how
            // this request was made.
            FragmentStartOverProgramList.this.isBackgroundRequest = isBackgroundRequest;

            if (!isBackgroundRequest) {
                showLoadingContainer();
            }

            // Both the start time and the number of minutes requested come from the channel's
            // start-over length, computed in UtilityCommon.
            long startDateTime = UtilityCommon.getStartDateTimeWithRespectToStartOverLength(channel.getStartOverLengthSeconds());
            int startWithinMinutes = UtilityCommon.getStartWithinMinutesForSingleChannel(channel.getStartOverLengthSeconds());
            // Class name plus the current millis makes a new tag for each request, so a response
            // to an older request fails the check in onGetProgramGuideResponse.
            epgRequestTag = FragmentStartOverProgramList.class.getName() + UtilityCommon.currentTimeMillis();
            RestClientController.getProgramGuide(epgRequestTag, startDateTime, startWithinMinutes, channel.getChannelId());
        }
    }

    @Subscribe()
    public void onGetProgramGuideResponse(final GetProgramGuide programGuideResponse) {
        // A non-matching tag skips everything, including hiding the loading container.
        if (epgRequestTag.equals(programGuideResponse.getTag())) {
            hideLoadingContainer();

            if (programGuideResponse.getStatus()) {
                SessionManager.getInstance().getArrayListChannels();
                List<com.obteria.kplus.model.api.get.program.guide.Channel> listChannel = programGuideResponse.getArrayListChannels();

                if (listChannel != null) {
                    for (com.obteria.kplus.model.api.get.program.guide.Channel channelProgramGuide : listChannel) {
                        // only match channels by id to update the same channel
                        if (channelProgramGuide.getChannelId().equals(channel.getChannelId())) {
                            ArrayList<Program> arrayListProgram = channelProgramGuide.getArrayListProgram();
                            // If the server list equals the list already cached for this channel,
                            // the method returns with no session write and no UI update, and the
                            // filtered list keeps whatever the timer last produced.
                            if (channel.getChannelId().equals(startOverProgramListChannelId) && SessionManager.getInstance().getStartOverProgramList() != null && SessionManager.getInstance().getStartOverProgramList().equals(arrayListProgram)) {
                                return;
                            }

                            // update the retrieved program list from the server
                            SessionManager.getInstance().setStartOverProgramList(arrayListProgram);
                            // Recording the id marks the session cache as belonging to this
                            // channel for the check in performOnActivityCreatedTask.
                            startOverProgramListChannelId = channel.getChannelId();

                            // update ui items
                            setAdapterProgram(arrayListProgram);
                            // The loop stops at the first matching channel.
                            break;
                        }
                    }
                }
            } else {
                // Failures of background refreshes stay silent. Foreground failures show a popup,
                // track the error, and offer a retry that repeats the request as a foreground
                // request.
                if (!isBackgroundRequest) {
                    programGuideResponse.getInAppError().setType("PGC");

                    ((ActivityBase) getActivity()).displayPopupWithMessageOk(programGuideResponse.getErrorMessageToDisplayWithCode());
                    ModelError error = programGuideResponse.getInAppError();
                    error.setApiName(programGuideResponse.getApiName());
                    VODEvent.trackAppError(error);

                    showRetryContainer(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideRetryContainer();

                            getProgramGuide(false);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request is a background refresh when programs are already held, for example on
        // return to this screen, so no overlay covers the list.
        getProgramGuide((listAllProgram != null) && (!listAllProgram.isEmpty()));
    }

    @Override
    public void onStartOverProgramClick(Channel channel, Program program) {
        startOverProgramClick(channel, program);
    }

    private void startOverProgramClick(Channel channel, Program program) {
        // Both passcode flags are reset before every selection, whatever the outcome of the checks
        // below.
        SessionManager.getInstance().setLiveTvPlayerIsPasscodeEntered(966L, false);
        SessionManager.getInstance().setLiveTvPlayerIsPasscodeLocked(955L, false);

        // On mobile an unauthorized channel is rejected with error CHL 201. A program that is not
        // OTT-enabled gets error APP 202 and is not tracked. A null program passes the OTT check.
        if (UtilityCommon.isMobile() && !channel.isAuthorized()) {
            ModelError error = new ModelError("CHL", "201", R.string.error_not_authorized_channel);

            ((ActivityBase) getActivity()).displayPopupWithMessageOk(error.getFormattedErrorMsg());
            VODEvent.trackAppError(error);

        } else if (UtilityCommon.isMobile() && program != null && !program.getAdditionalInfo().isOTTEnabled()) {
            ModelError error = new ModelError("APP", "202", R.string.error_not_ott_enable);
            ((ActivityBase) getActivity()).displayPopupWithMessageOk(error.getFormattedErrorMsg());
        } else {
            // update the selection in UI
            if (program != null) {
                // adapter already exists here, because clicks come from the adapter's items.
                adapter.setSelectedStartOverProgramId(program.getContentId());

                int progressBar = 0;
                // The progress value is computed only for a program airing at the current device
                // time; otherwise it stays 0.
                boolean isLive = program.isProgramTimeWithCurrentDeviceTime();
                if (isLive)
                    progressBar = program.getProgressBarValueOfProgram();

                UtilityCommon.sendParentalControlSelectableEvent(false);
                PlayerInfoEvent playerInfoEvent = new PlayerInfoEvent(channel, program, progressBar);
                OttoBusManager.getInstance().postNow(playerInfoEvent);
            }

            // launches the ActivityDetail on mobile else loads the player
            if (UtilityCommon.isMobile()) {
                // The "from_source" argument set in newInstance is forwarded to the detail
                // activity.
                Bundle bundle = ActivityDetail.getBundleForStartOverPlayer(channel, program);
                bundle.putString("from_source", getArguments().getString("from_source"));
                UtilityCommon.launchActivity(getActivity(), ActivityDetail.class, bundle);
            } else {
                SessionManager.getInstance().setVodIsPasscodeEntered(966L, false);
                SessionManager.getInstance().setLastSelectedChannelId(channel.getChannelId());
                ((FragmentLiveTv) ((ActivityMenu) getActivity()).getCurrentLoadedFragment()).loadPlayer(channel, program, getArguments().getString("from_source"));
                adapter.notifyDataSetChanged();
            }

            // A null program is tracked as the literal string "null".
            GoogleAnalyticsManager.trackStartoverListSelection(channel.getTitle(), program == null ? "null" : program.getTitle());
        }
    }
}
