/*
 * Defines the abstract base for media playback engines and a static registry that finds, builds
 * and caches concrete engines by reflection. Candidate classes come from a fixed list of
 * "PlayerEngine_" suffixes, filtered by the selected player name, and each one is constructed with
 * its no-argument constructor so that getName can be checked. loadEngine either reuses a cached
 * engine through setup or builds a fresh one and caches whatever attachEngine returns, which then
 * becomes the current engine. All state is static and shared: the selected name, the cache, the
 * current engine, mode flags and an integer property map. Per-engine DRM switches are reached by
 * reflection on static methods of the selected engine class.
 */
package com.obteria.media;

import android.app.Activity;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PlayerEngine
{
    private static String           LOG_TAG = "PlayerEngine";
    /**
     * The engine last returned by loadEngine, or null if that call found nothing; unloadEngine
     * acts on it.
     */
    private static PlayerEngine     currentEngine = null;
    /**
     * Set to 1 by loadEngine when srcType is 1, and to 0 for any other value; stays -1 until
     * loadEngine first runs.
     */
    protected static int			engineMode = -1;
    /**
     * Holds the raw srcType from the latest loadEngine call, and is -1 before that.
     */
    protected static int            sourceType = -1;
    /**
     * Only read and written through setOplEnforceFlag and getOplEnforceFlag; starts false.
     */
    protected static boolean		oplEnforceFlag = false;
    
    // Get Media Info
    static String avgDecodedFps			= "AveDecodedFPS";
    /**
     * Fixed text labels shared with subclasses in this package; some values repeat, since itemType
     * and typeValue are both "Type", id and infoId are both "ID", and itemName and infoName are
     * both "Name", so a lookup by value cannot tell those pairs apart.
     */
    static String avgDisplayedFps		= "AveDisplayedFPS";
    static String decodedFrames			= "DecodedFrames";
    static String displayedFrames		= "DisplayedFrames";
    static String totalDecodedFrames    = "TotalDecodedFrames";
    static String totalDisplayedFrames  = "TotalDisplayedFrames";
    
    static String mediaType				= "MediaType";
    static String mediaDuration			= "MediaDuration";
    static String videoCodecClass       = "VideoCodecClass";
    static String videoCodec			= "VideoCodec";
    static String videoFourCc           = "VideoFourCC";
    static String videoProfile			= "VideoProfile";
    static String videoLevel			= "VideoLevel";

    static String videoCodecError		= "VideoCodecError";
    static String videoWidth			= "VideoWidth";
    static String videoHeight			= "VideoHeight";
    static String videoFrameRate		= "VideoFrameRate";
    static String videoBitRate			= "VideoBitRate";
    static String audioCodec			= "AudioCodec";
    static String audioFourCc			= "AudioFourCC";
    static String audioSamplingRate	    = "AudioSamplingRate";
    static String audioChannelCount	    = "AudioNumOfChannel";
    
    static String audioBitRate			= "AudioBitRate";
    static String isSeekable			= "IsSeekable";
    static String isPausable			= "IsPausable";
    static String id3Tag				= "ID3Tag";
    
    // Stream IDs per stream type
    static String currVideoStreamId		= "CurrVideoStreamID";
    static String currAudioStreamId		= "CurrAudioStreamID";
    static String currTextStreamId			= "CurrTextStreamID";
    
    static String streamCount			= "StreamNum";
    static String streamInformation		= "ArrStreamInformation";
    static String captionLanguages		= "CaptionLanguages";
    
    static String originalChannelCount	    = "OriginalChannelCount";
    static String audioDownMixed		    = "AudioDownMixed";
    static String encodingType			= "EncodingType";
    static String textData				= "TextData";
    static String pictureData			= "PictureData";
    static String mimeType				= "MimeType";
    
    static String title					= "Title";
    static String album					= "Album";
    static String artist				= "Artist";
    static String date					= "Date";
    static String genre					= "Genre";
    static String sessionInfo			= "SessionInfo";
    static String trackName				= "TrackName";
    static String year					= "Year";
    static String picture				= "Picture";
    static String lyric					= "Lyric";
    static String privateFrame			= "PrivateFrame";
    static String comment				= "Comment";
    static String text					= "Text";
    
    // Get Custom Attribute Info
    static String id					= "ID";
    static String itemType				= "Type";
    static String itemName				= "Name";
    static String language				= "Language";
    
    // Get Track and Custom Att List
    static String attrCount				= "AttrCount";
    static String trackCount			= "TrackCount";
    
    static String currTrackId				= "CurrTrackID";
    static String currCustomAttrId			= "CurrCustomAttrID";
    static String isIframeTrack		= "IsIframeTrack";
    static String isDisabled					= "IsDisabled";
    static String trackInfo					= "TrackInfo";
    static String customAttrInfo			= "CustomAttrInfo";
    static String trackId					= "TrackID";
    static String customAttribId			= "CustomAttribID";
    
    // TrackInfo
    static String bandWidth				= "BandWidth";
    
    // TrackInfo following Item Type
    static String typeValue            = "Type";
    static String codecType				= "CodecType";
    
    // GetTrackInfo for Attribute swap of a given track
    static String valid					= "Valid";
    static String reason				= "Reason";
    
    // CustomAttr Info
    static String infoId				= "ID";
    static String infoName				= "Name";
    static String value				    = "Value";
    
    // GetHeaderInfo 
    static String videoPassThrough	    = "VideoPassThrough";
    static String videoMimeType	    = "VideoMimeType";
    static String audioPassThrough	    = "AudioPassThrough";
    static String audioMimeType		= "AudioMimeType";
    
    	/**
       * The core methods
       */
    public abstract PlayerEngine setup(Activity activity, String content,
            VideoView videoView, SurfaceView surfaceView, FrameLayout hiddenWebView, PlayerEngineCallbacks callbacks);
    
    public void setHttpHeaders(String HttpHeaders)
            throws ActiveCloakException {
        // The base version always throws with code 4100, so only subclasses that override it
        // accept headers.
        throw new ActiveCloakException(4100, "Result: 4100");
    }
    
    public abstract void setUrl(String content);
    public abstract void displayRenderable(Renderable renderable);
    public abstract void removeRenderable(Renderable renderable);
    public abstract void play();
    public abstract void start(Activity act, int position);
    /**
     * By default the two option arguments are dropped and the two-argument start handles the call.
     */
    public void start(Activity act, int position, ActiveCloakLocaleOption drmOrNon, ActiveCloakLocaleOption audOrSub) {
        this.start(act, position);
    }
    public abstract void pause();
    public abstract void stop();
    public abstract void resume();
    public abstract void seekScrubbingTo(int msec);
    public abstract void seekTo(int msec);
    public abstract boolean isPlaying();
    public abstract boolean isLive();
    public abstract boolean isScrubbingSupported();
    
    public abstract void setScrubbingDisplay(SurfaceView scrubbingView);
    public abstract int getCurrentPosition();
    public abstract int getDuration();
    public abstract int getBufferStatus();
    public abstract int getVideoWidth();
    public abstract int getVideoHeight();
    public abstract Map getContentInfo();
    public abstract int getBitRate();
    public abstract boolean supportsHttps();
    public abstract void setClosedCaptionEnabled(boolean enabled);
    public abstract void setWaitAdvertisementEnabled(boolean enabled);
    public abstract boolean supportsHls();
    public abstract boolean supportsIis();
    public abstract void releasePlayer();
    public abstract int setOutputPos(int x, int y, int width, int height);
    public abstract void setCancelRead(int millisecond);
    public abstract String getName();
    public abstract String getDisplayName();
    public abstract String[] getSharedObjects();
    
    /**
     * Receives events from an engine; the instance is handed over through setup or attachEngine.
     */
    public interface PlayerEngineCallbacks
    {
        public void onPlayerEngineBufferingEnd();
        public void onPlayerEngineBufferingStart();
        public void onPlayerEngineMultipleAudioStreams();
        public void onPlayerEngineMultipleSubtitleStreams();
        public void onPlayerEngineSeekCompleted(int currentPosition);
        public void onPlayerEngineVideoCompleted();
        public void onPlayerEngineVideoStart();
        public void onPlayerEngineVideoStop();
        public void onPlayerEngineVideoError(int failureCode, int serverFailureCode);
        public void onPlayerEngineDurationChanged(int duration);
        public void onPlayerEngineTimedMetaDataUpdated(Object metaData);
        public void onPlayerEngineBitRateChanged(int bitRate);
        public void onPlayerSecurityWarning();
        public void onPlayerEventPosted(ActiveCloakEventType eventType, long param1, long param2, long param3,String info);
    }
    
    /**
     * Like the other defaults below, this is a no-op until a subclass overrides it.
     */
    public void setBackgroundPlaybackMode(boolean enable) {
        // default background playback does nothing.
    }
    
    public void setSelectedSubtitlesLocale(long value, String dllname) {
        // nothing
    }
    
    /**
     * This and the other locale and option getters return null in the base class, so callers must
     * handle null from engines that do not override them.
     */
    public String getSelectedSubtitlesLocale(long value)  {
        return null;
    }
    
    public void setSelectedSubtitlesLocaleOption(ActiveCloakLocaleOption option) {
        // nothing        
    }
    
    public ActiveCloakLocaleOption getSelectedSubtitlesLocaleOption() {
        return null;
    }
    
    public List getAvailableSubtitleOptions(long renderId) {
        return null;
    }
    
    public void setSelectedAudioLocale(long value, String dllname) {
        // nothing
    }
    
    public String getSelectedAudioLocale(long value) {
        return null;        
    }
    
    public void setSelectedAudioLocaleOption(ActiveCloakLocaleOption option) {
        // nothing
    }
    
    public ActiveCloakLocaleOption getSelectedAudioLocaleOption() {
        return null;        
    }
    
    public List getAvailableAudioOptions(long renderId) {
        return null;        
    }
    
    /**
     * Builds candidates from the suffix list filtered by loadedPlayerName, not by the name
     * argument, and then keeps those whose getName equals name exactly. Order is preserved
     * (External01, External02, Native, Obteria), and callers that take the first entry depend on
     * it.
     */
    private static ArrayList findPlayerClasses(String name) {
        
        String [] classSuffixes = new String [] {"External01", "External02", "Native", "Obteria"};
        ArrayList classNames = new ArrayList();
        
        for (String suffix : classSuffixes) {
            // A null or empty selection admits all four suffixes; otherwise the selection must be
            // a case-insensitive substring of the suffix, so "ext" admits External01 and
            // External02, and "native" admits only Native.
            if ((loadedPlayerName == null) || (loadedPlayerName.length() == 0) || (suffix.toLowerCase().contains(loadedPlayerName.toLowerCase())))
                classNames.add("com.obteria.media.PlayerEngine_" + suffix);
        }
        
        ArrayList classList = new ArrayList();
        for (String className : (ArrayList<String>) classNames) {
            try 
            {
                Class playerClass = Class.forName(className);
                // Each class that loads is constructed here just to read getName, so its
                // constructor runs on every lookup; a class whose construction fails is skipped.
                PlayerEngine instance = instantiateClass(playerClass);
                
                if (instance != null) {
                    // A null name accepts any class that could be instantiated.
                    if (name == null)
                        classList.add(playerClass);
                    else if (instance.getName().equals(name))
                        classList.add(playerClass);
                }                
            }
            catch (ClassNotFoundException cnfe)
            {
                // A missing class also resets the selected player to null, so getCurrentPlayerName
                // falls back to the default afterwards; the loop itself is unaffected because the
                // candidate list is already built.
                loadedPlayerName = null;   
            }
        }
        
        return classList;
    }
    
    /**
     * Returns the first match in suffix order, or null.
     */
    private static Class findPlayerClass(String name) {
        ArrayList classes = findPlayerClasses(name);
        
        if (classes.size() > 0)
            return (Class) classes.get(0);
        
        return null;
    }
    
    public static boolean doesPlayerClassExist(String name) {
        
        // Temporarily makes name the selection so that it drives both the suffix filter and the
        // getName check, then restores the previous selection, which also undoes any reset to null
        // made during the search. For example, "Native" exists only if PlayerEngine_Native loads
        // and its getName returns exactly "Native".
        String lastPlayer = loadedPlayerName;
        loadedPlayerName = name;
        boolean result = (findPlayerClasses(name).size() > 0);
        loadedPlayerName = lastPlayer;
        
        return result;
    }
    
    /**
     * The empty default admits every suffix and makes getCurrentPlayerName answer "Native".
     */
    static String loadedPlayerName = "";
    /**
     * Keyed by the player name passed to loadEngine; created lazily on the first load.
     */
    static Map engineCache = null;
    /**
     * Integer settings keyed by name; getProperty casts stored values to Integer.
     */
    static HashMap properties = new HashMap();
    
    static {
        // Seeded defaults: the first two keys start at 1 and the last two at 0; setProperty can
        // overwrite any of them.
        properties.put(ActiveCloakPropertyType.SEGMENT_SEQUENCE_ALIGNMENT.toString(), 1);
        properties.put(ActiveCloakPropertyType.SEGMENT_FORMAT_VERIFICATION.toString(), 1);
        properties.put(ActiveCloakPropertyType.ENABLE_IFRAME_FEATURE.toString(), 0);
        properties.put(ActiveCloakPropertyType.BITRATE_ADJUSTING_LEVEL.toString(), 0);
    }
    
    public static PlayerEngine loadEngine(Activity activity, String content, int srcType, VideoView videoView, SurfaceView surfaceView, FrameLayout hiddenWebView,
            PlayerEngineCallbacks callbacks) {
        // Uses the selected player name, or "Native" when none is selected.
        return loadEngine(getCurrentPlayerName(), activity, content, srcType, videoView, surfaceView, hiddenWebView, callbacks);
    }
    
    public static PlayerEngine loadEngine(String name, Activity activity, String content, int srcType, VideoView videoView, SurfaceView surfaceView, FrameLayout hiddenWebView,
            PlayerEngineCallbacks callbacks) {
        
        // Both mode fields are updated before the lookup, so they change even when no engine is
        // found.
        sourceType = srcType;
        
		if (srcType == 1)
		{
			engineMode = 1;
		}
		else
		{
			engineMode = 0;
		}
        
        if (engineCache == null)
            engineCache = new HashMap();
        
        // On a cache hit the stored engine is reused and given the new views and callbacks;
        // setup's return value is ignored and the cached instance stays current.
        if (engineCache.containsKey(name)) {
            currentEngine = (PlayerEngine) engineCache.get(name);
            currentEngine.setup(activity, content, videoView, surfaceView, hiddenWebView, callbacks);
        }
        else {
            // If no class matches or construction fails, engine is null and currentEngine is
            // cleared, so the method returns null.
            PlayerEngine engine = instantiateClass(name);
            
            if (engine != null) {
                // The value returned by attachEngine, not the probe instance, becomes current and
                // is cached.
                currentEngine = engine.attachEngine(activity, content, videoView, surfaceView, hiddenWebView, callbacks);                
                
                // A null from attachEngine is not cached, so a later call with the same name tries
                // again from scratch.
                if (currentEngine != null)
                    engineCache.put(name, currentEngine);
            }
            else
                currentEngine = null;
        }
        
        return currentEngine;
    }
    
    /**
     * Called by loadEngine only on a newly constructed instance; returning null makes loadEngine
     * return null.
     */
    protected abstract PlayerEngine attachEngine(Activity activity, String content,
            VideoView videoView, SurfaceView surfaceView, FrameLayout hiddenWebView, PlayerEngineCallbacks callbacks);
    
    /**
     * The current engine and its cache entry are kept, so a later loadEngine with the same name
     * calls setup on this same released instance.
     */
    public static void unloadEngine() {
        if (currentEngine != null)
            currentEngine.releasePlayer();
    }
    
    public static String getCurrentPlayerName()
    {
         // Builtin player if not specified
        if ((loadedPlayerName == null) || (loadedPlayerName.length() == 0))
            return getDefaultPlayerName();
        else
            return loadedPlayerName;
    }
    
    /**
     * Sets the name used as the suffix filter and as the default for the no-name loadEngine; null
     * or "" restores the "Native" default.
     */
    public static void loadSpecificEngine(String loadedPlayerName)
    {
        PlayerEngine.loadedPlayerName = loadedPlayerName;
    }

    public static String getDefaultPlayerName()
    {
            // Matches the Native suffix, so the default selects PlayerEngine_Native as long as its
            // getName returns "Native".
            return "Native";
    }
    
    /**
     * Calls the public no-argument constructor. Any reflection failure is swallowed and gives
     * null, as does a null class.
     */
    public static PlayerEngine instantiateClass(Class clz) {
        
        PlayerEngine instance = null;
        
        try {
            instance = clz != null ? (PlayerEngine) clz.getConstructor().newInstance() : null;
        } catch (IllegalArgumentException e) {
        } catch (NoSuchMethodException e) {
        } catch (SecurityException e) {
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
        
        return instance;
    }
    
    public static PlayerEngine instantiateClass(String name) {
        
        // Because findPlayerClasses already constructed an instance to check its name, the chosen
        // class's constructor runs twice here; a null name takes the first loadable class in
        // suffix order.
        ArrayList classes = findPlayerClasses(name);

        return instantiateClass(classes.size() > 0 ? (Class) classes.get(0) : null);
    }
    
    public static void setSecureView(SurfaceView surfaceView) {
        
        // getClass is called outside the try, so a null view throws NullPointerException instead
        // of being ignored.
        Class cls = surfaceView.getClass();
        
        // setSecure is looked up by reflection; failures are ignored
        try {
            // Only a public setSecure(boolean) on the view's runtime class is found.
            cls.getMethod("setSecure", boolean.class).invoke(surfaceView, true);
        }
        catch (Exception e) {
            
        }
    }
    
    
    public static void enableIntegratedDrm(boolean enable) {
        // The selected engine class is found with the same name rules as loadEngine; with no match
        // nothing happens.
        Class engineClass = findPlayerClass(getCurrentPlayerName());
        
        if (engineClass != null) {
            try {
                // getDeclaredMethod finds only methods declared on that exact class, not inherited
                // ones, and the null receiver fits a static method; a reflection failure leaves
                // the call as a no-op.
                engineClass.getDeclaredMethod("enableIntegratedDrm",
                        new Class[] {boolean.class}
                ).invoke(null, enable);
            }
            catch (SecurityException e) {
            }
            catch (NoSuchMethodException e) {
            }
            catch (IllegalArgumentException e) {
            }
            catch (IllegalAccessException e) {
            }
            catch (InvocationTargetException e) {
            }
        }
    }
    
    public static boolean integratedDrmEnabled() {
        // Stays false when no class matches or any caught reflection error occurs.
        boolean result = false;
        Class engineClass = findPlayerClass(getCurrentPlayerName());
        
        if (engineClass != null) {
            try {
                // The returned object is cast to Boolean and unboxed into result.
                result = ((Boolean) engineClass.getDeclaredMethod("integratedDrmEnabled",
                        (Class[]) null
                ).invoke(null, (Object[]) null));
            }
            catch (SecurityException e) {
            }
            catch (NoSuchMethodException e) {
            }
            catch (IllegalArgumentException e) {
            }
            catch (IllegalAccessException e) {
            }
            catch (InvocationTargetException e) {
            }
        }
        
        return result;
    }
    
    public static boolean supportsIntegratedDrm() {
        // Follows the same lookup and fallback as integratedDrmEnabled, so false also means the
        // question could not be asked.
        boolean result = false;
        Class engineClass = findPlayerClass(getCurrentPlayerName());
        
        if (engineClass != null) {
            try {
                result = ((Boolean) engineClass.getDeclaredMethod("supportsIntegratedDrm",
                        (Class[]) null
                ).invoke(null, (Object[]) null));
            }
            catch (SecurityException e) {
            }
            catch (NoSuchMethodException e) {
            }
            catch (IllegalArgumentException e) {
            }
            catch (IllegalAccessException e) {
            }
            catch (InvocationTargetException e) {
            }
        }
        
        return result;
    }
    

	
	public static void setOplEnforceFlag(boolean flag)
	{
		// Only stored here; subclasses in the package read the protected field.
		oplEnforceFlag = flag;
	}
	
	public static boolean getOplEnforceFlag()
	{
		return (oplEnforceFlag);
	}
	
    public static void setProperty(String propertyName, int value) {
        // Keys must equal the strings used when seeding, such as the toString values of the
        // property types, or a separate entry is created.
        properties.put(propertyName, value);
    }
    
    public static int getProperty(String propertyName) {
        // -1 marks an absent key, so a stored -1 cannot be told apart from a missing one.
        if (!properties.containsKey(propertyName))
            return -1;
        
        return ((Integer) properties.get(propertyName)).intValue();
    }
    public static Map getProperties() {
        // The live map is returned, so changes made through it are seen by getProperty.
        return properties;
    }
}
