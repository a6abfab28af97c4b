/*
 * Wraps a native Android media player: public methods forward playback, track, display and
 * configuration calls to native code, and native code reports events back through
 * postEventFromNative. Each instance builds an EventHandler on a Looper chosen at construction, so
 * native events are queued and listener callbacks run on that looper's thread, not on the thread
 * native code posts from. Construction also registers a headset-plug receiver that passes
 * connection changes to native code, and release() unregisters it after freeing the native player.
 * start, stop, pause, reset and release update the stay-awake state before delegating. The locale
 * helpers turn a language id or locale option into a track index for selectTrack.
 */
package com.obteria.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ir.app.ApplicationManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ObteriaAndroidPlayerAPI
{

    public static final String MEDIA_TYPE_DASH = "dash";
    public static final String MEDIA_TYPE_IISSS = "iisss";
    public static final String MEDIA_TYPE_HLS = "hls";
    public static final String MEDIA_TYPE_MP4 = "mp4";
    public static final String MEDIA_TYPE_TS = "ts";
    public static final String MEDIA_TYPE_CFF = "cff";
    public static final String MEDIA_TYPE_RTSP = "rtsp";
    public static final String MEDIA_TYPE_ENVELOPE = "envelope";
    public static final String MEDIA_TYPE_UNKNOWN = "unknown";

    public static final int OMX_CODEC_ERROR = 1000;
    public static final int MEDIA_ERROR_UNKNOWN = 1;
    public static final int MEDIA_ERROR_SERVER_DIED = 100;

    /**
     * Data not valid for progressive playback.
     */
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;

    /**
     * Unspecified media player info.
     */
    public static final int MEDIA_INFO_UNKNOWN = 1;

    /**
     * The video is too complex for the decoder: it can't decode frames fast
     * enough. Possibly only the audio plays fine at this stage.
     */
    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;

    /**
     * Playback is paused to fill buffers.
     */
    public static final int MEDIA_INFO_BUFFERING_START = 701;

    /**
     * Playback is resuming after filling buffers.
     */
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    /**
     * Bad interleaving means that a media has been improperly interleaved or
     * not interleaved at all, e.g has all the video samples first then all the
     * audio ones. Video is playing but a lot of disk seek may be happening.
     */
    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;

    /**
     * The media cannot be seeked (e.g live stream)
     */
    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;

    /**
     * A new set of metadata is available.
     */
    public static final int MEDIA_INFO_METADATA_UPDATE = 802;

    /**
     * The player changed tracks; the extra value carries the current stream
     * information (see {@link #getStreamInfo()}).
     */
    public static final int MEDIA_INFO_TRACK_CHANGE = 803;

    /**
     * Multiple audio tracks were detected by the player.
     */
    public static final int MEDIA_INFO_MULTIPLE_AUDIO_DETECTED = 804;
    public static final int MEDIA_INFO_SUBTITLE_DETECTED = 805;

    /**
     * Stream has changed bit rate.
     */
    public static final int MEDIA_INFO_NEW_BITRATE = 806;

    /**
     * OPL has changed.
     */
    public static final int MEDIA_INFO_OPL_CHANGED = 807;

    /**
     * Duration of stream has changed.
     */
    public static final int MEDIA_INFO_DURATION_CHANGED = 808;

    /**
     * Invalid subtitle was detected by player.
     */
    public static final int MEDIA_INFO_INVALID_SUBTITLE_DETECTED = 809;

    /**
     * I-Frame stream was detected by player and is available for scrubbing.
     */
    public static final int MEDIA_INFO_IFRAME_AVALIABLE = 810;
    
    /**
     * The MEDIA_INFO_* codes reach OnInfoListener.onInfo as its what argument: native MEDIA_INFO
     * messages carry them in arg1, while MEDIA_INFO_NEW_BITRATE and MEDIA_INFO_OPL_CHANGED are
     * also built by EventHandler from MEDIA_BITRATE and MEDIA_OPL_CHANGED messages.
     */
    public static final int MEDIA_INFO_SCRUBBING_STATUS = 811;
    public static final int MEDIA_INFO_SEGMENT_UNAVAILABLE = 812;
    public static final int MEDIA_INFO_SECURITY_WARNING = 2000;    
    

    /**
     * Keys for setOption and getOption; the codes are not contiguous, so each is a fixed value
     * handed to native code unchanged.
     */
    public static final int  OPTION_MIN_BITRATE        = 7; /* Minimum bit rate */  
    public static final int  OPTION_MAX_BITRATE        = 8; /* Maximum bit rate */   
    public static final int  OPTION_START_BITRATE      = 29; /* Start bit rate */
  
    
    /**
     * Track type codes passed to getTrackCount, getSelectedTrack, getTrackInfo and selectTrack;
     * the locale helpers below use only the audio and subtitle codes.
     */
    public static final int MEDIA_TRACK_TYPE_UNKNOWN = 0;
    public static final int MEDIA_TRACK_TYPE_VIDEO = 1;
    public static final int MEDIA_TRACK_TYPE_AUDIO = 2;
    public static final int MEDIA_TRACK_TYPE_SUBTITLE = 4;
    
    /**
     * Passed as the what argument of onSubtitle, one for each of the DISPLAY_TEXT, DISPLAY_WEBVTT
     * and DISPLAY_TTML messages.
     */
    public static final int SUBTITLE_CC                = 1;
    public static final int SUBTITLE_WEBVTT            = 2;
    public static final int SUBTITLE_TTML              = 3;   

    /**
     * EventHandler treats 0 here as no native player and drops every message while it holds 0.
     */
    private int mNativeContext; // accessed by native methods

    private int mNativeSurfaceTexture; // accessed by native methods

    /**
     * Stays null only when neither the calling thread nor the main thread has a looper;
     * postEventFromNative then drops every event.
     */
    private EventHandler mEventHandler;

    private OnBufferingUpdateListener mOnBufferingUpdateListener;

    private OnCompletionListener mOnCompletionListener;

    private OnErrorListener mOnErrorListener;

    private OnInfoListener mOnInfoListener;

    private OnPreparedListener mOnPreparedListener;

    private OnSeekCompleteListener mOnSeekCompleteListener;

    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    private OnSubtitleListener mOnSubtitleListener;

    private OnStartedListener mOnStartedListener;
    
    private OnTimedMetaDataListener mOnTimedMetaDataListener;    

    private final Context mContext;
    private HeadsetReceiver mReceiver;

    
    /**
     * Nothing shown assigns a lock, and stayAwake skips all wake-lock handling while this is null.
     */
    private PowerManager.WakeLock mWakeLock = null;    
    
    /**
     * Keep-screen-on is applied only when both this and mStayAwake are true; mStayAwake holds the
     * last value passed to stayAwake.
     */
    private boolean mScreenOnWhilePlaying;
    private boolean mStayAwake;
    /**
     * Set only by setDisplay(SurfaceHolder); when a bare Surface is given the holder is left as it
     * was and keeps receiving keep-screen-on updates.
     */
    private SurfaceHolder mSurfaceHolder;
    /**
     * Static, so one instance is shared by every player in the process; it stays null if
     * construction throws, letting a later JAC-enabled player try again.
     */
    static private ApplicationManager m_AM = null;
    private static final String TAG = "ObteriaAndroidPlayerAPI";
    
    /**
     * Written only by EventHandler on MEDIA_INFO_TRACK_CHANGE, from that message's arg2, and read
     * back by getStreamInfo.
     */
    public int mStreamInfo = STREAM_INFO_NONE; // Current stream information based on MEDIA_INFO_TRACK_CHANGE messages

    public static final int STREAM_INFO_NONE = 0;
    public static final int STREAM_INFO_AUDIO = 1;
    public static final int STREAM_INFO_VIDEO = 2;
    
    public static native void deleteLicenseStore();
    
    public static String getVersion()
    {
    	// Native code fills the shared static buffer and returns the byte count; a count of 0 or
    	// less yields an empty string, otherwise the first nRetLen bytes are decoded with the
    	// platform default charset.
    	int nRetLen = _getVersionDescription(mVersion, MAX_VERSION_SIZE);
    	
    	if (nRetLen <= 0) 
    	return "";
    	else
    	return new String(mVersion,0,nRetLen);
    }   
    
    /**
     * Same as the two-argument constructor with enableJac set to false.
     */
    public ObteriaAndroidPlayerAPI(Context context) {
         mContext = context;
    	 initPlayer(false); //Disabling JAC by default 

    }

    public ObteriaAndroidPlayerAPI(Context context, boolean enableJac) {
        mContext = context;
        initPlayer(enableJac);
    }
    
    private void initPlayer(boolean enableJac) 
    {
        
        Looper looper;
        // Events are delivered on the constructing thread's looper when it has one, otherwise on
        // the main thread's; listeners must expect to run on that thread.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }

        // Start ApplicationManager
        
        if(enableJac)
        {
        // Only the first JAC-enabled player in the process creates the manager; any exception from
        // the constructor is caught and the player continues without it.
        if(null == m_AM)
        {
            AppLog.log(TAG,"enable JAC");
            try
            {
            AppLog.log("JAC","To start ApplicationManager");
            m_AM = new ApplicationManager("DALVIKVM",
                    mContext.getApplicationContext(), null);
            AppLog.log("JAC","ApplicationManager started");
            }
            catch(Exception e)
            {
                
            }
        }
        }
        
        // The app data path and the headset receiver are set before native_setup, so native setup
        // already sees the path.
        setAppDataPath(mContext.getApplicationContext().getFilesDir().getAbsolutePath());
        // Every constructed player registers a receiver here; release() is the only place that
        // unregisters it.
        mReceiver = new HeadsetReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        mContext.registerReceiver(mReceiver, intentFilter);              
        
        // Native setup requires a weak reference to our object.
        native_setup(new WeakReference<ObteriaAndroidPlayerAPI>(this), mContext.getApplicationContext());
    }

    
    static {
        // Runs once when the class loads, before any constructor can reach native_setup.
        native_init();
    }   

    public native void setDataSource(String cpd, Map<String, String> header,
            String mediaType, int drmScheme, String assetId, String initData)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException;

    public native void setMediaDrmCallback(Object mediaDrmCb, Object cbCtx);

    public native void setAudioStreamType(int streamtype);
    
    public native void setAudioCapabilities(int[] capabilities, int audioStreamTypeSize);
    
    public native void setConfigFile(String externalHls, String configfile);

    public native int getProperty(String key);

    public native void setProperty(String key, int value);
    
    public native void addHTTPHeaders(Map<String, String> header);
    
    public native void clearHTTPHeaders();
    
    public native void setOption(int Key, long OptValue);
    
    public native long getOption(int Key);
    
    public native boolean isPlaying();

    public native void setScrubbingDisplay(Surface surface);
    
    public native int isScrubbingSupported();
    
    public native void seekScrubbingTo(int timeMs);
    
    public native int isLive();
    
    public native int getVideoWidth();
    
    public native int getVideoHeight();
    
    public native int getDuration();
    
    public native int getCurrentPosition();
    
    public native void prepare() throws IOException, IllegalStateException;
    
    public native void prepareAsync() throws IllegalStateException;
    
    public native void seekTo(int msec) throws IllegalStateException;
    
    public native boolean selectTrack(int mediaType, int index, boolean select);
    
    public native int getTrackCount(int mediaType);
    
    public native int getSelectedTrack(int mediaType);
    
    public native ActiveCloakLocaleOption getTrackInfo(int mediaType, int index);
    
    public native void setClosedCaption(boolean enable);
    
    public native void setBackgroundPlaybackMode(boolean enable);
    
    public native void setRemoteDisplayState(int state, int widthPixels,
            boolean hdpiPadding, boolean bCustomHLSLayout);
    
    public native void setLogLevel(int level);
    
    private static final native void native_init();

    private final native void native_setup(Object weakObj, Object context);

    // Called from native code to post player events to the event handler.
    private static void postEventFromNative(Object playerRef, int what, int arg1, int arg2, Object obj) {
        // The weak reference can already be cleared when native code posts an event; get() then
        // returns null and the event is dropped.
        ObteriaAndroidPlayerAPI player = (ObteriaAndroidPlayerAPI) ((WeakReference) playerRef).get();
        if (player == null) {
            return;
        }
        // sendMessage only queues the event, so the listener runs later on the handler's looper
        // thread, not inside this native call.
        if (player.mEventHandler != null) {
            Message msg = player.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            player.mEventHandler.sendMessage(msg);
        }
    }

    public static native void setAppDataPath(String appDataPath);
    
    private native void setHeadsetState(boolean bConnState);
    
    private static final int MAX_VERSION_SIZE = 2048;
    /**
     * Static and shared by all getVersion calls; MAX_VERSION_SIZE is passed as its capacity so
     * native code can bound what it writes.
     */
    private static byte[] mVersion = new byte[MAX_VERSION_SIZE];
    private native void _pause() throws IllegalStateException;
    private native void _stop() throws IllegalStateException;

    private native void _release();
    private native void _reset();
    private native void _setVideoSurface(Surface surface);
    private native void _dettachVideoSurface();
    private native void _start() throws IllegalStateException;
    private native Map _getInfo();
    private static native int _getVersionDescription(byte[] object, int nSize);





    public Map getInfo() {
        return _getInfo();
    }

    /**
     * Asks native code for the count, then fetches each index from 0 to count - 1; a count of 0 or
     * less gives an empty list.
     */
    public List getAvailableAudioOptions() {
        List availOptions = new ArrayList();
        int i, count = getTrackCount(MEDIA_TRACK_TYPE_AUDIO);
        for (i = 0; i < count; i++)
            availOptions.add(getTrackInfo(MEDIA_TRACK_TYPE_AUDIO, i));
        return availOptions;
    }

    public List getAvailableSubtitleOptions() {
        List availOptions = new ArrayList();
        int i, count = getTrackCount(MEDIA_TRACK_TYPE_SUBTITLE);
        for (i = 0; i < count; i++)
            availOptions.add(getTrackInfo(MEDIA_TRACK_TYPE_SUBTITLE, i));
        return availOptions;
    }

    /**
     * The selected index goes straight to getTrackInfo; a null option yields null, otherwise its
     * language id.
     */
    public String getSelectedAudioLocale() {
        String retVal = null;
        int index = getSelectedTrack(MEDIA_TRACK_TYPE_AUDIO);
        ActiveCloakLocaleOption selectedOption = getTrackInfo(
                MEDIA_TRACK_TYPE_AUDIO, index);
        if (null != selectedOption)
            retVal = selectedOption.getLanguageId();
        return retVal;
    }

    public ActiveCloakLocaleOption getSelectedAudioLocaleOption() {
        int index = getSelectedTrack(MEDIA_TRACK_TYPE_AUDIO);
        return getTrackInfo(MEDIA_TRACK_TYPE_AUDIO, index);
    }

    public String getSelectedSubtitlesLocale() {
        String retVal = null;
        int index = getSelectedTrack(MEDIA_TRACK_TYPE_SUBTITLE);
        ActiveCloakLocaleOption selectedOption = getTrackInfo(
                MEDIA_TRACK_TYPE_SUBTITLE, index);
        if (null != selectedOption)
            retVal = selectedOption.getLanguageId();
        return retVal;
    }

    public ActiveCloakLocaleOption getSelectedSubtitlesLocaleOption() {
        int index = getSelectedTrack(MEDIA_TRACK_TYPE_SUBTITLE);
        return getTrackInfo(MEDIA_TRACK_TYPE_SUBTITLE, index);
    }
    
    /**
     * Returns the arg2 of the last MEDIA_INFO_TRACK_CHANGE seen, or STREAM_INFO_NONE before any
     * arrives.
     */
    public int getStreamInfo()
    {
        return mStreamInfo;        
    }

    /**
     * Selects the first audio track whose language id equals locale, or deselects with index -1
     * when locale is null. Example: options [en, fr] and locale fr stops the loop at i = 1 and
     * calls selectTrack(AUDIO, 1, true); locale de ends the loop at i = 2, which fails the range
     * check, so nothing is called.
     */
    public void setSelectedAudioLocale(String locale) {
        int i = -1;
        List availOptions = getAvailableAudioOptions();
        if (locale == null) //just deselect track
            i = -1;
        else for (i = 0; i < availOptions.size(); i++) {
            if (((ActiveCloakLocaleOption) availOptions.get(i)).getLanguageId()
                    .equals(locale))
                break;
        }
        // Allows either the deselect index -1 or a found index, and only when at least one audio
        // track exists; with no tracks, even a null locale calls nothing.
        if ((i == -1 || (i >= 0 && i < availOptions.size()))
                && availOptions.size() > 0) {
            selectTrack(MEDIA_TRACK_TYPE_AUDIO, i, i != -1);
        }
    }

    /**
     * Like setSelectedAudioLocale, but a track matches only when both its language id and its
     * language name equal the option's, so a matching id with a different name keeps the search
     * going.
     */
    public void setSelectedAudioLocaleOption(ActiveCloakLocaleOption option) {
        int i = -1;
        List availOptions = getAvailableAudioOptions();
        if (option == null) //just deselect track
            i = -1;
        else for (i = 0; i < availOptions.size(); i++) {
            if (((ActiveCloakLocaleOption) availOptions.get(i)).getLanguageId()
                    .equals(option.getLanguageId()))
            {
                if(((ActiveCloakLocaleOption) availOptions.get(i)).getLanguageName().equals(option.getLanguageName()))
                    break;
            }           
        }
        if ((i == -1 || (i >= 0 && i < availOptions.size()))
                && availOptions.size() > 0) {
            selectTrack(MEDIA_TRACK_TYPE_AUDIO, i, i != -1);
        }        
    }

    /**
     * Same matching as setSelectedAudioLocale, applied to subtitle tracks: first language id match
     * wins, null deselects with -1, and no match or no tracks leaves the selection unchanged.
     */
    public void setSelectedSubtitlesLocale(String locale) {
        int i = -1;
        List availOptions = getAvailableSubtitleOptions();
        if (locale == null) //just deselect track
            i = -1;
        else for (i = 0; i < availOptions.size(); i++) {
            if (((ActiveCloakLocaleOption) availOptions.get(i)).getLanguageId()
                    .equals(locale))
                break;
        }
        if ((i == -1 || (i >= 0 && i < availOptions.size()))
                && availOptions.size() > 0) {
            selectTrack(MEDIA_TRACK_TYPE_SUBTITLE, i, i != -1);
        }
    }

    /**
     * Subtitle form of setSelectedAudioLocaleOption: a track must match both language id and
     * language name, and null deselects when any subtitle track exists.
     */
    public void setSelectedSubtitlesLocaleOption(ActiveCloakLocaleOption option) 
    {
        int i = -1;
        List availOptions = getAvailableSubtitleOptions();
        if (option == null)
        {
            i = -1;
        }
        else for (i = 0; i < availOptions.size(); i++) {
            if (((ActiveCloakLocaleOption) availOptions.get(i)).getLanguageId()
                    .equals(option.getLanguageId()))
            {
                if(((ActiveCloakLocaleOption) availOptions.get(i)).getLanguageName().equals(option.getLanguageName()))
                    break;
            }
        }
        if ((i == -1 || (i >= 0 && i < availOptions.size()))
                && availOptions.size() > 0) 
        {
            selectTrack(MEDIA_TRACK_TYPE_SUBTITLE, i, i != -1);
        }         
    }    

    /**
     * Acquires or releases the wake lock only when its held state differs from the request, so
     * repeated calls never stack acquisitions, then records the flag and refreshes keep-screen-on.
     */
    private void stayAwake(boolean awake) {
        if (mWakeLock != null) {
            if (awake && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            } else if (!awake && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
        mStayAwake = awake;
        updateSurfaceScreenOn();
    }

    /**
     * With no stored holder this does nothing, so a bare Surface display never gets
     * keep-screen-on.
     */
    private void updateSurfaceScreenOn() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder
                    .setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
        }
    }

    /**
     * Stores the holder for later keep-screen-on updates; a null holder passes a null surface to
     * native code.
     */
    public void setDisplay(SurfaceHolder sh) {
        mSurfaceHolder = sh;
        Surface surface;
        if (sh != null) {
            surface = sh.getSurface();
        } else {
            surface = null;
        }
        setDisplay(surface);
    }

    /**
     * Calls view.getHolder(), so view must not be null.
     */
    public void setDisplay(SurfaceView view) {
        setDisplay(view.getHolder());
    }

    /**
     * Hands the surface to native code first, then reapplies keep-screen-on to the stored holder.
     */
    public void setDisplay(Surface surface) {
        _setVideoSurface(surface);
        updateSurfaceScreenOn();
    }

    public void dettachDisplay() {
        _dettachVideoSurface();
    }

    /**
     * The stay-awake state is set before the native start, so it is already true if native code
     * throws.
     */
    public void start() throws IllegalStateException {
        stayAwake(true);
        _start();
    }

    public void stop() throws IllegalStateException {
        stayAwake(false);
        _stop();
    }

    public void pause() throws IllegalStateException {
        stayAwake(false);
        _pause();
    }

    /**
     * Ends stay-awake and frees the native player, then unregisters the headset receiver; clearing
     * mReceiver makes a second release skip the unregister call.
     */
    public void release() {
        stayAwake(false);
        updateSurfaceScreenOn();
        _release();        
        if(mReceiver != null)
        {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;   
        }
    }

    /**
     * Drops the stay-awake state but keeps the receiver registered, unlike release.
     */
    public void reset() {
        stayAwake(false);
        _reset();
    }

    public interface OnStartedListener {
        void onStarted(ObteriaAndroidPlayerAPI player);
    }
    
    public interface OnPreparedListener {
        void onPrepared(ObteriaAndroidPlayerAPI player);
    }

    public interface OnCompletionListener {
        void onCompletion(ObteriaAndroidPlayerAPI player);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(ObteriaAndroidPlayerAPI player, int percent);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(ObteriaAndroidPlayerAPI player);
    }

    /**
     * Receives msg.obj of MEDIA_TIMED_TEXT messages unchanged.
     */
    public interface OnTimedMetaDataListener 
    {
        void OnTimedMetaData(ObteriaAndroidPlayerAPI player, Object data);
    }
    
    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(ObteriaAndroidPlayerAPI player, int width,
                int height);
    }

    /**
     * The return value is not read by EventHandler.
     */
    public interface OnInfoListener {
        boolean onInfo(ObteriaAndroidPlayerAPI player, int what, int extra, Object arg);
    }
    
    /**
     * Returning true tells EventHandler the error was handled and suppresses the completion
     * callback; returning false, or having no listener, leads to onCompletion.
     */
    public interface OnErrorListener {
        boolean onError(ObteriaAndroidPlayerAPI player, int what, int extra);
    }

    /**
     * what is one of SUBTITLE_CC, SUBTITLE_WEBVTT or SUBTITLE_TTML; updatedParts is the message
     * object cast to Object[].
     */
    public interface OnSubtitleListener {
        boolean onSubtitle(int what, Object[] updatedParts);
    }

    /**
     * Each setter keeps one listener of its kind, replacing any earlier one; passing null stops
     * that callback, since EventHandler checks for null before each call.
     */
    public void setOnStartedListener(OnStartedListener cb) {
        mOnStartedListener = cb;
    }

    public void setOnPreparedListener(OnPreparedListener cb) {
        mOnPreparedListener = cb;
    }

    public void setOnCompletionListener(OnCompletionListener cb) {
        mOnCompletionListener = cb;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener cb) {
        mOnBufferingUpdateListener = cb;
    }

    public void setOnTimedMetaDataListener(OnTimedMetaDataListener cb) 
    {
        mOnTimedMetaDataListener = cb;
    }    
    
    public void setOnSeekCompleteListener(OnSeekCompleteListener cb) {
        mOnSeekCompleteListener = cb;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener cb) {
        mOnVideoSizeChangedListener = cb;
    }
    
    public void setOnErrorListener(OnErrorListener cb) {
        mOnErrorListener = cb;
    }

    public void setOnInfoListener(OnInfoListener cb) {
        mOnInfoListener = cb;
    }
    
    public void setOnSubtitleListener(OnSubtitleListener cb) {
        mOnSubtitleListener = cb;
    }

	/**
	 * Forwards headset plug broadcasts to native code for the player it was built with.
	 */
	private class HeadsetReceiver extends BroadcastReceiver
    {
        private ObteriaAndroidPlayerAPI player = null;
        
        public HeadsetReceiver(ObteriaAndroidPlayerAPI player)
        {
            super();
            this.player = player;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG))
            {
                // A state extra of 1 means connected; any other value, including a missing extra
                // read as 0, means disconnected.
                int state = intent.getIntExtra("state", 0);
                boolean bConnState = state == 1;
                player.setHeadsetState(bConnState);
            }
        }
    }
    /**
     * Turns native event codes into listener calls; listener fields are read at dispatch time, so
     * a listener set after an event was queued still receives it.
     */
    private class EventHandler extends Handler {
        private ObteriaAndroidPlayerAPI player;

        public EventHandler(ObteriaAndroidPlayerAPI player, Looper looper) {
            super(looper);
            this.player = player;
        }

        @Override
        public void handleMessage(Message msg) {
            // Any exception thrown during dispatch, including one from a listener or a failed
            // Object[] cast, is caught here and not rethrown to the looper.
            try{
            
            if (player.mNativeContext == 0) {
                return;
            }
            switch (msg.what) {
            
            case MEDIA_NOP:

                break;
                
            case MEDIA_PREPARED:
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(player);
                }
                break;

            case MEDIA_PLAYBACK_STARTED:
                if (mOnStartedListener != null) {
                    mOnStartedListener.onStarted(player);
                }
                break;
                
            // Notifies completion first, then ends stay-awake, so the listener still sees the
            // awake state.
            case MEDIA_PLAYBACK_COMPLETE:
                if (mOnCompletionListener != null)
                    mOnCompletionListener.onCompletion(player);
                stayAwake(false);
                break;

            case MEDIA_BUFFERING_UPDATE:
                if (mOnBufferingUpdateListener != null)
                    mOnBufferingUpdateListener.onBufferingUpdate(player,
                            msg.arg1);
                break;

            case MEDIA_SEEK_COMPLETE:
                if (mOnSeekCompleteListener != null)
                    mOnSeekCompleteListener.onSeekComplete(player);
                break;

            case MEDIA_SET_VIDEO_SIZE:
                if (mOnVideoSizeChangedListener != null)
                    mOnVideoSizeChangedListener.onVideoSizeChanged(player,
                            msg.arg1, msg.arg2);
                break;
            // MEDIA_OPL_CHANGED and MEDIA_BITRATE are reported through onInfo with the matching
            // MEDIA_INFO_* code as what, arg1 as extra and a null object.
            case MEDIA_OPL_CHANGED:
                if (mOnInfoListener != null)
                    mOnInfoListener.onInfo(player, MEDIA_INFO_OPL_CHANGED,
                            msg.arg1, null);
                break;
            case MEDIA_BITRATE:
                if (mOnInfoListener != null)
                    mOnInfoListener.onInfo(player, MEDIA_INFO_NEW_BITRATE,
                            msg.arg1, null);
                break;
            case MEDIA_TIMED_TEXT:
                if (mOnTimedMetaDataListener != null) 
                {
                    mOnTimedMetaDataListener.OnTimedMetaData(player, msg.obj);
                }
                break;                
            case MEDIA_ERROR:
                boolean error_was_handled = false;
                if (mOnErrorListener != null) {
                    error_was_handled = mOnErrorListener.onError(player,
                            msg.arg1, msg.arg2);
                }
                // Completion follows an error only when the error listener is missing or returned
                // false; stay-awake ends in every case.
                if (mOnCompletionListener != null && !error_was_handled) {
                    mOnCompletionListener.onCompletion(player);
                }
                stayAwake(false);
                break;

            case MEDIA_INFO:
                if (msg.arg1 != MEDIA_INFO_VIDEO_TRACK_LAGGING) {
                }
                // mStreamInfo is updated before onInfo runs, so a listener calling getStreamInfo
                // already sees the new value.
                if (msg.arg1 == MEDIA_INFO_TRACK_CHANGE)
                    mStreamInfo = msg.arg2;
                if (mOnInfoListener != null)
                    mOnInfoListener.onInfo(player, msg.arg1, msg.arg2, msg.obj);
                break;

            // The three DISPLAY_* cases differ only in the subtitle type passed; msg.obj must be
            // an Object[] or the cast throws.
            case DISPLAY_TEXT:

                if (mOnSubtitleListener != null)
                    mOnSubtitleListener.onSubtitle(SUBTITLE_CC, (Object[])msg.obj);
                break;                
         	   
            case DISPLAY_WEBVTT:
            	if (mOnSubtitleListener != null)
                 mOnSubtitleListener.onSubtitle(SUBTITLE_WEBVTT, (Object[])msg.obj);                    
            	break;


            case DISPLAY_TTML:
            	if (mOnSubtitleListener != null)
                 mOnSubtitleListener.onSubtitle(SUBTITLE_TTML, (Object[])msg.obj);                    
            	break;
            	
            
            } // switch
            }catch (Exception e){

            }

        }
    }

    /**
     * Event codes compared against the what value native code passes to postEventFromNative;
     * changing one here changes which case, if any, handles that event.
     */
    private static final int MEDIA_NOP = 0;
    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_BUFFERING_UPDATE = 3;
    private static final int MEDIA_SEEK_COMPLETE = 4;
    private static final int MEDIA_SET_VIDEO_SIZE = 5;
    private static final int MEDIA_BITRATE = 6;
    private static final int MEDIA_CODEC_INFO = 7;
    private static final int MEDIA_OPL_CHANGED = 8;    
    private static final int MEDIA_TIMED_TEXT = 99;
    private static final int MEDIA_ERROR = 100;
    private static final int MEDIA_INFO = 200;
    private static final int DISPLAY_TEXT = 8008;
    private static final int DISPLAY_WEBVTT = 8010;
    private static final int DISPLAY_TTML = 8012;    
    private static final int MEDIA_PLAYBACK_STARTED = 201;
    
}
