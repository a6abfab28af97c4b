/*
 * Fetches the channel list and then the program guide for a filtered subset of channels, sending
 * requests through RestClientController and receiving responses as Otto bus events. requestData
 * asks for channels only when none are cached. The channel response sorts the channels and
 * triggers the guide request, and the guide response attaches program lists to the matching
 * filtered channels before calling onSuccess. Timestamped request tags mean only the latest
 * request of each kind is handled. registerOtto must be called first or no response arrives. After
 * the first successful guide, isBackgroundRequest is true, so later loads hide the loading
 * indicator and suppress guide errors.
 */
package com.obteria.kplus.utility;

import java.util.function.Predicate;
import com.obteria.kplus.R;
import com.obteria.kplus.model.ModelTime;
import com.obteria.kplus.model.api.get.channels.Channel;
import com.obteria.kplus.model.api.get.channels.GetChannels;
import com.obteria.kplus.model.api.get.program.guide.GetProgramGuide;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.rest.RestClientController;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Used to make sequential api calls of channels and program guide.
 */
public class BroadcastDataHandler {

    /**
     * Callback when final data is available using {@link #requestData()} or if any api failure occurs.
     */
    public interface DataResponseListener {
        /**
         * returns Program guide data, Invoked when both channels and EPG api calls are successful.
         */
        void onSuccess(ArrayList<Channel> channelArrayList);

        /**
         * Callback of GetEPG api failure
         */
        void onGetEPGFailure(GetProgramGuide getProgramGuide);

        /**
         * Callback of GetChannels api failure
         */
        void onGetChannelsFailure(GetChannels getChannels);

        /**
         * Called on {@link #requestData()} to show/hide loading indicator.
         */
        void shouldShowLoading(boolean shouldShow);
    }

    /**
     * null or empty means every channel is passed on to the guide request.
     */
    private String filterText = "";
    private DataResponseListener dataResponseListener;

    /**
     * Tags of the latest requests; a response whose tag does not match is ignored.
     */
    private String channelsRequestTag = "";
    private String epgRequestTag = "";
    private boolean isBackgroundRequest = false;
    /**
     * Epoch milliseconds sent as the guide's startDateTime.
     */
    private long startDateTime = 0;
    private int startWithinMinutes = 0;
    /**
     * Cached channels, replaced by each successful channel response; the list can become null if a
     * response carries none.
     */
    private ArrayList<Channel> channels = new ArrayList<>();
    /**
     * The same list instance is cleared and refilled on every guide request and handed to
     * onSuccess, so a listener that keeps it sees its contents change.
     */
    private ArrayList<Channel> filteredChannels = new ArrayList<>();

    /**
     * Used to start GetChannels and GetProgramGuide with provided {@link DataResponseListener}.
     */
    public void requestData(DataResponseListener dataResponseListener) {
        // Replaces any previously set listener.
        this.dataResponseListener = dataResponseListener;
        requestData();
    }

    public void requestData() {
        // Show loading only if not already making background request.
        if (dataResponseListener != null) {
            // Passes true on a first or foreground load and false on a background refresh.
            dataResponseListener.shouldShowLoading(!isBackgroundRequest);
        }
        // A cached, non-empty channel list skips the channel call and goes straight to the guide
        // request with the current filters.
        if (channels != null && !channels.isEmpty()) {
            getProgramGuide(isBackgroundRequest);
        } else {
            getChannels();
        }
    }

    /**
     * Used to set filter options before calling {@link #requestData} or {@link #requestData(DataResponseListener)}.
     * Sets filter date time to start of day and start within minutes to full day.
     * @param filterText Criteria to filter channels. EPG API will be called after getting filtered channels.
     */
    public BroadcastDataHandler setFilters(String filterText) {
        this.filterText = filterText;
        startWithinMinutes = new ModelTime(R.string.full).getStartWithinMinutes();
        // Start of the current day.
        Calendar calendar = Calendar.getInstance();
        // Example: 14:37:12.345 becomes 00:00:00.000 on the same day in the default time zone.
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        startDateTime = calendar.getTimeInMillis();
        return this;
    }

    /**
     * Used to set filter options before calling {@link #requestData} or {@link #requestData(DataResponseListener)}.
     * @param filterText Criteria to filter channels. EPG API will be called after getting filtered channels.
     * @param startDateTime Used as 'startDateTime' param in EPG API call.
     * @param startWithinMinutes Used as 'startWithinMinutes' param in EPG API call.
     */
    public BroadcastDataHandler setFilters(String filterText, long startDateTime, int startWithinMinutes) {
        this.filterText = filterText;
        // Sets the text and then delegates so that both overloads store the time window the same
        // way.
        return setFilters(startDateTime, startWithinMinutes);
    }

    /**
     * Used to set filter options before calling {@link #requestData} or {@link #requestData(DataResponseListener)}.
     * EPG API will be called after getting filtered channels.
     * @param startDateTime Used as 'startDateTime' param in EPG API call.
     * @param startWithinMinutes Used as 'startWithinMinutes' param in EPG API call.
     */
    public BroadcastDataHandler setFilters(long startDateTime, int startWithinMinutes) {
        this.startDateTime = startDateTime;
        this.startWithinMinutes = startWithinMinutes;
        return this;
    }

    /**
     * Fills the filtered channels list, used for the GetProgramGuide api call, from the available
     * channels whose title contains the filter text.
     */
    private void filterChannels() {
        // Cleared first so channels from an earlier filter never remain.
        filteredChannels.clear();
        if (filterText == null || filterText.isEmpty()) {
            filteredChannels.addAll(channels);
        } else {
            // If has filter text then filter already available channels.
            Predicate<Channel> channelPredicate = new Predicate<Channel>() {
                @Override
                public boolean test(Channel channel) {
                    // The match is a case-insensitive substring test, so "news" matches "World
                    // NEWS HD".
                    String channelTitle = channel.getTitle().toLowerCase();
                    return channelTitle.contains(filterText.toLowerCase());
                }
            };

            for (Channel channel : channels) {
                if (channelPredicate.test(channel)) {
                    filteredChannels.add(channel);
                }
            }
        }
    }

    private void getChannels() {
        // The current time in the tag makes each request unique, so a slower response to an
        // earlier request no longer matches.
        channelsRequestTag = "DataHandlerChannel" + UtilityCommon.currentTimeMillis();
        RestClientController.getChannels(channelsRequestTag);
    }

    private void getProgramGuide(boolean isBackgroundRequest) {
        // Stores the flag so that the response handler knows whether to report a failure.
        this.isBackgroundRequest = isBackgroundRequest;
        // Apply filters to get filtered channels.
        filterChannels();
        if (filteredChannels.isEmpty()) {
            // If no channel found based on filter options.
            if (dataResponseListener != null) {
                // With no matching channels, onSuccess gets the empty list and no guide request is
                // made.
                dataResponseListener.onSuccess(filteredChannels);
            }
        } else {
            String commaSeparatedChannelIds = UtilityCommon.getCommaSeparatedChannelIds(filteredChannels);
            // When no id string is produced, nothing is requested and the listener gets no further
            // callback.
            if (commaSeparatedChannelIds != null) {
                epgRequestTag = "DataHandlerEPG" + UtilityCommon.currentTimeMillis();
                RestClientController.getProgramGuide(epgRequestTag, startDateTime, startWithinMinutes, commaSeparatedChannelIds);
            }
        }

    }

    @Subscribe
    public void onGetChannelsResponse(GetChannels getChannels) {
        if (channelsRequestTag.equals(getChannels.getTag())) {
            if (getChannels.getStatus()) {
                this.channels = getChannels.getArrayListChannels();

                // A null or empty channel list starts no guide request and calls no listener
                // method.
                if (this.channels != null && !this.channels.isEmpty()) {
                    // Sort channels.
                    Collections.sort(this.channels);
                    getProgramGuide(isBackgroundRequest);
                }
            } else {
                // The type and API name are set on the response before it is forwarded, so the
                // listener sees them.
                getChannels.getInAppError().setType("CHL");
                getChannels.setApiName("EPG Channels");
                if (dataResponseListener != null) {
                    dataResponseListener.onGetChannelsFailure(getChannels);
                }
            }
        }
    }

    @Subscribe
    public void onGetProgramGuideResponse(GetProgramGuide getProgramGuide) {
        if (epgRequestTag.equals(getProgramGuide.getTag())) {
            if (getProgramGuide.getStatus()) {
                ArrayList<com.obteria.kplus.model.api.get.program.guide.Channel> listChannel = getProgramGuide.getArrayListChannels();
                if (listChannel != null) {

                    // Each guide channel is matched to filtered channels by channel id; filtered
                    // channels missing from the response keep any program list they already had.
                    for (com.obteria.kplus.model.api.get.program.guide.Channel channelProgramGuide : listChannel) {
                        for (Channel channel : filteredChannels) {
                            if (channelProgramGuide.getChannelId().equals(channel.getChannelId())) {
                                channel.setArrayListProgram(channelProgramGuide.getArrayListProgram());
                            }
                        }
                    }

                    if (dataResponseListener != null) {
                        dataResponseListener.onSuccess(filteredChannels);
                    }
                    // After receiving success response of GetEPG, set this flag to true which can be used to manage background requests.
                    isBackgroundRequest = true;
                }
            } else if (!isBackgroundRequest) {
                // Send error only if not requesting background call.
                getProgramGuide.getInAppError().setType("PGC");
                if (dataResponseListener != null) {
                    // Copies the API name into the error object before it goes to the listener.
                    getProgramGuide.getInAppError().setApiName(getProgramGuide.getApiName());
                    dataResponseListener.onGetEPGFailure(getProgramGuide);
                }
            }
        }
    }

    /**
     * Used to register otto to get api responses.
     */
    public void registerOtto() {
        // Must be paired with unregisterOtto; while unregistered, responses to pending requests
        // are missed.
        OttoBusManager.getInstance().register(this);
    }

    /**
     * Used to unregister otto to get api responses.
     */
    public void unregisterOtto() {
        OttoBusManager.getInstance().unregister(this);
    }

    /**
     * Sets whether the next requests are background requests.
     */
    public void setBackgroundRequest(boolean isBackgroundRequest) {
        // Also read when requestData decides whether to show the loading indicator.
        this.isBackgroundRequest = isBackgroundRequest;
    }
}
