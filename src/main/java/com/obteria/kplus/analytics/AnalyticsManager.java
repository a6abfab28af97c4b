/*
 * Sends screen views, events and timing hits to Google Analytics through one tracker held by a
 * static singleton. init must run first: it creates the singleton, or swaps its tracker, and then
 * copies the logged-in subscriber id onto the tracker as the user id. Every tracking method is
 * static and does nothing until that instance exists. The named helpers fix the category, action
 * and label strings and pass them to trackScreen, trackEvent or trackTime. Custom dimensions
 * travel as a map from dimension index to value; indices 1 to 5 carry the logged-in flag, error
 * message, subscriber id, program name and subgroup id.
 */
package com.obteria.kplus.analytics;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsManager {

    public static final String TAG = "GoogleAnalytics";

    /**
     * Tracking ids for the two environments; init picks one and passes it to newTracker.
     */
    private static final String TRACKING_ID_PRODUCTION = "UA-00000000-1";
    private static final String TRACKING_ID_STAGE = "UA-00000000-2";

    /**
     * The tracker used for every hit; each later init call replaces it, so hits go to the tracking
     * id from the most recent init.
     */
    private Tracker tracker;

    /**
     * Singleton that stays null until init runs; every static tracking method checks it and
     * silently drops the hit while it is null.
     */
    private static AnalyticsManager analyticsManager;

    /**
     * Private, so only init builds the instance. setDryRun(false) makes the library actually
     * dispatch hits instead of discarding them locally.
     */
    private AnalyticsManager(Application application, String trackingId) {
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(application);
        googleAnalytics.setDryRun(false);
        tracker = googleAnalytics.newTracker(trackingId);
    }

    public static void init(Application application) {
        String trackingId = null;
        if("production".equals("production")) {
            trackingId = TRACKING_ID_PRODUCTION;
        } else {
            trackingId = TRACKING_ID_STAGE;
        }
        UtilityCommon.log(TAG, "TrackingId: " + trackingId);
        // The first call builds the instance; later calls keep it and swap only the tracker.
        // Values set on the old tracker, such as the user id, are lost until updateUserTracking
        // below sets them again.
        if(analyticsManager == null) {
            analyticsManager = new AnalyticsManager(application, trackingId);
        } else {
            analyticsManager.tracker = GoogleAnalytics.getInstance(application).newTracker(trackingId);
        }
        // Must run after the tracker exists; before that point updateUserTracking sees a null
        // manager and does nothing.
        updateUserTracking();
    }

    /**
     * Returns a new mutable HashMap on each call, so the dimensions added for one hit are never
     * shared with another.
     */
    public static Map<Integer, String> getEmptyDimensionMap() {
        Map<Integer, String> customDimensionMap = new HashMap<>();
        return customDimensionMap;
    }

    /**
     * Puts the subscriber id under dimension index 3, but only when a user is logged in and the id
     * is non-empty; the caller's map is changed in place. Any exception from the session lookup
     * chain is caught and printed, so the hit still goes out without this dimension.
     */
    public static void addSubscriberId(Map<Integer, String> customDimensionMap) {
        //For ensuring session not throwing exception on getUserData
        try {
            if (SessionManager.getInstance().isUserLoggedIn()) {
                String subscriberId =
                        SessionManager.getInstance().getValidateTokenResponse().getBBSData().getUserData().getSubscriberId();
                if(subscriberId!=null && !subscriberId.isEmpty())
                    customDimensionMap.put(3, subscriberId);
            }
        } catch (Exception e) {
            UtilityCommon.printStackTrace(e);
        }
    }

    /**
     * Sets "&uid", the user id parameter that the tracker attaches to every later hit. For
     * example, a logged-in subscriber "S1" gives uid "S1". Being logged out, an empty id, or an
     * exception during the lookup all set it to null, so an earlier user's id is not carried over.
     */
    public static void updateUserTracking() {
        if (analyticsManager != null && analyticsManager.tracker != null) {
            String subscriberId = null;
            try {
                SessionManager sessionManager = SessionManager.getInstance();
                if (sessionManager.isUserLoggedIn()) {
                    subscriberId = sessionManager.getValidateTokenResponse()
                            .getBBSData().getUserData().getSubscriberId();
                }
                if (subscriberId != null && !subscriberId.isEmpty()) {
                    analyticsManager.tracker.set("&uid", subscriberId);
                } else {
                    analyticsManager.tracker.set("&uid", null);
                }
            } catch (Exception e) {
                //For ensuring session not throwing exception on getUserData
                UtilityCommon.printStackTrace(e);
                analyticsManager.tracker.set("&uid", null);
            }
        }
    }

    /**
     * setScreenName stores the name on the tracker itself, so later events and timings also carry
     * it until the next screen is tracked. Each map entry becomes a custom dimension on this
     * screen hit only. A null map sends the hit without dimensions.
     */
    public static void trackScreen(String screenName, Map<Integer, String> customDimensionMap) {
        if(analyticsManager != null) {
            UtilityCommon.log(TAG, "Screen: " + screenName);
            analyticsManager.tracker.setScreenName(screenName);
            HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
            if(customDimensionMap!=null) {
                for (Map.Entry<Integer, String> entry : customDimensionMap.entrySet()) {
                    screenViewBuilder.setCustomDimension(entry.getKey(), entry.getValue());
                    UtilityCommon.log(TAG, "Screen Dimensions: " + entry.getKey() + " : " + entry.getValue());
                }
            }
            analyticsManager.tracker.send(screenViewBuilder.build());
        }
    }

    /**
     * A null category drops the event without logging, just as a missing manager does. A null
     * action or label is simply left off the hit. For example, trackEvent("Login", "Tap", null,
     * null) sends category Login and action Tap with no label.
     */
    public static void trackEvent(String eventCategory, String eventAction, String eventLabel, Map<Integer, String> customDimensionMap) {
        if(analyticsManager != null && eventCategory != null){
            UtilityCommon.log(TAG, "Event: " + eventCategory + " : " + eventAction + " : " + eventLabel);
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory(eventCategory);
            if(eventAction != null) {
                eventBuilder.setAction(eventAction);
            }
            if(eventLabel != null) {
                eventBuilder.setLabel(eventLabel);
            }
            if(customDimensionMap!=null) {
                for (Map.Entry<Integer, String> entry : customDimensionMap.entrySet()) {
                    eventBuilder.setCustomDimension(entry.getKey(), entry.getValue());
                    UtilityCommon.log(TAG, "Event Dimensions: " + entry.getKey() + " : " + entry.getValue());
                }
            }
            analyticsManager.tracker.send(eventBuilder.build());
        }
    }

    /**
     * The time value is passed through unchanged, so its unit is whatever the caller measured;
     * name becomes the timing variable. The null rules match trackEvent: a null category drops the
     * hit, and a null name or label is omitted.
     */
    public static void trackTime(String category, String name, String label, long time, Map<Integer, String> customDimensionMap) {
        if(analyticsManager != null && category != null) {
            UtilityCommon.log(TAG, "TimeTrack: " + category + " : " + name + " : " + label + ":" + time);
            HitBuilders.TimingBuilder timingBuilder = new HitBuilders.TimingBuilder().setCategory(category);
            if (name != null) {
                timingBuilder.setVariable(name);
            }
            if (label != null) {
                timingBuilder.setLabel(label);
            }
            timingBuilder.setValue(time);

            if (customDimensionMap != null) {
                for (Map.Entry<Integer, String> entry : customDimensionMap.entrySet()) {
                    timingBuilder.setCustomDimension(entry.getKey(), entry.getValue());
                    UtilityCommon.log(TAG, "Event Dimensions: " + entry.getKey() + " : " + entry.getValue());
                }
            }
            analyticsManager.tracker.send(timingBuilder.build());
        }
    }

    //-------------Screens-START---------
    public static void trackScreenLiveTv() {
        // Each screen helper passes a fixed screen name and no custom dimensions.
        trackScreen("Live TV",null);
    }

    public static void trackScreenProgramDetail() {
        trackScreen("Program Detail",null);
    }

    public static void trackScreenBroadcastSchedule() {
        trackScreen("Broadcast Schedule",null);
    }

    public static void trackScreenVODMain() {
        trackScreen("VOD Main Screen",null);
    }

    public static void trackScreenThematicGroups() {
        trackScreen("Thematic Groups",null);
    }

    public static void trackScreenCollection() {
        trackScreen("Collections",null);
    }

    public static void trackScreenVODPlayer() {
        trackScreen("VOD Player",null);
    }

    public static void trackScreenSearch() {
        trackScreen("Search",null);
    }

    public static void trackScreenSupportFAQ() {
        trackScreen("Support - FAQ",null);
    }

    public static void trackScreenSupportLegacy() {
        trackScreen("Support - Legacy",null);
    }

    public static void trackScreenSupportAccount() {
        trackScreen("Support - Account",null);
    }

    public static void trackScreenContact() {
        trackScreen("Contact",null);
    }

    public static void trackScreenLogin() {
        trackScreen("Login",null);
    }

    //-------------Screens-END---------

    //-------------Events-START---------

    public static void trackWatchNow(String channelName) {
        // Builds a fresh map holding only the subscriber id, so a logged-out user's hit carries no
        // dimensions at all.
        Map<Integer, String> customDimensionMap = getEmptyDimensionMap();
        addSubscriberId(customDimensionMap);
        trackEvent("Program", "Watch Now",channelName, customDimensionMap);
    }

    public static void trackChannelPlay(String channelName, Boolean isLoggedIn) {
        Map<Integer, String> customDimensionMap = getEmptyDimensionMap();
        // Dimension 1 holds the logged-in flag as the text "true" or "false"; dimension 3 may
        // follow if a subscriber is logged in.
        customDimensionMap.put(1, isLoggedIn.toString());
        addSubscriberId(customDimensionMap);
        trackEvent("Channel", "Play", channelName, customDimensionMap);
    }

    public static void trackDayTimeSlotDay(String dayName) {
        // Day and slot choices share one category and differ only in action; the chosen value goes
        // in the label.
        trackEvent("Day Time Slot", "Day", dayName, null);
    }

    public static void trackDayTimeSlotTime(String timeSlot) {
        trackEvent("Day Time Slot", "Slot", timeSlot, null);
    }

    public static void trackChangePassword() {
        // Account actions send only a category and the fixed action Tap, with no label and no
        // dimensions.
        trackEvent("Change Password", "Tap", null, null);
    }

    public static void trackLogout() {
        trackEvent("Logout", "Tap", null, null);
    }

    public static void trackLogin() {
        trackEvent("Login", "Tap", null, null);
    }

    public static void trackRegister() {
        trackEvent("Register", "Tap", null, null);
    }

    public static void trackForgotPassword() {
        trackEvent("Forgot Password", "Tap", null, null);
    }

    public static void trackLanguageChange(String language) {
        trackEvent("Language", "Change", language, null);
    }

    public static void trackBroadcastScheduleDetail(String channelName) {
        Map<Integer, String> customDimensionMap = getEmptyDimensionMap();
        addSubscriberId(customDimensionMap);
        trackEvent("Broadcast Schedule", "Detail", channelName, customDimensionMap);
    }

    public static void trackBroadcastScheduleProgramSelection(String programName) {
        trackEvent("Program", "Selection", programName, null);
    }

    public static void trackRestAPIError(String errorMessage) {
        // The error message becomes the label; a null message sends the failure event without a
        // label.
        trackEvent("REST API", "Failure", errorMessage, null);
    }

    public static void trackActiveCloakError(String channelName, String errorMessage) {
        Map<Integer, String> customDimensionMap = getEmptyDimensionMap();
        // Dimension 2 carries the error message and is left out when the message is null; the
        // subscriber id is not added to this event.
        if(errorMessage != null)
            customDimensionMap.put(2, errorMessage);
        trackEvent("AC", "Failure", channelName, customDimensionMap);
    }

    public static void trackPlayerPlayback(boolean isPausing) {
        // The flag picks only the label. Pause and resume share category Player and action
        // Playback, so reports see one action with two labels.
        if(isPausing) {
            trackEvent("Player", "Playback", "Pause", null);
        } else {
            trackEvent("Player", "Playback", "Resume", null);
        }
    }

    public static void trackPlayerPlaybackTimeShift(boolean isForward) {
        if(isForward) {
            trackEvent("Player", "Playback", "Time Shift Right", null);
        } else {
            trackEvent("Player", "Playback", "Time Shift Left", null);
        }
    }

    public static void trackPlayerBuffering(boolean isBufferingStop) {
        if(isBufferingStop) {
            trackEvent("Player", "Buferring", "Stop", null);
        } else {
            trackEvent("Player", "Buferring", "Start", null);
        }
    }

    public static void trackPlayerStartover(boolean isFromProgramBar) {
        if(isFromProgramBar) {
            // The label records where start over was triggered: the progress bar or the program
            // information.
            trackEvent("Player", "Start Over", "Progress Bar", null);
        } else {
            trackEvent("Player", "Start Over", "Program Information", null);
        }
    }

    public static void trackStartoverListSelection(String channelName, String programName) {
        Map<Integer, String> customDimensionMap = getEmptyDimensionMap();
        // Dimension 4 holds the program name, put without a null check, while the channel name
        // goes in the label.
        customDimensionMap.put(4, programName);
        trackEvent("Start Over List", "Selection", channelName, customDimensionMap);
    }

    public static void trackProgramDetailStartoverSelection(String programName) {
        trackEvent("Program", "Start Over", programName, null);
    }

    public static void trackPlaybackEnd(boolean isNextChannel) {
        // The label distinguishes whether playback ended by moving to the next item or returning
        // to live.
        if(isNextChannel) {
            trackEvent("Player", "Playback End", "Next", null);
        } else {
            trackEvent("Player", "Playback End", "Live", null);
        }
    }

    public static void trackPlayerOrientation(boolean isPortrait) {
        if(isPortrait) {
            trackEvent("Player", "Orientation", "Portrait", null);
        } else {
            trackEvent("Player", "Orientation", "Landscape", null);
        }
    }

    public static void trackPlayerSize(boolean isMinimized) {
        if(isMinimized) {
            trackEvent("Player", "Size", "Minimized", null);
        } else {
            trackEvent("Player", "Size", "Full Screen", null);
        }
    }

    public static void trackPlayerPlay(String channelName) {
        Map<Integer, String> customDimensionMap = getEmptyDimensionMap();
        addSubscriberId(customDimensionMap);
        trackEvent("Player", "Play", channelName, customDimensionMap);
    }

    public static void trackBandwidthPlayback(String connectionStatus) {
        // The connection status string is sent as the label as-is.
        trackEvent("Bandwidth", "Playback", connectionStatus, null);
    }

    public static void trackBandwidthBitRateChanged(String bitRate) {
        trackEvent("Bandwidth", "Bit Rate Change", bitRate, null);
    }

    public static void trackChannelWatchedTime(String channelName, long time) {
        // Sent as a timing hit rather than an event: category Channel, variable Watched, the
        // channel name as label and the caller's duration as value.
        trackTime("Channel", "Watched", channelName, time, null);
    }

    public static void trackBannerSelection(String bannerName) {
        trackEvent("Banner", "Tap", bannerName, null);
    }

    public static void trackThematicGroupSelection(long thematicGroupId) {
        // Numeric ids become labels by string concatenation; for example, 42 becomes "42".
        trackEvent("Thematic Group", "Tap", "" + thematicGroupId, null);
    }

    public static void trackTopContentSelection(long contentId) {
        trackEvent("Top Content", "Tap", "" + contentId, null);
    }

    public static void trackSubgroupSelection(long subGroupId) {
        trackEvent("Sub Group", "Tap", "" + subGroupId, null);
    }

    public static void trackSubGroupContentSelection(long contentId, long subGroupId) {
        Map<Integer, String> customDimensionMap = getEmptyDimensionMap();
        // Dimension 5 carries the subgroup id as text, and the content id is the label. This event
        // shares category Sub Group and action Tap with trackSubgroupSelection, so only dimension
        // 5 marks a content tap inside a subgroup.
        customDimensionMap.put(5, "" + subGroupId);
        trackEvent("Sub Group", "Tap", "" + contentId, customDimensionMap);
    }

    public static void trackContentSelection(long contentId) {
        trackEvent("Content", "Tap", "" + contentId, null);
    }

    public static void trackSearchQuery(String query) {
        // The query text goes into the label as given; a null query sends the event without a
        // label.
        trackEvent("Search", "Query", query, null);
    }

    public static void trackSearchResultSelection(boolean isVodSelected) {
        // Only the selected result type is recorded, as label VOD or Broadcast Schedule; the query
        // itself is not part of this event.
        trackEvent("Search-Result-Type", "Tap", isVodSelected ? "VOD" : "Broadcast Schedule", null);
    }
    //-------------Events-END---------
}
