/*
 * Wraps one shared Google Analytics tracker behind static methods so the rest of the app can
 * report screen views, events and timings. init creates the shared instance, or gives an existing
 * one a new tracker, and then ties the tracker's user id to the logged-in subscriber. Until init
 * has run, every reporting method does nothing. The named helpers fix the category, action and
 * label strings and may fill a map of custom dimensions keyed by dimension index. They all pass
 * through trackScreen, trackEvent or trackTime, which copy those dimensions onto a hit builder and
 * send it.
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

public class GoogleAnalyticsManager {

    public static final String TAG = "GoogleAnalytics";

    private static final String TRACKING_ID_STAGE = "YOUR_STAGE_TRACKING_ID";
    private static final String TRACKING_ID_PRODUCTION = "YOUR_PRODUCTION_TRACKING_ID";

    /**
     * Single shared instance read by every static method; it stays null until init, which is how
     * the tracking methods know to skip.
     */
    private static GoogleAnalyticsManager googleAnalyticsManager;

    /**
     * Reassigned in place when init runs again, so later hits go through the newest tracker.
     */
    private Tracker tracker;

    /**
     * Turning dry run off makes the library dispatch hits to the service instead of discarding
     * them locally.
     */
    private GoogleAnalyticsManager(Application application, String trackingId) {
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(application);
        googleAnalytics.setDryRun(false);
        tracker = googleAnalytics.newTracker(trackingId);
    }

    /**
     * Call this before any tracking. A second call keeps the existing manager and only swaps in a
     * tracker built from the chosen id.
     */
    public static void init(Application application) {
        String trackingId;
        if("production".equals("production")){
            trackingId = TRACKING_ID_PRODUCTION;
        }else{
            trackingId = TRACKING_ID_STAGE;
        }
        UtilityCommon.log(TAG, "TrackingId: " + trackingId);
        if (googleAnalyticsManager == null) {
            googleAnalyticsManager = new GoogleAnalyticsManager(application, trackingId);
        } else {
            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(application);
            googleAnalyticsManager.tracker = googleAnalytics.newTracker(trackingId);
        }
        // This must come after the tracker exists, because updateUserTracking does nothing while
        // the manager or tracker is null.
        updateUserTracking();
    }

    /**
     * Returns a new mutable map on each call, so one caller's dimensions never leak into another
     * hit.
     */
    public static Map<Integer, String> getEmptyDimensionMap(){
        Map<Integer, String> customDimensionMap  = new HashMap<Integer, String>();
        return customDimensionMap;
    }

    /**
     * Puts the logged-in subscriber id under dimension index 3. Nothing is added when the user is
     * logged out, the id is null or empty, or any step of the session chain throws. The exception
     * is printed and swallowed, so a missing session never stops the hit from being sent.
     */
    public static void addSubscriberId(Map<Integer, String> customDimensionMap){
        try{
            if(SessionManager.getInstance().isUserLoggedIn()){
                String subscriberId = SessionManager.getInstance().getValidateTokenResponse().getBBSData().getUserData().getSubscriberId();
                if (subscriberId!=null && !subscriberId.isEmpty()) {
                    customDimensionMap.put(3, subscriberId);
                }
            }
        }catch (Exception ex){
            UtilityCommon.printStackTrace(ex);
        }
    }

    /**
     * Sets the tracker's user id to the logged-in subscriber id, or clears it.
     */
    public static void updateUserTracking(){
        // Runs only after init. Login and logout code can call this again to keep the user id in
        // step with the session.
        if(googleAnalyticsManager!=null && googleAnalyticsManager.tracker!=null){
            try{
                SessionManager sessionManager = SessionManager.getInstance();
                String subscriberId = null;
                if(sessionManager.isUserLoggedIn()){
                    // Any null link in this chain throws, and the catch below then clears the user
                    // id rather than leaving a previous user's id in place.
                    subscriberId = sessionManager.getValidateTokenResponse().getBBSData().getUserData().getSubscriberId();
                }

                if (subscriberId!=null && !subscriberId.isEmpty()) {
                    // "&uid" is the Analytics user-id parameter. Setting it on the tracker makes
                    // it ride on every later hit until it is set again.
                    googleAnalyticsManager.tracker.set("&uid", subscriberId);
                }else{
                    googleAnalyticsManager.tracker.set("&uid", null);
                }
            }catch (Exception ex){
                UtilityCommon.printStackTrace(ex);
                googleAnalyticsManager.tracker.set("&uid", null);
            }

        }
    }

    /**
     * setScreenName is stored on the tracker, so events sent afterwards also carry this screen
     * name. The dimensions go only on this one screen-view hit, and a null map sends a plain
     * screen view.
     */
    public static void trackScreen(String screenName, Map<Integer,String> customDimensionMap) {
        if(googleAnalyticsManager!=null){
            UtilityCommon.log(TAG, "Screen: " + screenName);

            googleAnalyticsManager.tracker.setScreenName(screenName);

            HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
            if(customDimensionMap!=null){
                for(Map.Entry<Integer, String> item : customDimensionMap.entrySet()){
                    screenViewBuilder.setCustomDimension(item.getKey(), item.getValue());
                    UtilityCommon.log(TAG, "Screen Dimensions: " + item.getKey() + " : " + item.getValue());
                }
            }
            googleAnalyticsManager.tracker.send(screenViewBuilder.build());
        }
    }

    /**
     * A null category drops the event entirely, while a null action or label is simply left unset.
     * For example, trackLogin sends category "Login" and action "Tap" with no label and no
     * dimensions.
     */
    public static void trackEvent(String category, String action, String label,  Map<Integer, String> customDimensionMap) {
        if(googleAnalyticsManager!=null && category!=null){
            UtilityCommon.log(TAG, "Event: " + category + " : " + action + " : " + label);

            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory(category);
            if(action!=null){
                eventBuilder.setAction(action);
            }
            if(label!=null){
                eventBuilder.setLabel(label);
            }
            if(customDimensionMap!=null){
                for(Map.Entry<Integer, String> item : customDimensionMap.entrySet()){
                    eventBuilder.setCustomDimension(item.getKey(), item.getValue());
                    UtilityCommon.log(TAG, "Event Dimensions: " + item.getKey() + " : " + item.getValue());
                }
            }
            googleAnalyticsManager.tracker.send(eventBuilder.build());
        }
    }

    /**
     * Builds a timing hit in the same way as trackEvent, with milliSecond as the timing value. A
     * null category sends nothing.
     */
    public static void trackTime(String category, String variable, String label, long milliSecond, Map<Integer, String> customDimensionMap) {
        if(googleAnalyticsManager!=null && category!=null){
            UtilityCommon.log(TAG, "TimeTrack: " + category + " : " + variable + " : " + label + ":" + milliSecond);

            HitBuilders.TimingBuilder timingBuilder = new HitBuilders.TimingBuilder().setCategory(category);
            if(variable!=null){
                timingBuilder.setVariable(variable);
            }
            if(label!=null){
                timingBuilder.setLabel(label);
            }

            // The value is set in every case, so a zero duration is still reported as 0 ms.
            timingBuilder.setValue(milliSecond);

            if(customDimensionMap!=null){
                for(Map.Entry<Integer, String> item : customDimensionMap.entrySet()){
                    timingBuilder.setCustomDimension(item.getKey(), item.getValue());
                    UtilityCommon.log(TAG, "Event Dimensions: " + item.getKey() + " : " + item.getValue());
                }
            }
            googleAnalyticsManager.tracker.send(timingBuilder.build());
        }
    }

    /**************************************Screen Tracking**********************************************************/
    public static void trackScreenLiveTv() {
        // The screen helpers pass no dimensions, so their hits carry only the screen name.
        trackScreen("Live TV", null);
    }

    public static void trackScreenProgramDetail() {
        trackScreen("Program Detail", null);
    }

    public static void trackScreenBroadcastSchedule() {
        trackScreen("Broadcast Schedule", null);
    }

    public static void trackScreenVODMain() {
        trackScreen("VOD Main Screen", null);
    }

    public static void trackScreenThematicGroups() {
        trackScreen("Thematic Groups", null);
    }

    public static void trackScreenCollection() {
        trackScreen("Collections", null);
    }

    public static void trackScreenVODPlayer() {
        trackScreen("VOD Player", null);
    }

    public static void trackScreenSearch() {
        trackScreen("Search", null);
    }

    public static void trackScreenSupportFAQ() {
        trackScreen("Support - FAQ", null);
    }

    public static void trackScreenSupportLegacy() {
        trackScreen("Support - Legacy", null);
    }

    public static void trackScreenSupportAccount() {
        trackScreen("Support - Account", null);
    }

    public static void trackScreenContact() {
        trackScreen("Contact", null);
    }

    public static void trackScreenLogin() {
        trackScreen("Login", null);
    }

    /**************************************User Action Tracking**********************************************************/

    public static void trackWatchNow(String title){
        Map<Integer, String> customDimensionMap = getEmptyDimensionMap();
        // Dimension 3 is filled only when a subscriber is logged in; otherwise the event goes out
        // with an empty map.
        addSubscriberId(customDimensionMap);
        trackEvent("Program",
                "Watch Now",
                title,
                customDimensionMap
        );
    }

    public static void trackChannelPlay(String title, Boolean isSubscribed){
        Map<Integer, String> customDimensionMap = getEmptyDimensionMap();
        // Dimension 1 holds "true" or "false". isSubscribed must not be null, because toString is
        // called on it before anything is sent.
        customDimensionMap.put(
                1,
                isSubscribed.toString());
        addSubscriberId(customDimensionMap);
        trackEvent("Channel",
                "Play",
                title,
                customDimensionMap
        );
    }

    public static void trackDayTimeSlotDay(String day) {
        trackEvent("Day Time Slot",
                "Day", day, null);
    }

    public static void trackDayTimeSlotTime(String slot) {
        trackEvent("Day Time Slot",
                "Slot", slot, null);
    }

    public static void trackChangePassword() {
        trackEvent("Change Password",
                "Tap", null, null);
    }

    public static void trackLogout() {
        trackEvent("Logout",
                "Tap", null, null);
    }

    public static void trackLogin() {
        trackEvent("Login",
                "Tap", null, null);
    }

    public static void trackRegister() {
        trackEvent("Register",
                "Tap", null, null);
    }

    public static void trackForgotPassword() {
        trackEvent("Forgot Password",
                "Tap", null, null);
    }

    public static void trackLanguageChange(String lang) {
        trackEvent("Language",
                "Change",
                lang, null);
    }

    public static void trackBroadcastScheduleDetail(String label) {
        Map<Integer, String> customDimensionMap = getEmptyDimensionMap();
        addSubscriberId(customDimensionMap);
        trackEvent("Broadcast Schedule",
                "Detail",
                label, customDimensionMap);
    }

    public static void trackBroadcastScheduleProgramSelection(String label) {
        trackEvent("Program",
                "Selection",
                label, null);
    }

    public static void trackRestAPIError(String label, String error){
        // The caller's label becomes the event action and the error text becomes the event label.
        trackEvent("REST API",
                label, error, null);
    }

    public static void trackActiveCloakError(String label, String error){
        Map<Integer, String> customDimensionMap = getEmptyDimensionMap();
        // Dimension 2 carries the error text only when one is given, and no subscriber id is added
        // to this event.
        if(error!=null){
            customDimensionMap.put(2, error);
        }

        trackEvent("AC",
                "Failure", label, customDimensionMap);
    }

    public static void trackPlayerPlayback(boolean isPause) {
        // Each boolean helper maps its flag to one of two fixed labels under the same category and
        // action. Here true gives "Pause" and false gives "Resume".
        if (isPause) {
            trackEvent("Player",
                    "Playback",
                    "Pause", null);
        } else {
            trackEvent("Player",
                    "Playback",
                    "Resume", null);
        }
    }

    public static void trackPlayerPlaybackTimeShift(boolean isForward) {
        if (isForward) {
            trackEvent("Player",
                    "Playback",
                    "Time Shift Right", null);
        } else {
            trackEvent("Player",
                    "Playback",
                    "Time Shift Left", null);
        }
    }

    public static void trackPlayerPlaybackSeek(boolean isForward) {
        if (isForward) {
            trackEvent("Player",
                    "Playback",
                    "Seek Right", null);
        } else {
            trackEvent("Player",
                    "Playback",
                    "Seek Left", null);
        }
    }

    public static void trackPlayerBuffering(boolean isBufferingStop) {
        if (isBufferingStop) {
            trackEvent("Player",
                    "Buferring",
                    "Stop", null);
        } else {
            trackEvent("Player",
                    "Buferring",
                    "Start", null);
        }
    }

    public static void trackPlayerStartover(boolean isFromProgressbar) {
        if (isFromProgressbar) {
            trackEvent("Player",
                    "Start Over",
                    "Progress Bar", null);
        } else {
            trackEvent("Player",
                    "Start Over",
                    "Program Information", null);
        }
    }

    public static void trackStartoverListSelection(String channelTitle, String programTitle){
        Map<Integer, String> customDimensionMap = getEmptyDimensionMap();
        // The program title goes into dimension 4, while the channel title becomes the event
        // label.
        customDimensionMap.put(4,
                programTitle);

        trackEvent("Start Over List",
                "Selection",
                channelTitle, customDimensionMap);
    }

    public static void trackProgramDetailStartoverSelection(String programTitle){

        trackEvent("Program",
                "Start Over",
                programTitle,
                null);
    }

    public static void trackPlaybackEnd(boolean isNextPressed) {
        if (isNextPressed) {
            trackEvent("Player",
                    "Playback End",
                    "Next", null);
        } else {
            trackEvent("Player",
                    "Playback End",
                    "Live", null);
        }
    }

    public static void trackPlayerOrientation(boolean isPortrait) {
        if (isPortrait) {
            trackEvent("Player",
                    "Orientation",
                    "Portrait", null);
        } else {
            trackEvent("Player",
                    "Orientation",
                    "Landscape", null);
        }
    }

    public static void trackPlayerSize(boolean isSmall) {
        if (isSmall) {
            trackEvent("Player",
                    "Size",
                    "Minimized", null);
        } else {
            trackEvent("Player",
                    "Size",
                    "Full Screen", null);
        }
    }

    public static void trackPlayerPlay(String label) {
        Map<Integer, String> customDimensionMap = getEmptyDimensionMap();
        // Unlike trackVODPlayerPlay, this adds the subscriber-id dimension, although both helpers
        // report under "Player" / "Play".
        addSubscriberId(customDimensionMap);

        trackEvent("Player",
                "Play",
                label, customDimensionMap);
    }

    public static void trackVODPlayerPlay(String label) {
        trackEvent("Player",
                "Play",
                label, null);
    }

    public static void trackBandwidthPlayback(String bitrate){
        trackEvent("Bandwidth",
                "Playback",
                bitrate, null);
    }

    public static void trackBandwidthBitRateChanged(String bitrate){
        trackEvent("Bandwidth",
                "Bit Rate Change",
                bitrate, null);
    }

    public static void trackChannelWatchedTime(String title, long milliSecond){
        // Sends a timing hit rather than an event; the watched duration in milliseconds becomes
        // the timing value and the title becomes the label.
        trackTime("Channel",
                "Watched",
                title, milliSecond,
                null);
    }

    /**************************************OTT Landing Screen**********************************************************/
    public static void trackBannerSelection(String bannerType) {
        trackEvent("Banner",
                "Tap",
                bannerType, null);
    }

    public static void trackThematicGroupSelection(String label) {
        trackEvent("Thematic Group",
                "Tap",
                label, null);
    }

    public static void trackTopContentSelection(String label) {
        trackEvent("Top Content",
                "Tap",
                label, null);
    }

    public static void trackSubgroupSelection(String label) {
        trackEvent("Sub Group",
                "Tap",
                label, null);
    }

    public static void trackSubGroupContentSelection(String label, String subGroupTitle) {
        Map<Integer, String> customMap = getEmptyDimensionMap();
        // Dimension 5 carries the sub-group title alongside the content label.
        customMap.put(5,
                subGroupTitle);
        trackEvent("Content",
                "Tap",
                label, customMap);
    }

    public static void trackContentSelection(String label) {
        trackEvent("Content",
                "Tap",
                label, null);
    }

    /**************************************Search**********************************************************/
    public static void trackSearchQuery(String label) {
        trackEvent("Search",
                "Query",
                label, null);
    }

    public static void trackSearchResultSelection(String resultSection) {
        trackEvent("Search-Result-Type",
                "Tap",
                resultSection, null);
    }

    public static void trackSearchResultVODContentSelection(String programName) {
        // A null program name sends nothing here, whereas trackEvent itself would send the event
        // with no label.
        if (programName != null)
            trackEvent("VOD Searched Content",
                    "Tap",
                    programName, null);
    }

    public static void trackSearchResultBroadcastContentSelection(String programName) {
        if (programName != null)
            trackEvent("Broadcast Schedule Searched Content",
                    "Tap",
                    programName, null);
    }
}
