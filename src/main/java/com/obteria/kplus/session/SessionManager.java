/*
 * Holds process-wide app state in one lazily created instance. Config, authentication and
 * token-validation responses are written through to UtilitySharedPreference and lazily reloaded
 * from it when the in-memory copy is null. Setting a validation response also derives the
 * heartbeat policy from it. A ValidateTimer is created on demand and registered on the Otto bus;
 * clearInstance() tears it down before dropping the instance. The rest is UI and player state:
 * some values are read-once (menu type, saved instance bundles), and the rest are plain holders.
 */
package com.obteria.kplus.session;

import android.os.Bundle;
import android.util.Pair;

import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.interfaces.Callback;
import com.obteria.kplus.model.ModelBroadcastSchedule;
import com.obteria.kplus.model.ModelBroadcastScheduleChannelDetail;
import com.obteria.kplus.model.ModelDisplayText;
import com.obteria.kplus.model.api.authentication.Authentication;
import com.obteria.kplus.model.api.get.access.key.GetAccessKey;
import com.obteria.kplus.model.api.get.app.config.direct.GetAppConfigDirect;
import com.obteria.kplus.model.api.get.channels.Channel;
import com.obteria.kplus.model.api.get.fingerPrint.FingerPrintResponse;
import com.obteria.kplus.model.api.get.program.guide.Program;
import com.obteria.kplus.model.api.heartbeat.Heartbeat;
import com.obteria.kplus.model.api.heartbeat.Policy;
import com.obteria.kplus.model.api.validate.token.ConcurrentStreamInfo;
import com.obteria.kplus.model.api.validate.token.ValidateTokenResponse;
import com.obteria.kplus.model.vod.ModelThematicGroup;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.utility.UtilitySharedPreference;
import com.obteria.kplus.utility.ValidateTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SessionManager {
    /**
     * Null until the first getInstance() call and again after clearInstance().
     */
    private static SessionManager sessionManager = null;
    private boolean playerCall = false;
    private ArrayList<Channel> arrayListChannels;
    private List<com.obteria.kplus.model.api.get.program.guide.Channel> listChannelProgramGuide;
    private String menuTypeToLaunch;
    private long serverTimeMillis = 0;
    private ValidateTimer validateTimer;
    private String lastSelectedChannelId;
    private boolean isCurrentProgramSelectedAsStartover;
    private ArrayList<Program> startOverProgramList;
    private long contentPauseTime = -1;
    private long contentPauseTimeForLivePlayer = -1;
    private boolean showDialogOnResume = true;
    private GetAppConfigDirect getAppConfigDirect = null;
    private GetAccessKey getAccessKey = null;
    private Authentication authentication = null;
    private ValidateTokenResponse validateToken = null;
    private Heartbeat heartbeat = null;
    private ArrayList<ModelDisplayText> notification;
    private FingerPrintResponse fingerPrintResponse;
    private HashMap<String, List<ModelThematicGroup>> thematicResponseMap = new HashMap<>();
    private boolean programSwappedFromRightMenu;

    private String selectedStartOverProgramId;
    private String channelIdToPlay;

    /**
     * Only one pair is kept, so setting a position for new content discards the previous content's
     * position.
     */
    private Pair<Long, Long> vodPlaybackPosition;//content id and playback position
    private HashMap<String, Bundle> instanceStateBundleMap = new HashMap<>();
    private boolean isPasscodeEnteredForLivePlayer = false;
    private boolean isPasscodeLockedForLivePlayer = false;
    private boolean isPasscodeEnteredForVODPlayer = false;
    private boolean isPasscodeLockedForVODPlayer = false;
    /**
     * Static, so unlike the instance fields it survives clearInstance() and is shared by every
     * instance.
     */
    private static boolean isNavigationDrawerOpen;
    private ModelBroadcastSchedule modelBroadcastSchedule;
    private ModelBroadcastScheduleChannelDetail modelBroadcastScheduleChannelDetail;
    private int bannerPosition = 0;
    /**
     * Created eagerly, so getPlayerSession() returns non-null unless setPlayerSession(null) is
     * called.
     */
    private PlayerSession playerSession = new PlayerSession();

    private SessionManager() {
        // Singleton; use getInstance()
    }

    /**
     * Synchronized so that concurrent first calls build a single instance.
     */
    public static synchronized SessionManager getInstance() {
        if (sessionManager == null)
            sessionManager = new SessionManager();
        return sessionManager;
    }

    /**
     * Unregisters and stops the timer before the instance is discarded, so the old timer no longer
     * reacts to bus events; the next getInstance() starts with every instance field at its
     * default.
     */
    public static void clearInstance() {
        if (sessionManager != null && sessionManager.validateTimer != null) {
            OttoBusManager.getInstance().unregister(sessionManager.validateTimer);
            sessionManager.validateTimer.stopTimer();
            sessionManager.validateTimer = null;
        }
        sessionManager = null;
    }

    /**
     * If preferences also yield null, the cache stays null and preferences are read again on each
     * call.
     */
    public GetAppConfigDirect getAppConfigDirect() {
        if (getAppConfigDirect == null)
            getAppConfigDirect = UtilitySharedPreference.getAppConfigDirect();
        return getAppConfigDirect;
    }

    /**
     * Persists first and then caches, so later lazy loads and the in-memory copy agree.
     */
    public void setAppConfigDirect(GetAppConfigDirect getAppConfigDirect) {
        UtilitySharedPreference.setAppConfigDirect(getAppConfigDirect);
        this.getAppConfigDirect = getAppConfigDirect;
    }

    /**
     * Kept in memory only, so it is lost on clearInstance() or process restart.
     */
    public GetAccessKey getAccessKey() {
        return getAccessKey;
    }

    public void setAccessKey(GetAccessKey getAccessKey) {
        this.getAccessKey = getAccessKey;
    }

    public Authentication getAuthentication() {
        if (authentication == null)
            authentication = UtilitySharedPreference.getAuthentication();
        return authentication;
    }

    public void setAuthentication(Authentication authentication) {
        UtilitySharedPreference.setAuthentication(authentication);
        this.authentication = authentication;
    }

    public ValidateTokenResponse getValidateTokenResponse() {
        if (validateToken == null)
            validateToken = UtilitySharedPreference.getValidateTokenResponse();
        return validateToken;
    }

    /**
     * Derives the heartbeat from the response's concurrent-stream info by parsing its interval and
     * max-missed strings; e.g. "30" and "3" give new Policy(30, 3). Missing stream info, or any
     * exception while reading or parsing, leaves the heartbeat null. A null response leaves the
     * heartbeat unchanged.
     */
    public void setValidateTokenResponse(ValidateTokenResponse validateToken) {
        if (validateToken != null) {
            try {
                ConcurrentStreamInfo concurrentStreamInfo = validateToken.getObteriaSession().getConcurrentStreamInfo();

                if (concurrentStreamInfo != null) {
                    int heartbeatInterval = Integer.parseInt(concurrentStreamInfo.getHeartbeatInterval());
                    int maxMissedHeartbeats = Integer.parseInt(concurrentStreamInfo.getMaxMissedHeartbeats());

                    Policy policy = new Policy(heartbeatInterval, maxMissedHeartbeats);
                    Heartbeat heartbeat = new Heartbeat(policy);

                    setHeartbeat(heartbeat);
                } else {
                    setHeartbeat(null);
                }

            } catch (Exception e) {
                UtilityCommon.printStackTrace(e);

                setHeartbeat(null);
            }
        }
        // Also stored when null, which clears the persisted copy.
        UtilitySharedPreference.setValidateTokenResponse(validateToken);
        this.validateToken = validateToken;
    }

    public Heartbeat getHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(Heartbeat heart) {
        this.heartbeat = heart;
    }

    /**
     * Counts as logged in only when a response exists and its auth token is non-null and
     * non-empty; a present response is expected to have non-null BBS data.
     */
    public boolean isUserLoggedIn() {
        ValidateTokenResponse validateToken = getValidateTokenResponse();
        return (validateToken != null && validateToken.getBBSData().getAuthToken() != null && !validateToken.getBBSData().getAuthToken().isEmpty());
    }

    /**
     * Both setters persist null, so the next lazy getter also finds nothing in preferences;
     * analytics are updated only after the login state is gone.
     */
    public void clearUserLoginDetails() {
        sessionManager.setAuthentication(null);
        sessionManager.setValidateTokenResponse(null);
        GoogleAnalyticsManager.updateUserTracking();
    }

    public void setArrayListChannels(ArrayList<Channel> arrayListChannels) {
        this.arrayListChannels = arrayListChannels;
    }

    public ArrayList<Channel> getArrayListChannels() {
        return arrayListChannels;
    }

    public void setListChannelProgramGuide(List<com.obteria.kplus.model.api.get.program.guide.Channel> listChannels) {
        this.listChannelProgramGuide = listChannels;
    }

    public List<com.obteria.kplus.model.api.get.program.guide.Channel> getListChannelProgramGuide() {
        return listChannelProgramGuide;
    }

    /**
     * Read-once: the value is cleared on return, so a second call yields null until
     * setMenuTypeToLaunch() is called again.
     */
    public String getMenuTypeToLaunch() {
        final String copyMenuTypeToLaunch = menuTypeToLaunch;
        menuTypeToLaunch = null;
        return copyMenuTypeToLaunch;
    }

    public void setMenuTypeToLaunch(String menuType) {
        menuTypeToLaunch = menuType;
    }

    /**
     * Creates an empty schedule on demand, so this never returns null.
     */
    public ModelBroadcastSchedule getModelBroadcastSchedule() {
        if (modelBroadcastSchedule == null)
            modelBroadcastSchedule = new ModelBroadcastSchedule();
        return modelBroadcastSchedule;
    }

    public void setModelBroadcastSchedule(ModelBroadcastSchedule mGetProgramBroadcastSchedule) {
        this.modelBroadcastSchedule = mGetProgramBroadcastSchedule;
    }

    public ModelBroadcastScheduleChannelDetail getModelBroadcastScheduleChannelDetail() {
        return modelBroadcastScheduleChannelDetail;
    }

    public void setModelBroadcastScheduleChannelDetail(ModelBroadcastScheduleChannelDetail modelBroadcastScheduleChannelDetail) {
        this.modelBroadcastScheduleChannelDetail = modelBroadcastScheduleChannelDetail;
    }

    /**
     * Creates and registers the timer only once; later calls reuse it and start it again with
     * 10000 ms.
     */
    public void startValidatTimerTick() {
        if (validateTimer == null) {
            validateTimer = new ValidateTimer();
            OttoBusManager.getInstance().register(validateTimer);
        }
        validateTimer.startTimer(10000L);
    }

    /**
     * Same lazy creation as startValidatTimerTick(); the restart also passes the caller's activity
     * name and a callback.
     */
    public void restartValidateTimerTick(String topAct, Callback callBack) {
        if (validateTimer == null) {
            validateTimer = new ValidateTimer();
            OttoBusManager.getInstance().register(validateTimer);
        }
        validateTimer.restartTimer(topAct, 10000L, callBack);
    }

    /**
     * Does nothing until one of the two methods above has created the timer.
     */
    public void sendValidateTokenSilentCall() {
        if (validateTimer != null) {
            validateTimer.validateTokenSilentCall(null);
        }
    }

    public long getServerTimeMillis() {
        return serverTimeMillis;
    }

    public void setServerTimeMillis(long serverTimeMillis) {
        this.serverTimeMillis = serverTimeMillis;
    }

    /**
     * In sync when the server time set here is within 10 minutes (600000 ms) of device time; e.g.
     * a difference of 300000 ms gives true and 700000 ms gives false.
     */
    public boolean isTimeSync() {
        long deviceCurrentUTCTime = UtilityCommon.currentTimeMillis();
        long timeDifference = Math.abs(serverTimeMillis - deviceCurrentUTCTime);
        return timeDifference <= 10 * 60 * 1000;
    }

    public void setLastSelectedChannelId(String channelId) {
        this.lastSelectedChannelId = channelId;
    }

    public String getLastSelectedChannelId() {
        return lastSelectedChannelId;
    }

    public String getSelectedStartOverProgramId() {
        return selectedStartOverProgramId;
    }

    public void setSelectedStartOverProgramId(String selectedStartOverProgramId) {
        this.selectedStartOverProgramId = selectedStartOverProgramId;
    }

    public boolean isCurrentProgramSelectedAsStartover() {
        return isCurrentProgramSelectedAsStartover;
    }

    public void setCurrentProgramSelectedAsStartover(boolean currentProgramSelectedAsStartover) {
        this.isCurrentProgramSelectedAsStartover = currentProgramSelectedAsStartover;
    }

    public ArrayList<Program> getStartOverProgramList() {
        return startOverProgramList;
    }

    public void setStartOverProgramList(ArrayList<Program> startOverProgramList) {
        this.startOverProgramList = startOverProgramList;
    }

    public void setChannelListNavigationDrawerOpenState(boolean isNavigationDrawerOpen) {
        SessionManager.isNavigationDrawerOpen = isNavigationDrawerOpen;
    }

    public boolean isChannelListNavigationDrawerInOpenState() {
        return isNavigationDrawerOpen;
    }

    public ArrayList<ModelDisplayText> getNotification() {
        return notification;
    }

    public void setNotification(ArrayList<ModelDisplayText> notification) {
        this.notification = notification;
    }

    public FingerPrintResponse getFingerPrintResponse() {
        return fingerPrintResponse;
    }

    public void setFingerPrintResponse(FingerPrintResponse fingerPrintResponse) {
        this.fingerPrintResponse = fingerPrintResponse;
    }

    public HashMap<String, List<ModelThematicGroup>> getThematicResponseMap() {
        return thematicResponseMap;
    }

    /**
     * The stored id is unboxed for the comparison with the primitive contentId, so it compares by
     * value; a different id, or no stored pair, gives -1.
     */
    public long getVodPlaybackPosition(long contentId) {
        if (vodPlaybackPosition != null && vodPlaybackPosition.first == contentId)
            return vodPlaybackPosition.second;
        return -1;
    }

    public void setVodPlaybackPosition(long contentId, long position) {
        vodPlaybackPosition = new Pair<>(contentId, position);
    }

    public void setVodIsPasscodeEntered(long contentId, boolean isPasscodeEntered) {
        isPasscodeEnteredForVODPlayer = isPasscodeEntered;
    }

    public boolean getVodIsPasscodeEntered(long contentId) {
        return isPasscodeEnteredForVODPlayer;
    }


    public void setContentPauseTimeForVodPlayer(long contentId, long time) {
        contentPauseTime = time;
    }

    public boolean getShowDialogOnResume(long contentId) {
        return showDialogOnResume;
    }

    public void setShowDialogOnResume(long contentId, boolean status) {
        showDialogOnResume = status;
    }

    public long getContentPauseTimeForVodPlayer(long contentId) {
        return contentPauseTime;
    }

    public void setContentPauseTimeForLivePlayer(long contentId, long time) {
        contentPauseTimeForLivePlayer = time;
    }

    public long getContentPauseTimeForLivePlayer(long contentId) {
        return contentPauseTimeForLivePlayer;
    }

    public void setLiveTvPlayerIsPasscodeEntered(long contentId, boolean isPasscodeEntered) {
        isPasscodeEnteredForLivePlayer = isPasscodeEntered;
    }

    public boolean getLiveTvPlayerIsPasscodeEntered(long contentId) {
        return isPasscodeEnteredForLivePlayer;
    }

    public void setLiveTvPlayerIsPasscodeLocked(long contentId, boolean isPasscodeLocked) {
        isPasscodeLockedForLivePlayer = isPasscodeLocked;
    }

    public boolean getLiveTvPlayerIsPasscodeLocked(long contentId) {
        return isPasscodeLockedForLivePlayer;
    }

    public void setVodIsPasscodeLocked(long contentId, boolean isPasscodeLocked) {
        isPasscodeLockedForVODPlayer = isPasscodeLocked;
    }

    public boolean getVodIsPasscodeLocked(long contentId) {
        return isPasscodeLockedForVODPlayer;
    }

    public void clearVodPlaybackPosition() {
        vodPlaybackPosition = null;
    }

    /**
     * Removes the bundle as it returns it, so it is handed back once; the key is the class name,
     * so all instances of one class share a single slot.
     */
    public Bundle getInstanceStateBundle(Object object) {
        return instanceStateBundleMap.remove(object.getClass().getName());
    }

    /**
     * Replaces any bundle saved earlier under the same class name.
     */
    public void setInstanceStateBundle(Object object, Bundle bundle) {
        instanceStateBundleMap.put(object.getClass().getName(), bundle);
    }

    public int getBannerPosition() {
        return bannerPosition;
    }

    public void setBannerPosition(int bannerPosition) {
        this.bannerPosition = bannerPosition;
    }

    public PlayerSession getPlayerSession() {
        return playerSession;
    }

    /**
     * Swaps in a new object; callers still holding the previous PlayerSession keep using that one.
     */
    public void setPlayerSession(PlayerSession playerSession) {
        this.playerSession = playerSession;
    }

    public boolean isProgramSwappedFromRightMenu() {
        return programSwappedFromRightMenu;
    }

    public void setProgramSwappedFromRightMenu(boolean programSwapedFromRightMenu) {
        this.programSwappedFromRightMenu = programSwapedFromRightMenu;
    }
}
