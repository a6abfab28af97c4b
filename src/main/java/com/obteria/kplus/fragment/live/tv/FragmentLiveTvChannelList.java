/*
 * Shows the live channel list and drives the live player from it. On resume it requests the
 * channel list when none is cached, then the program guide. Each response is matched to the latest
 * request by a tag that carries a timestamp. The guide's programs are copied into the matching
 * channels, and a foreground guide response also plays a channel: the last selected one, or on
 * tablets the first in the list. Both lists are shared through SessionManager so a recreated
 * fragment can reuse them. Row clicks go to the parent FragmentLiveTv or, on phones, to
 * ActivityDetail.
 */
package com.obteria.kplus.fragment.live.tv;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.obteria.kplus.R;
import com.obteria.kplus.activity.ActivityDetail;
import com.obteria.kplus.activity.ActivityMenu;
import com.obteria.kplus.adapter.AdapterChannels;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.analytics.VODEvent;
import com.obteria.kplus.fragment.FragmentBase;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.api.get.channels.Channel;
import com.obteria.kplus.model.api.get.channels.GetChannels;
import com.obteria.kplus.model.api.get.program.guide.GetProgramGuide;
import com.obteria.kplus.model.api.get.program.guide.Program;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.rest.RestClientController;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentLiveTvChannelList extends FragmentBase implements AdapterChannels.IOnChannelItemClick {

    private RecyclerView recyclerViewChannels;
    /**
     * Replaced by a timestamped tag on every request; a response whose tag differs comes from an
     * older request and is ignored.
     */
    private String TAG_CHANNELS_API = "TAG_CHANNELS_API";
    private String TAG_EPG_API = "TAG_EPG_API";
    private ArrayList<Channel> arrayListChannels;
    /**
     * Guide entries use a different Channel type from arrayListChannels; their programs are copied
     * into the list channels that have the same channel id.
     */
    private List<com.obteria.kplus.model.api.get.program.guide.Channel> listChannelProgramGuide;
    private AdapterChannels adapterChannels;
    /**
     * False while a foreground guide request is pending. It decides whether a guide response may
     * auto-play, and whether a failure shows an error and a retry.
     */
    private boolean isForeGroundRequestCompleted = false;


    public static FragmentLiveTvChannelList newInstance(String from_source) {

        FragmentLiveTvChannelList fragment = new FragmentLiveTvChannelList();
        Bundle bundle = new Bundle();
        bundle.putString("from_source", from_source);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live_tv_channel_list;
    }

    @Override
    protected void initializeViews(View view) {
        recyclerViewChannels = (RecyclerView) view.findViewById(R.id.fragment_live_tv_channel_list_recycler_view);
        recyclerViewChannels.setLayoutManager(new GridLayoutManager(getActivity(), 1));
    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsManager.trackScreenLiveTv();

        // When performOnActivityCreatedTask took the channels from the session cache, only the
        // guide is fetched here; otherwise the channel request starts the chain.
        if (arrayListChannels == null || arrayListChannels.isEmpty()) {
            getChannels();
        } else {
            // Refresh the program guide in the background when one is already cached
            boolean isProgramGuidePresent = listChannelProgramGuide != null && !listChannelProgramGuide.isEmpty();
            // True marks the request as background: no loading view, no error popup and no
            // auto-play. With no cached guide it runs as a foreground request.
            getProgramGuide(isProgramGuidePresent);
        }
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

        // set adapterChannels if channels are present in session
        arrayListChannels = SessionManager.getInstance().getArrayListChannels();
        listChannelProgramGuide = SessionManager.getInstance().getListChannelProgramGuide();
        boolean isChannelListLoaded = arrayListChannels != null && !arrayListChannels.isEmpty();
        boolean isProgramGuideLoaded = listChannelProgramGuide != null && !listChannelProgramGuide.isEmpty();

        // The right drawer opens by itself on a portrait tablet only when both the channels and
        // the guide came from the session and the activity is not in immersive mode.
        if (UtilityCommon.isTabletPortrait() && isChannelListLoaded && isProgramGuideLoaded && !((ActivityMenu) getActivity()).isInImmersiveMode()) {
            ((ActivityMenu) getActivity()).openNavigationDrawerRight();
        }

        // Without cached channels the adapter is set later, by onGetChannelsResponse.
        if (isChannelListLoaded) {
            setAdapter();
        }
    }

    private void refreshViewAfterEveryTick() {

        // A 60 s timer ticking every 10 s redraws the rows. onFinish restarts it while the view
        // exists, so the redraw repeats until the view is gone. Each call to this method starts a
        // separate timer.
        CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 10 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                UtilityCommon.notifyDataSetChanged(recyclerViewChannels);
            }

            @Override
            public void onFinish() {
                if (getView() != null) {
                    this.start();
                }
            }
        };
        countDownTimer.start();
    }

    private void getChannels() {
        showLoadingContainer();
        // The timestamp makes each tag unique, so after a retry only the newest response is
        // handled.
        TAG_CHANNELS_API = "TAG_CHANNELS_API" + UtilityCommon.currentTimeMillis();
        RestClientController.getChannels(TAG_CHANNELS_API);
    }


    @Subscribe
    public void onGetChannelsResponse(GetChannels getChannels) {

        // Otto delivers each GetChannels event to every registered subscriber, so this check drops
        // responses to requests this instance did not make last.
        if (getChannels.getTag().equals(TAG_CHANNELS_API)) {
            hideLoadingContainer();
            if (getChannels.getStatus()) {
                arrayListChannels = getChannels.getArrayListChannels();

                // Sorted in place by Channel's natural order before caching, so the session and
                // the adapter share the same sorted list.
                if (arrayListChannels != null) Collections.sort(arrayListChannels);
                // A null list is cached too, which clears the session copy. An empty list hides
                // the loading view and starts no guide request.
                SessionManager.getInstance().setArrayListChannels(arrayListChannels);
                if (arrayListChannels != null) {
                    if (!arrayListChannels.isEmpty()) {
                        setAdapter();
                        getProgramGuide(false);
                    }
                }
            } else {
                // The error type is set on the response's error object before the popup message is
                // built, and the same object is then tracked with the API name.
                getChannels.getInAppError().setType("CHL");
                activityBase.displayPopupWithMessageOk(getChannels.getErrorMessageToDisplayWithCode());
                ModelError inAppError = getChannels.getInAppError();
                inAppError.setApiName(getChannels.getApiName());
                VODEvent.trackAppError(inAppError);
                // Retry repeats only the channel request; a success then continues into the guide
                // request as usual.
                showRetryContainer(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideRetryContainer();
                        getChannels();
                    }
                });
            }
        }
    }

    private void getProgramGuide(boolean isProgramGuideLoadedFromCache) {


        // The flag is set even when the request below is never sent.
        isForeGroundRequestCompleted = isProgramGuideLoadedFromCache;

        //API Call for PROGRAM GUIDE
        String comma_separated_channel_ids = UtilityCommon.getCommaSeparatedChannelIds(arrayListChannels);
        // When the helper returns null, no request is sent and no response arrives, so a
        // foreground request stays pending.
        if (comma_separated_channel_ids != null) {
            if (!isForeGroundRequestCompleted) showLoadingContainer();
            String maxStartOverLength = SessionManager.getInstance().getAppConfigDirect().getMain().getMaxStartOverLength();
            // A null or empty config value falls back to 1440; a non-numeric value makes
            // Integer.valueOf throw NumberFormatException.
            if (TextUtils.isEmpty(maxStartOverLength))
                maxStartOverLength = "1440";

            long startDateTime = UtilityCommon.getRoundOffValueForStartDateTime(UtilityCommon
                    .getStartOverOrLiveDateTimeMillisForAllChannelsEpg(Integer.valueOf(maxStartOverLength)));
            int startWithinMinutes = UtilityCommon.getStartWithinMinutesForAllChannelsEpg(Integer
                    .valueOf(maxStartOverLength));
            TAG_EPG_API = "TAG_EPG_API" + UtilityCommon.currentTimeMillis();
            RestClientController.getProgramGuide(TAG_EPG_API, startDateTime, startWithinMinutes,
                    comma_separated_channel_ids);
        }
    }


    @Subscribe
    public void onGetProgramGuideResponse(GetProgramGuide getProgramGuide) {

        if (getProgramGuide.getTag().equals(TAG_EPG_API)) {

            // The runnable hides the loading view later; only the auto-play path posts it, with a
            // device-dependent delay.
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    hideLoadingContainer();
                }
            };


            if (getProgramGuide.getStatus()) {
                Channel lastSelectedChannel = null;

                String channelIdToPlay = SessionManager.getInstance().getLastSelectedChannelId();
                // The session copy is replaced even on a background refresh, and also when the
                // guide list is null.
                listChannelProgramGuide = getProgramGuide.getArrayListChannels();
                SessionManager.getInstance().setListChannelProgramGuide(listChannelProgramGuide);
                if (listChannelProgramGuide != null) {

                    // Every guide entry is compared with every list channel, so a channel without
                    // a guide entry keeps its earlier programs. The last selected channel is found
                    // inside this loop, so it stays null when the guide is null or empty.
                    for (com.obteria.kplus.model.api.get.program.guide.Channel channel : listChannelProgramGuide) {
                        for (Channel localChannel : arrayListChannels) {
                            if (channel.getChannelId().equals(localChannel.getChannelId())) {
                                localChannel.setArrayListProgram(channel.getArrayListProgram());
                            }
                            if (localChannel.getChannelId().equals(channelIdToPlay)) {
                                lastSelectedChannel = localChannel;
                            }
                        }
                    }
                }
                // Redrawn on both foreground and background responses so that the merged programs
                // appear in the rows.
                UtilityCommon.notifyDataSetChanged(recyclerViewChannels);

                // Auto-play happens once per foreground request; background refreshes stop after
                // merging.
                if (!isForeGroundRequestCompleted) {
                    isForeGroundRequestCompleted = true;

                    ArrayList<Program> arrayListProgram;

                    // The start-over program id is read and cleared at once, so it picks a program
                    // for one response only.
                    String lastSelectedStartOverProgramId = SessionManager.getInstance().getSelectedStartOverProgramId();
                    SessionManager.getInstance().setSelectedStartOverProgramId(null);


                    if (lastSelectedChannel != null) {

                        Program programToPlay = null;

                        arrayListProgram = lastSelectedChannel.getArrayListProgram();
                        // Only with both a program list and a saved start-over id is the program
                        // matched by content id; no match leaves programToPlay null. Otherwise the
                        // helper picks by current device time and receives the list even when it
                        // is null.
                        if (arrayListProgram != null && lastSelectedStartOverProgramId != null) {
                            for (int i = 0; i < arrayListProgram.size(); i++) {
                                if (arrayListProgram.get(i).getContentId().equals(lastSelectedStartOverProgramId)) {
                                    programToPlay = arrayListProgram.get(i);
                                    break;
                                }
                            }
                        } else {
                            programToPlay = UtilityCommon.getProgramWithinCurrentDeviceTime(arrayListProgram);
                        }

                        boolean isPlayerLoaded = loadLivePlayer(lastSelectedChannel, programToPlay,
                                getArguments().getString("from_source"));

                        if (isPlayerLoaded) {
                            // On a tablet the player sits in the parent fragment, so the loading
                            // view hides at once. On a phone ActivityDetail opens and the loading
                            // view hides after 1000 ms.
                            handler.postDelayed(runnable, UtilityCommon.isTablet() ? 0 : 1000);
                        } else {
                            hideLoadingContainer();
                        }

                        // A phone forgets the last selected channel after launching, so later
                        // guide responses do not reopen ActivityDetail for it.
                        if (UtilityCommon.isMobile()) {
                            SessionManager.getInstance().setLastSelectedChannelId(null);
                        }
                    } else if (UtilityCommon.isTablet()) {
                        hideLoadingContainer();
                        // A tablet with no remembered channel plays the first channel in sorted
                        // order at its current program; loadLivePlayer applies its checks only on
                        // phones.
                        if (arrayListChannels != null && !arrayListChannels.isEmpty()) {
                            Channel channel = arrayListChannels.get(0);
                            Program program = UtilityCommon.getProgramWithinCurrentDeviceTime(channel.getArrayListProgram
                                    ());
                            loadLivePlayer(channel, program, getArguments().getString("from_source"));
                        }
                    } else {
                        // A phone with no remembered channel just shows the list.
                        hideLoadingContainer();
                    }
                }
            } else {
                // A failed background refresh is silent, and the rows keep their earlier programs.
                if (!isForeGroundRequestCompleted) {
                    hideLoadingContainer();

                    // PGC marks guide errors as CHL marks channel errors. Retry sends a foreground
                    // request, so a success there auto-plays as usual.
                    getProgramGuide.getInAppError().setType("PGC");
                    activityBase.displayPopupWithMessageOk(getProgramGuide.getErrorMessageToDisplayWithCode());

                    ModelError inAppError = getProgramGuide.getInAppError();
                    inAppError.setApiName(getProgramGuide.getApiName());
                    VODEvent.trackAppError(inAppError);
                    showRetryContainer(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideRetryContainer();
                            getProgramGuide(false);
                        }
                    });
                }
            }
        }
    }

    /**
     * Clears each channel's programs but keeps the channels themselves, then redraws the rows.
     */
    private void clearExistingChannelProgramGuide() {
        if (arrayListChannels != null) {
            for (Channel channel : arrayListChannels) {
                channel.setArrayListProgram(null);
            }
        }
        UtilityCommon.notifyDataSetChanged(recyclerViewChannels);
    }

    @Override
    public void onClickItem(int viewId, Channel channel, Program program) {
        // Only clicks reported with the row layout id are handled; any other id does nothing.
        if (viewId == R.layout.list_row_channel) {
            GoogleAnalyticsManager.trackChannelPlay(channel.getTitle(), channel.isAuthorized());

            // The session's start-over program list is cleared on every row click, before the
            // checks below.
            SessionManager.getInstance().setStartOverProgramList(null);


            // Phone-only checks: a channel that is neither authorized nor start-over enabled gives
            // error 201, and a non-OTT program on a channel without start-over gives 202.
            // Start-over channels skip both checks, and only 201 is tracked.
            if (UtilityCommon.isMobile() && !channel.isAuthorized() && !channel.isStartOverEnabled()) {
                ModelError inAppError = new ModelError("CHL", "201", R.string.error_not_authorized_channel);
                VODEvent.trackAppError(inAppError);
                ((ActivityMenu) getActivity()).displayPopupWithMessageOk(inAppError.getFormattedErrorMsg());
            } else if (UtilityCommon.isMobile() && program != null && !channel.isStartOverEnabled() && !program.getAdditionalInfo().isOTTEnabled()) {
                ModelError inAppError = new ModelError("APP", "202", R.string.error_not_ott_enable);
                ((ActivityMenu) getActivity()).displayPopupWithMessageOk(inAppError.getFormattedErrorMsg());
            } else {
                channel.getArrayListProgram();

                if (channel.isStartOverEnabled()) { //StartOver
                    // The activity's current fragment must be a FragmentLiveTv for this cast.
                    // from_source is forced to LIVE_TV in its arguments before
                    // loadStartOverFragment reads them.
                    FragmentLiveTv fragmentLiveTv = (FragmentLiveTv) ((ActivityMenu) getActivity()).getCurrentLoadedFragment();

                    Bundle bundle = fragmentLiveTv.getArguments();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putString("from_source", "LIVE_TV");
                    fragmentLiveTv.setArguments(bundle);

                    fragmentLiveTv.loadStartOverFragment(channel);

                } else { // Player
                    // Channels without start-over go through loadLivePlayer, which repeats the
                    // phone checks.
                    loadLivePlayer(channel, program, "LIVE_TV");
                }
            }
        }
    }

    /**
     * Returns false only when a phone check blocks playback. A tablet whose current fragment is
     * not a FragmentLiveTv only logs and still returns true.
     */
    private boolean loadLivePlayer(Channel channel, Program program, String from_source) {

        boolean isPlayerLoaded = true;

        // The checks apply on phones only: an unauthorized channel gives tracked error 201, and a
        // non-null program without OTT gives untracked error 202.
        if (UtilityCommon.isMobile() && !channel.isAuthorized()) {
            ModelError modelError = new ModelError("CHL", "201", R.string.error_not_authorized_channel);
            ((ActivityMenu) getActivity()).displayPopupWithMessageOk(modelError.getFormattedErrorMsg());
            VODEvent.trackAppError(modelError);
            isPlayerLoaded = false;
        } else if (UtilityCommon.isMobile() && program != null && !program.getAdditionalInfo().isOTTEnabled()) {
            ModelError modelError = new ModelError("APP", "202", R.string.error_not_ott_enable);
            ((ActivityMenu) getActivity()).displayPopupWithMessageOk(modelError.getFormattedErrorMsg());
            isPlayerLoaded = false;
        } else {
            if (UtilityCommon.isTablet()) {
                if (((ActivityMenu) getActivity()).getCurrentLoadedFragment() instanceof FragmentLiveTv) {
                    FragmentLiveTv fragmentLiveTv = (FragmentLiveTv) ((ActivityMenu) getActivity()).getCurrentLoadedFragment();
                    fragmentLiveTv.loadPlayer(channel, program, from_source);
                    // The selection is stored only after a tablet load, so the highlighted row
                    // follows the played channel.
                    setLastSelectedChannelId(channel.getChannelId());
                    UtilityCommon.notifyDataSetChanged(recyclerViewChannels);
                } else {
                    UtilityCommon.log("FragmentLiveTvChannelList", "Current Fragment Not FragmentLiveTV");
                }
            } else {
                // A phone opens the player in ActivityDetail, using the start-over player bundle
                // for live channels too.
                Bundle bundle = ActivityDetail.getBundleForStartOverPlayer(channel, program);
                bundle.putString("from_source", from_source);
                UtilityCommon.launchActivity(FragmentLiveTvChannelList.this.getActivity(), ActivityDetail.class, bundle);
            }
        }

        return isPlayerLoaded;
    }

    private void setLastSelectedChannelId(String selectedChannelId) {
        SessionManager.getInstance().setLastSelectedChannelId(selectedChannelId);
        // adapterChannels must already exist. It does, since setAdapter runs once channels are
        // loaded, before any row click or auto-play.
        adapterChannels.setLastSelectedChannelId(selectedChannelId);
    }

    private void setAdapter() {
        // A new adapter is built on every call, with the highlighted channel id taken from the
        // session; the scroll is requested before the adapter is attached.
        adapterChannels = new AdapterChannels(this, arrayListChannels);
        adapterChannels.setLastSelectedChannelId(SessionManager.getInstance().getLastSelectedChannelId());

        scrollToSelectedChannel();
        recyclerViewChannels.setAdapter(adapterChannels);
    }

    private void scrollToSelectedChannel() {
        // Scroll the list to the last selected channel
        String selectedChannelId = SessionManager.getInstance().getLastSelectedChannelId();
        // Nothing to scroll to without channels or a saved id.
        if (arrayListChannels == null || arrayListChannels.isEmpty() || selectedChannelId == null)
            return;
        for (Channel channel : arrayListChannels) {
            // A matching id scrolls the list to the position indexOf returns for that channel;
            // with no match the scroll position is unchanged.
            if (channel.getChannelId().equals(selectedChannelId)) {
                int selectedItemIndex = arrayListChannels.indexOf(channel);
                recyclerViewChannels.getLayoutManager().scrollToPosition(selectedItemIndex);
            }
        }
    }
}
