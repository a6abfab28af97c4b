package com.obteria.media;

import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MediaPlayer is used to open and play remote media streams.
 */
public class ActiveCloakMediaPlayer {
	static final String LICENSE_URL_KEY = "LicenseURL";
	static final String ENCRYPTED_KEY = "Encrypted";

	private static final String TAG = "ActiveCloakMediaPlayer";
	private static final boolean DEBUG_ENABLED = false;

	private SurfaceView surfaceView;
	ActiveCloakCore playerSession;
	private FrameLayout frameLayout;
	PlayerEngine playerEngine;
	ActiveCloakAgent agent;
	ActiveCloakEventListener eventListener;
	boolean externalDisplayRestricted;
	long sessionHandle;

	Handler handler;
	private ActiveCloakBookmarkManager bookmarkManager;
    private String bookmarkUrl = "";
    private String bookmarkUserId = "";
	private String httpHeaders = "";
	private String sessionInfo = "";
	private String combinedHeaders = "";
	private boolean closedCaptionEnabled;

	boolean oplEnforced = false;
	private boolean backgroundPlayback;
	private Thread bookmarkThread = new Thread();
	boolean joiningBookmarkThread = false;

	List renderables = null;
	long bookmarkInterval = 0;
	long latest_bookmark = 0;

	private String pendingUrl = "";
	String bookmarkId = "";
	int bookmarkFrequency = 0;
	private boolean released = false;
	private Object lock = new Object();
	private Long timedMetadataKey = 0L;
	private HashMap timedMetadataMap = new HashMap();
	private ActiveCloakUrlType urlType = null;
	private String selectedAudioLocaleId = null;
	private String selectedSubtitlesLocaleId = null;
	private ActiveCloakLocaleOption selectedAudioOption = null;
	private ActiveCloakLocaleOption selectedSubtitlesOption = null;
	private ActiveCloakSendUrlRequestListener sendUrlRequestListener = null;
	private String url = null;
	private String secondaryUrl = null;
	private int resumePosition = -1;
	private long startPosition = -1;
	private String customData = null;
	private EngineCallbacks engineCallbacks = new EngineCallbacks();

	/** @hide */
	public static int getMaxBitrate() throws ActiveCloakException {
		// 8: maximum bitrate property
		return new ActiveCloakCore().getIntProperty(8);
	}

	/** @hide */
	public static int getMinBitrate() throws ActiveCloakException {
		// 7: minimum bitrate property
		return new ActiveCloakCore().getIntProperty(7);
	}

	/** @hide */
	public static int getProperty(ActiveCloakPropertyType propertyType)
				throws ActiveCloakException {
		ActiveCloakCore activeCloak;
		if (propertyType == null) {
			throw new ActiveCloakException(ExceptionErrorResult.INVALID_PROPERTY_TYPE.getResultCode(),ExceptionErrorResult.INVALID_PROPERTY_TYPE.getMessage());
		} else if (propertyType.getValue() >= 100) {
			return PlayerEngine.getProperty(propertyType.toString());
		} else {
            activeCloak = new ActiveCloakCore();
            if (ActiveCloakPropertyType.MAXIMUM_BITRATE == propertyType) {
                return activeCloak.getIntProperty(8);
            } else if (ActiveCloakPropertyType.MINIMUM_BITRATE == propertyType) {
                return activeCloak.getIntProperty(7);
            } else if (ActiveCloakPropertyType.START_BITRATE == propertyType) {
                return activeCloak.getIntProperty(29);
            } else if (propertyType == ActiveCloakPropertyType.FINGER_PRINT_DISPLAY_INTERVAL ||
                       propertyType == ActiveCloakPropertyType.FINGER_PRINT_DISPLAY_DURATION) {
                return FingerPrintManager.getInstance().getIntProperty(propertyType); 
			}else{
				throw new ActiveCloakException(ExceptionErrorResult.INVALID_PROPERTY_TYPE.getResultCode(),ExceptionErrorResult.INVALID_PROPERTY_TYPE.getMessage());
			}
		}
	}

	/**
	 * Get the value of the specified boolean property.
	 * @param propertyType
	 *            Property to get.
	 * @throws ActiveCloakException
     * @hide
	 */
	public static boolean getPropertyBoolean(ActiveCloakPropertyType propertyType) throws ActiveCloakException {
		if (propertyType == null) {
			throw new ActiveCloakException(ExceptionErrorResult.INVALID_PROPERTY_TYPE.getResultCode(),ExceptionErrorResult.INVALID_PROPERTY_TYPE.getMessage());
		} else {
			if (propertyType == ActiveCloakPropertyType.FINGER_PRINT_DISPLAY_VISIBLE) {
                return FingerPrintManager.getInstance().getBooleanProperty(propertyType);
			} else {
				throw new ActiveCloakException(ExceptionErrorResult.INVALID_PROPERTY_TYPE.getResultCode(),ExceptionErrorResult.INVALID_PROPERTY_TYPE.getMessage());
			}
		}
	}

	/**
	 * Get the value of the specified string property.
	 * @param propertyType
	 *            Property to get.
	 * @throws ActiveCloakException
     * @hide
	 */
	public static String getPropertyString(ActiveCloakPropertyType propertyType) throws ActiveCloakException {
		if (propertyType == null) {
			throw new ActiveCloakException(ExceptionErrorResult.INVALID_PROPERTY_TYPE.getResultCode(),ExceptionErrorResult.INVALID_PROPERTY_TYPE.getMessage());
		} else {
			if (propertyType == ActiveCloakPropertyType.FINGER_PRINT_DISPLAY_RECTANGLE) {
                return FingerPrintManager.getInstance().getStringProperty(propertyType);
			} else {
				throw new ActiveCloakException(ExceptionErrorResult.INVALID_PROPERTY_TYPE.getResultCode(),ExceptionErrorResult.INVALID_PROPERTY_TYPE.getMessage());
			}
		}
	}

	/** @hide */
	public static int getStartBitrate() throws ActiveCloakException {
		// 29: start bitrate property
		return new ActiveCloakCore().getIntProperty(29);
	}

	/**
	 * Set the maximum bitrate used for streaming media.
	 *
	 * @param maxBitrate
	 *            Maximum bitrate in bits per second.
	 * @throws ActiveCloakException
     * @hide
	 */
	public static void setMaxBitrate(int maxBitrate) throws ActiveCloakException {
		// The maximum is never allowed below the current minimum. For example, with a minimum of
		// 500000, a request for 300000 stores 500000.
		int minBitrate;
		ActiveCloakCore activeCloak = new ActiveCloakCore();
		minBitrate = activeCloak.getIntProperty(7);
		if (maxBitrate < minBitrate) {
			maxBitrate = minBitrate;
		}
		activeCloak.setIntProperty(8, maxBitrate);
	}

	/**
	 * Set the minimum bitrate used for streaming media.
	 *
	 * @param minBitrate
	 *            Minimum bitrate in bits per second.
	 * @throws ActiveCloakException
     * @hide
	 */
	public static void setMinBitrate(int minBitrate) throws ActiveCloakException {
		// The minimum is never allowed above the current maximum. For example, with a maximum of
		// 2000000, a request for 3000000 stores 2000000.
		int maxBitrate;
		ActiveCloakCore activeCloak = new ActiveCloakCore();
		maxBitrate = activeCloak.getIntProperty(8);
		if (minBitrate > maxBitrate) {
			minBitrate = maxBitrate;
		}
		activeCloak.setIntProperty(7, minBitrate);
	}

	/**
	 * Set a property.
	 * @param propertyType
	 *            Property to set.
	 * @param value
	 *            Value to set to property to.
	 * @throws ActiveCloakException
     * @hide
	 */
	public static void setProperty(ActiveCloakPropertyType propertyType, int value) throws ActiveCloakException {
		int maxBitrate;
		int minBitrate;
		ActiveCloakCore activeCloak;
		if (propertyType == null) {
			throw new ActiveCloakException(ExceptionErrorResult.INVALID_PROPERTY_TYPE.getResultCode(),ExceptionErrorResult.INVALID_PROPERTY_TYPE.getMessage());
		} else if (propertyType.getValue() >= 100) {
			PlayerEngine.setProperty(propertyType.toString(), value);
		} else {
            activeCloak = new ActiveCloakCore();
            if (ActiveCloakPropertyType.MAXIMUM_BITRATE == propertyType) {
                minBitrate = activeCloak.getIntProperty(7);
                if (value < minBitrate) {
                    value = minBitrate;
                }
                activeCloak.setIntProperty(8, value);
            } else if (ActiveCloakPropertyType.MINIMUM_BITRATE == propertyType) {
                maxBitrate = activeCloak.getIntProperty(8);
                if (value > maxBitrate) {
                    value = maxBitrate;
                }
                activeCloak.setIntProperty(7, value);
            } else if (ActiveCloakPropertyType.START_BITRATE == propertyType) {
                activeCloak.setIntProperty(29, value);
            } else if (propertyType == ActiveCloakPropertyType.FINGER_PRINT_DISPLAY_INTERVAL ||
                    propertyType == ActiveCloakPropertyType.FINGER_PRINT_DISPLAY_DURATION) {
                FingerPrintManager.getInstance().setIntProperty(propertyType, value);
            } else {
                throw new ActiveCloakException(ExceptionErrorResult.INVALID_PROPERTY_TYPE.getResultCode(), ExceptionErrorResult.INVALID_PROPERTY_TYPE.getMessage());
            }
        }
    }

	/**
	 * Set the value an string property
	 * @param propertyType
	 *            Property to set.
	 * @param value
	 *            Value to set to property to.
	 * @throws ActiveCloakException
     * @hide
	 */
	public static void setProperty(ActiveCloakPropertyType propertyType, String value) throws ActiveCloakException {
		if (propertyType == null) {
			throw new ActiveCloakException(ExceptionErrorResult.INVALID_PROPERTY_TYPE.getResultCode(),ExceptionErrorResult.INVALID_PROPERTY_TYPE.getMessage());
		} else {
			if (propertyType == ActiveCloakPropertyType.FINGER_PRINT_DISPLAY_RECTANGLE) {
                FingerPrintManager.getInstance().setStringProperty(propertyType, value);
			} else {
				throw new ActiveCloakException(ExceptionErrorResult.INVALID_PROPERTY_TYPE.getResultCode(), ExceptionErrorResult.INVALID_PROPERTY_TYPE.getMessage());
			}
		}
	}

	/**
	 * Set the value an boolean property
	 * @param propertyType
	 *            Property to set.
	 * @param value
	 *            Value to set to property to.
	 * @throws ActiveCloakException
     * @hide
	 */
	public static void setProperty(ActiveCloakPropertyType propertyType, boolean value) throws ActiveCloakException {
		if (propertyType == null) {
			throw new ActiveCloakException(ExceptionErrorResult.INVALID_PROPERTY_TYPE.getResultCode(),ExceptionErrorResult.INVALID_PROPERTY_TYPE.getMessage());
		} else {
			if (propertyType == ActiveCloakPropertyType.FINGER_PRINT_DISPLAY_VISIBLE) {
                FingerPrintManager.getInstance().setBooleanProperty(propertyType, value);
			} else {
				throw new ActiveCloakException(ExceptionErrorResult.INVALID_PROPERTY_TYPE.getResultCode(),
						ExceptionErrorResult.INVALID_PROPERTY_TYPE.getMessage());
			}
		}
	}

	/** @hide */
	public static void setStartBitrate(int startBitrate) throws ActiveCloakException {
		new ActiveCloakCore().setIntProperty(29, startBitrate);
	}

	/**
     * @param agent
     *            Agent the player is associated with.
	 * @throws ActiveCloakException .
	 */
	public ActiveCloakMediaPlayer(ActiveCloakAgent agent) throws ActiveCloakException {
		this.agent = agent;
		this.playerSession = new ActiveCloakCore();

		// A status of 2 from the display manager makes construction fail. OPL and caption defaults
		// are set only after this check passes.
		int status = OplDisplayManager.checkOplDisplayManager(this, agent);
		// Enable OPL when the player is created; a failure raises an
		// Active Cloak Exception.
		if (status == 2) {
			throw new ActiveCloakException(ExceptionErrorResult.OPL_DISPLAY_ERROR_FOR_ENABLE_OPL_FAILED.getResultCode(),ExceptionErrorResult.OPL_DISPLAY_ERROR_FOR_ENABLE_OPL_FAILED.getMessage());
		}
		this.externalDisplayRestricted = false;
		this.oplEnforced = false;
		this.closedCaptionEnabled = true;
		this.backgroundPlayback = false;

        // Set device id
        FingerPrintManager.getInstance().setDeviceId(agent.getDeviceId());
	}

	// type 0 selects audio options, type 1 subtitle options
	private ActiveCloakLocaleOption findLocaleOption(int type, String languageId) throws ActiveCloakException {
		// Type 0 searches audio options and type 1 searches subtitle options. Any other type, a
		// null languageId or no match returns null. When ids repeat, the first match wins.
		List<ActiveCloakLocaleOption> options = null;
		if (languageId != null) {
			if (type == 0) {
				options = playerSession.getAudioOptions(sessionHandle);
			}
			if (type == 1) {
				options = playerSession.getSubtitleOptions(sessionHandle);
			}
			if (options != null) {
				int i;
				for (i = 0; i < options.size() && !options.get(i).getLanguageId().equals(languageId); i++) {
				}
				if (i < options.size()) {
					return options.get(i);
				}
			}
		}

		return null;
	}

	/**
	 * Only http and https URLs are checked, and any other URL is returned as given. A URL that
	 * fails strict parsing is rebuilt with the multi-argument URI constructor, which quotes
	 * illegal characters. toASCIIString then escapes non-ASCII characters. The method throws only
	 * when that also fails.
	 */
	private String normalizeUrl(String url) throws ActiveCloakException {
		String newUrl = url;
		if ((url.regionMatches(true, 0, "http://", 0, 7)) || (url.regionMatches(true, 0, "https://", 0, 8))) {
			try {
				URI uri = new URI(url);
			} catch (Exception ex) {
				try {
					URI uri = new URI(null, url, null);
					newUrl = uri.toASCIIString();
				} catch (Exception ex_2) {
					throw new ActiveCloakException(ExceptionErrorResult.INVALID_URL.getResultCode(),ExceptionErrorResult.INVALID_URL.getMessage()+" and the invalidURL :"+url);
				}
			}
		}

		return newUrl;
	}

	/**
	 * The current position becomes the resume position, and the last open() call is replayed. Any
	 * failure is only logged, so the player may be left closed.
	 */
	private void reopen(){
		try{
			resumePosition = (int) getPosition();
			close();
			open(sendUrlRequestListener,eventListener, urlType, url,secondaryUrl, resumePosition, startPosition, customData);
		}catch (Exception e){
			Log.d(TAG, "ActiveCloakMediaPlayer trying to reopen , catch a Exception : "+e.getMessage());
		}
	}

	private void setResumePosition(long position) throws ActiveCloakException {
		// 16: resume position property
		this.playerSession.setLongProperty(16, position);
	}

	/**
	 * Close media specified previously opened and stop playback.
	 *
	 * @throws ActiveCloakException .
	 */
	public void close() throws ActiveCloakException {
		// The engine shutdown error is held back until the end, so the bookmark thread and the
		// session are still cleaned up when stopping the engine fails.
		Exception exception = null;
		OplDisplayManager.getInstance().unregisterDisplayListener();

		if (playerEngine != null) {
			try {
				if (renderables != null) {
					for (Object renderable : renderables) {
						playerEngine.removeRenderable((Renderable) renderable);
					}
				}
				// Reads are cancelled before stop(); open() sets this back to 0 on the next
				// engine.
				playerEngine.setCancelRead(1);
				playerEngine.stop();

				PlayerEngine.unloadEngine();
				playerEngine = null;
			} catch (Exception e) {
				exception = new ActiveCloakException(e.getMessage());
			}
		}

		// A handle of 0 means no session is open, so calling close() twice does nothing the second
		// time.
		if (sessionHandle != 0) {
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
			if (this.bookmarkThread != null) {
				try {
					// joiningBookmarkThread is true only while this thread waits for the bookmark
					// thread to finish.
					joiningBookmarkThread = true;
					this.bookmarkThread.join();
					joiningBookmarkThread = false;
					bookmarkThread = null;
				} catch (Exception ex) {
					Log.d("ACMP ::", "Exception thrown trying to join the thread for bookmark.");
				}
			}
			// The session is closed after the bookmark thread has finished.
			this.playerSession.closeSession(sessionHandle);
			sessionHandle = 0;
		}
		if (exception != null) {
			throw (ActiveCloakException) exception;
		}
	}

	/**
	 * Get a list of available audio understream options.
	 *
	 * @return Array of localized audio understream locale options.
	 * @throws ActiveCloakException .
	 */
	public List getAvailableAudioOptions() throws ActiveCloakException {
		List<ActiveCloakLocaleOption> options = null;

		// The Obteria engine answers locale queries itself, and other engines go through the core
		// session. With no engine this returns null.
		if (playerEngine != null && playerEngine instanceof PlayerEngine_Obteria) {
			return playerEngine.getAvailableAudioOptions(sessionHandle);
		}
		if (playerEngine == null) {
			return options;
		}

		return this.playerSession.getAudioOptions(sessionHandle);
	}

	/**
	 * Get a list of available subtitle understream options.
	 *
	 * @return Array of localized subtitle understream locale options.
	 * @throws ActiveCloakException .
	 */
	public List getAvailableSubtitleOptions() throws ActiveCloakException {
		List<ActiveCloakLocaleOption> options = null;

		if (playerEngine != null && playerEngine instanceof PlayerEngine_Obteria) {
			return playerEngine.getAvailableSubtitleOptions(sessionHandle);
		}
		if (playerEngine == null) {
			return options;
		}

		return this.playerSession.getSubtitleOptions(sessionHandle);
	}

	/**
	 * Current media bitrate.
	 *
	 * @return Bitrate of media that is being used in bits per second (bps) when played.
	 * @throws ActiveCloakException .
	 */
	public int getBitRate() throws ActiveCloakException {
		if (sessionHandle == 0 || playerEngine == null || externalDisplayRestricted) {
			throw new ActiveCloakException(4124);
		}
		return playerEngine.getBitRate();
	}

	/**
	 * Get buffering status.
	 *
	 * @return Percentage of buffered media excluding current position in playback.
	 * @throws ActiveCloakException .
	 */
	public int getBufferStatus() throws ActiveCloakException {
		if (sessionHandle == 0 || playerEngine == null || externalDisplayRestricted) {
			throw new ActiveCloakException(4124);
		}
		return playerEngine.getBufferStatus();
	}

	/**
	 * Get media information.
	 *
	 * @return A map of strings describing the content playing.
	 * @throws ActiveCloakException .
	 */
	public Map getContentInfo() throws ActiveCloakException {
		boolean encrypted = false;
		String licenseUrl = "";
		String[] urlData;
		Map contentInfo;

		if (sessionHandle == 0 || playerEngine == null || externalDisplayRestricted) {
			throw new ActiveCloakException(4124);
		}
		contentInfo = new HashMap();
		try {
			// If the core cannot report license info, the content is reported as unencrypted with
			// an empty license URL rather than failing. Entries from the engine are added last and
			// override these two keys if they use the same names.
			urlData = this.playerSession.getLicenseInfo(sessionHandle);
			encrypted = Boolean.parseBoolean(urlData[0]);
			licenseUrl = urlData[1];
		} catch (ActiveCloakException ex) {
			encrypted = false;
			licenseUrl = "";
		}
		contentInfo.put(LICENSE_URL_KEY, licenseUrl);
		contentInfo.put(ENCRYPTED_KEY, encrypted);
		contentInfo.putAll(playerEngine.getContentInfo());

		return contentInfo;
	}

	/**
	 * Media duration.
	 *
	 * @return Duration in milliseconds.
	 * @throws ActiveCloakException .
	 */
	public long getDuration() throws ActiveCloakException {
		if (sessionHandle == 0 || playerEngine == null || externalDisplayRestricted) {
			throw new ActiveCloakException(4124);
		}
		return playerEngine.getDuration();
	}

	/**
	 * Retrieve the current analog and digital output restrictions.
	 * @throws ActiveCloakException
	 */
	public ActiveCloakOutputRestrictions getOutputRestrictions() throws ActiveCloakException {
		if (sessionHandle == 0) {
			throw new ActiveCloakException(4124);
		}
		return playerSession.getOutputRestrictions(sessionHandle);
	}

	/**
	 * Media play position.
	 *
	 * @return Current position in milliseconds.
	 * @throws ActiveCloakException .
	 */
	public long getPosition() throws ActiveCloakException {
		if (sessionHandle == 0 || playerEngine == null || externalDisplayRestricted) {
			throw new ActiveCloakException(4124);
		}
		return playerEngine.getCurrentPosition();
	}

	/**
	 * Get the selected audio understream locale identifier.
	 *
	 * @return String containing the identifier for the selected audio locale.
	 * @throws ActiveCloakException .
	 */
	public String getSelectedAudioLocale() throws ActiveCloakException {
		if (playerEngine != null && playerEngine instanceof PlayerEngine_Obteria) {
			return playerEngine.getSelectedAudioLocale(sessionHandle);
		}
		if (playerEngine == null) {
			// Without an engine this returns the last id set, which will be applied at the next
			// open.
			return selectedAudioLocaleId;
		}

		return playerSession.getSelectedAudioLocale(sessionHandle);
	}

	/**
	 * Get the selected audio understream locale option.
	 *
	 * @return The localized option associated with the selected audio locale.
	 * @throws ActiveCloakException .
	 */
	public ActiveCloakLocaleOption getSelectedAudioLocaleOption() throws ActiveCloakException {
		if (playerEngine != null && playerEngine instanceof PlayerEngine_Obteria) {
			return playerEngine.getSelectedAudioLocaleOption();
		}
		if (playerEngine == null) {
			return selectedAudioOption;
		}

		return this.findLocaleOption(0,this.playerSession.getSelectedAudioLocale(sessionHandle));
	}

	/**
	 * Get the selected subtitle understream locale identifier.
	 *
	 * @return String containing the identifier of the selected subtitle locale.
	 * @throws ActiveCloakException .
	 */
	public String getSelectedSubtitlesLocale() throws ActiveCloakException {
		if (playerEngine != null && playerEngine instanceof PlayerEngine_Obteria) {
			return playerEngine.getSelectedSubtitlesLocale(sessionHandle);
		}
		if (playerEngine == null) {
			return selectedSubtitlesLocaleId;
		}

		return this.playerSession.getSelectedSubtitlesLocale(sessionHandle);
	}

	/**
	 * Get the selected subtitle understream locale option.
	 *
	 * @return The localized option associated with the selected subtitle locale.
	 * @throws ActiveCloakException .
	 */
	public ActiveCloakLocaleOption getSelectedSubtitlesLocaleOption() throws ActiveCloakException {
		if (playerEngine != null && playerEngine instanceof PlayerEngine_Obteria) {
			return playerEngine.getSelectedSubtitlesLocaleOption();
		}
		if (playerEngine == null) {
			return selectedSubtitlesOption;
		}

		return this.findLocaleOption(1,this.playerSession.getSelectedSubtitlesLocale(sessionHandle));
	}

	/**
	 * Get timed metadata.
	 *
	 * @param timedMetadataKey
	 * 			Key used to retrieve data. Valid data is associated with a key.
	 * @return HashMap incuding key value pairs for each piece of timed metadata associated with the key.
	 */
	public HashMap getTimedMetadata(long timedMetadataKey) {
		// Each entry can be read once, because it is removed when returned. An unknown or already
		// collected key gives null.
		HashMap metadataMap = (HashMap) this.timedMetadataMap.get(timedMetadataKey);
		if (metadataMap != null) {
			this.timedMetadataMap.remove(timedMetadataKey);
		}
		return metadataMap;
	}

	/**
	 * Height of the video image.
	 *
	 * @return Height of video image in pixels.
	 * @throws ActiveCloakException .
	 */
	public int getVideoHeight() throws ActiveCloakException {
		if (sessionHandle == 0 || playerEngine == null || externalDisplayRestricted) {
			throw new ActiveCloakException(4124);
		}
		return playerEngine.getVideoHeight();
	}

	/**
	 * Width of the video image.
	 *
	 * @return Width of video image in pixels.
	 * @throws ActiveCloakException .
	 */
	public int getVideoWidth() throws ActiveCloakException {
		if (sessionHandle == 0 || playerEngine == null || externalDisplayRestricted) {
			throw new ActiveCloakException(4124);
		}
		return playerEngine.getVideoWidth();
	}

	/**
	 * Get flag controlling audio-only playback when media is backgrounded.
	 *
	 * @return A boolean telling whether audio-only playback is enabled when the media is backgrounded.
	 */
	public boolean isBackgroundPlaybackEnabled() {
		return backgroundPlayback;
	}

	/**
	 * Is live media.
	 *
	 * @return Flag indicating if the stream being played is live.
	 * @throws ActiveCloakException .
	 */
	public boolean isLive() throws ActiveCloakException {
		if (sessionHandle == 0 || playerEngine == null || externalDisplayRestricted) {
			throw new ActiveCloakException(4124);
		}
		return playerEngine.isLive();
	}
  
   /**
	 * Is a stream open.
	 *
	 * @return Flag indicating if a stream is open.
	 */
	public boolean isOpen() {
		return sessionHandle != 0;
	}

	/**
	 * Is media playing.
	 *
	 * @return Flag indicating if a stream is currently playing.
	 * @throws ActiveCloakException .
	 */
	public boolean isPlaying() throws ActiveCloakException {
		if (sessionHandle == 0 || playerEngine == null || externalDisplayRestricted) {
			throw new ActiveCloakException(4124);
		}
		return playerEngine.isPlaying();
	}

    /**
     * Get flag controlling scrubbing support.
     *
     * @return A boolean telling whether scrubbing playback is enabled.
     */
    public boolean isScrubbingSupported() throws ActiveCloakException {
        // Unlike the other queries, this needs only an engine, not an open session.
        if (playerEngine == null || externalDisplayRestricted) {
            throw new ActiveCloakException(4124);
        }

        return playerEngine.isScrubbingSupported();
    }

	/**
	 * Open the named media for playback.
	 *
	 * @param urlType
	 *            Specifies the type of URL to open, or if it can be a manifest, program or stream URL.
	 * @param url
	 *            URL for the media stream to be played.
     * @throws IOException .
	 * @throws ActiveCloakException .
	 */
	public void open(ActiveCloakSendUrlRequestListener sendUrlRequestListener,
                     ActiveCloakEventListener eventListener,
                     ActiveCloakUrlType urlType,
                     String url) throws ActiveCloakException, IOException {
		open(sendUrlRequestListener, eventListener, urlType, url, null, -1, 0);
	}

	/**
	 * Open the named media for playback, and optionally resume playback at a
	 * specified position.
	 *
	 * @param urlType
	 *            Specifies the type of URL to open, or if it can be a manifest,
	 *            program or stream URL.
	 * @param url
	 *            URL for the media stream to be played.
	 * @param resumePosition
	 *            Position passed to the player engine when playback starts.
	 * @param startPosition
	 *            Position to begin playback at start in milliseconds.
     * @throws IOException .
	 * @throws ActiveCloakException .
	 */
	public void open(ActiveCloakSendUrlRequestListener sendUrlRequestListener,
                     ActiveCloakEventListener eventListener,
                     ActiveCloakUrlType urlType,
                     String url,
                     String secondaryUrl,
                     int resumePosition,
                     int startPosition)
		throws ActiveCloakException, IOException {
		// Masking with 0xFFFFFFFFL reads the int as unsigned instead of sign-extending it. For
		// example, -1 becomes 4294967295, not -1L.
		open(sendUrlRequestListener, eventListener, urlType, url, secondaryUrl, resumePosition, 0xFFFFFFFFL & startPosition);
	}

	/**
	 * Open the named media for playback, and optionally resume playback at a
	 * specified position.
	 *
	 * @param urlType
	 *            Specifies the type of URL to open, or if it can be a manifest,
	 *            program or stream URL.
	 * @param url
	 *            URL for the media stream to be played.
	 * @param resumePosition
	 *            Position passed to the player engine when playback starts.
	 * @param startTime
	 *            Position to begin playback at start in milliseconds.
     * @throws IOException .
	 * @throws ActiveCloakException .
	 */
	public void open(ActiveCloakSendUrlRequestListener sendUrlRequestListener,
					 ActiveCloakEventListener eventListener,
					 ActiveCloakUrlType urlType,
					 String url,
                     String secondaryUrl,
					 int resumePosition,
                     long startTime)
			throws ActiveCloakException, IOException {
        open(sendUrlRequestListener, eventListener, urlType, url, secondaryUrl, resumePosition, startTime, null);
    }

    /**
	 * Open the named media for playback, and optionally resume playback at a
	 * specified position.
	 *
	 * @param urlType
	 *            Specifies the type of URL to open, or if it can be a manifest,
	 *            program or stream URL.
	 * @param url
	 *            URL for the media stream to be played.
	 * @param resumePosition
	 *            Position passed to the player engine when playback starts.
	 * @param startTime
	 *            Position to begin playback at start in milliseconds.
     * @throws IOException .
	 * @throws ActiveCloakException .
	 */
	public void open(ActiveCloakSendUrlRequestListener sendUrlRequestListener,
					 ActiveCloakEventListener eventListener,
					 ActiveCloakUrlType urlType,
					 String url,
                     String secondaryUrl,
					 int resumePosition,
                     long startTime,
					 String customData)
		throws ActiveCloakException, IOException {
		// The arguments are stored before close() runs so that reopen() can replay this exact call
		// later with a fresh resume position.
		SessionHandle session;
		this.eventListener = eventListener;
		this.urlType = urlType;
		this.sendUrlRequestListener = sendUrlRequestListener;
		this.url = url;
		this.secondaryUrl = secondaryUrl;
		this.startPosition = startTime;
		this.customData = customData;

		// The output restriction is reset and any previous stream closed before anything else.
		// close() also unregisters the display listener, so registration has to come after it.
		playerSession.setOutputRestriction(0, 0L);
		close();

		// OPL implementation
		int status = OplDisplayManager.getInstance().registerDisplayListener();
		// A status of 2 from registering the display listener aborts the open before any session
		// is created.
		if(status == 2){
			throw new ActiveCloakException(ExceptionErrorResult.OPL_DISPLAY_ERROR_FOR_ENABLE_OPL_FAILED.getResultCode(),ExceptionErrorResult.OPL_DISPLAY_ERROR_FOR_ENABLE_OPL_FAILED.getMessage());
		}

		this.externalDisplayRestricted = false;
		this.oplEnforced = false;

		// The OPL flags start cleared for every open. A restriction event that arrives during the
		// open sets them again, and the checks at the end of this method react to it.
		OplDisplayManager.getInstance().resetOplEventFlag();

		if (agent.isPassStubBuild()) {
			agent.logWarning();
			agent.countUrlRequest();
		}
		// 14: stream type property
		playerSession.setIntProperty(14, urlType.getValue());

		// Only HLS, ENVELOPE, IIS and DASH streams use the integrated DRM path. Every other URL
		// type sets the flag to 0.
		boolean integratedDrm = (urlType == ActiveCloakUrlType.HLS ||
			urlType == ActiveCloakUrlType.ENVELOPE || 
            urlType == ActiveCloakUrlType.IIS ||
            urlType == ActiveCloakUrlType.DASH);
		// 17: integrated DRM property
		playerSession.setIntProperty(17, integratedDrm ? 1 : 0);
        // The start time is written to the core before the session is opened, so the session sees
        // it from the start.
        setResumePosition(startTime);
		if (url != null && !"".equals(url)) {
			session = playerSession.openSession(
					url,
					new SendUrlRequestAdapter(this, sendUrlRequestListener), 
					new EventListenerAdapter(this, eventListener),
					secondaryUrl,
					customData);
			// close() has just set the handle to 0, so this normally takes the handle of the new
			// session.
			if (this.sessionHandle == 0) {
				this.sessionHandle = session.getHandle();
			}
			// The engine factory is reached by reflection. Any failure here is ignored, and the
			// open goes on without enabling integrated DRM.
			try {
				Class factoryClass = com.obteria.media.PlayerEngine.instantiateClass((String) null).getClass();
			    	Method method = factoryClass.getDeclaredMethod("enableIntegratedDrm", new Class[]{Boolean.TYPE});
			    	method.invoke(null, new Object[]{integratedDrm});
			} catch (Exception ex_2) {
			}
			// This check runs after the session is already open. If it throws, the session stays
			// open until the next close().
			if(agent.getActivity() == null){
                throw new ActiveCloakException("Player agent must be associated with an activity.");
            }

			// Timed metadata from an earlier stream is discarded, and keys restart at 0.
			this.timedMetadataKey = 0L;
			this.timedMetadataMap = new HashMap();
			this.playerEngine = PlayerEngine.loadEngine(null, agent.getActivity(), session.getUrl(), urlType.getValue(), null, this.surfaceView, this.frameLayout, this.engineCallbacks);

			if (this.playerEngine == null) {
				throw new ActiveCloakException("Player engine could not be started.");
			}
			this.httpHeaders = this.agent.getHttpHeaders();
			this.sessionInfo = this.agent.getSessionInfo();
			// A User-Agent header is always added when the agent's headers lack one. Each header
			// line ends with CRLF.
			if (httpHeaders == null) {
				httpHeaders = "User-Agent: " + agent.userAgent() + "\r\n";
			} else if (!httpHeaders.contains("User-Agent:")) {
				httpHeaders += "User-Agent: " + agent.userAgent() + "\r\n";
			}
			// Session info is appended after the HTTP headers. The result is passed on only when
			// it is non-empty.
			if (httpHeaders != null || sessionInfo != null) {
				if (httpHeaders == null) {
					combinedHeaders = sessionInfo;
				} else if (sessionInfo == null){
					combinedHeaders = httpHeaders;
				} else {
					combinedHeaders = httpHeaders + sessionInfo;
				}
			}
			if (combinedHeaders != null && combinedHeaders.length() > 0) {
				playerEngine.setHttpHeaders(combinedHeaders);
			}
			playerEngine.setCancelRead(0);

			// A locale chosen only by id before the engine existed is turned into an option with
			// the name "None". This lets the engine apply the selection when it starts.
			ActiveCloakLocaleOption audioOption = selectedAudioOption;

			if (audioOption == null && selectedAudioLocaleId != null){
				audioOption = new ActiveCloakLocaleOption("None", selectedAudioLocaleId);
			}
			ActiveCloakLocaleOption sublocOption = selectedSubtitlesOption;

			if(sublocOption == null && selectedSubtitlesLocaleId != null){
				sublocOption = new ActiveCloakLocaleOption("None",selectedSubtitlesLocaleId);
			}

			this.playerEngine.start(this.agent.getActivity(), resumePosition, audioOption, sublocOption);
            playerEngine.setClosedCaptionEnabled(closedCaptionEnabled);
			playerEngine.setBackgroundPlaybackMode(backgroundPlayback);
			this.renderables = new ArrayList();
			if (this.handler == null) {
			}
			// The manager is read under the lock because setBookmarkManager can change it from
			// another thread. A poll thread starts only when a manager has been set.
			ActiveCloakBookmarkManager bookmarkManager;
			synchronized (this.lock) {
				bookmarkManager = this.bookmarkManager;
			}
			if (bookmarkManager != null) {
				BookmarkPollTask pollTask = new BookmarkPollTask(this,bookmarkManager);
				this.bookmarkThread = new Thread(pollTask);
				this.bookmarkThread.start();
			}
			if (this.playerEngine != null) {
				PlayerEngine.setOplEnforceFlag(oplEnforced);
			}
			// A restriction that was enforced while opening leaves playback paused immediately
			// after the engine starts.
			if (this.playerEngine != null && oplEnforced) {
				playerEngine.pause();
			}
			return;
		}
		// A null or empty URL reaches this point after the previous stream has already been
		// closed.
		throw new ActiveCloakException(ExceptionErrorResult.INVALID_URL.getResultCode(),ExceptionErrorResult.INVALID_URL.getMessage());
	}



	/**
	 * Handler for external display restriction events.
	 */
	public void oplDisplayManagerEventHandler(ActiveCloakEventType event) {

		String strMessage = " ";
		if (event == ActiveCloakEventType.EXTERNAL_DISPLAY_RESTRICTION_ENFORCED) {
			try {
				this.externalDisplayRestricted = true;
				this.oplEnforced = true;
				if (this.playerEngine != null) {
					PlayerEngine.setOplEnforceFlag(oplEnforced);
					playerEngine.pause();
				}
			} catch (Exception e) {
				// If pausing or resuming throws, the engine reference is dropped and listeners
				// receive a FAILURE event carrying the exception text.
				this.playerEngine = null;
				event = ActiveCloakEventType.EXTERNAL_DISPLAY_RESTRICTION_FAILURE;
				strMessage = e.toString();
			}
		} else if (event == ActiveCloakEventType.EXTERNAL_DISPLAY_RESTRICTION_CHANGED) {
			try {
				this.externalDisplayRestricted = false;
				this.oplEnforced = false;
				if (this.playerEngine != null) {
					PlayerEngine.setOplEnforceFlag(oplEnforced);
					playerEngine.resume();
				}
			} catch (Exception e) {
				this.playerEngine = null;
				event = ActiveCloakEventType.EXTERNAL_DISPLAY_RESTRICTION_FAILURE;
				strMessage = e.toString();
			}
		}

		this.eventListener.onEvent(event, 0, 0, 0, strMessage);

	}

	/**
	 * Pause the media stream.
	 *
	 * @throws ActiveCloakException .
	 */
	public void pause() throws ActiveCloakException {
		if (sessionHandle == 0 || playerEngine == null || externalDisplayRestricted) {
			throw new ActiveCloakException(4124);
		}
		playerEngine.pause();
	}

	/**
	 * Start playing the currently open media or resume playback.
	 *
	 * @throws ActiveCloakException .
	 */
	public void play() throws ActiveCloakException {
		if (sessionHandle == 0 || playerEngine == null || externalDisplayRestricted) {
			throw new ActiveCloakException(4124);
		}
		playerEngine.play();
	}

    /**
     * Seek scrubbing display to specified position.
     *
     * @param positionMsec
     *            Seek position in milliseconds from start.
     * @throws ActiveCloakException .
     */
    public void seekScrubbingTo(int positionMsec) throws ActiveCloakException {
        if (playerEngine == null || externalDisplayRestricted) {
            throw new ActiveCloakException(4124);
        }

        playerEngine.seekScrubbingTo(positionMsec);
    }

	/**
	 * Seek to specified position.
	 *
	 * @param positionMsec
	 *            Seek position in milliseconds from start.
	 * @throws ActiveCloakException .
	 */
	public void seekTo(int positionMsec) throws ActiveCloakException {
		if (sessionHandle == 0 || playerEngine == null || externalDisplayRestricted) {
			throw new ActiveCloakException(4124);
		}
		// For local files the seek target is also saved in ResumeStore under the URL.
		if(this.url.startsWith("file://")) {
			ResumeStore.getInstance().savePosition(this.url, (float)positionMsec);
		}
		playerEngine.seekTo(positionMsec);
	}

	/**
	 * Set flag controlling audio play back when media stream is backgrounded.
	 *
	 * @param enabled
     *            Flag enabling audio-only palyback when stream is backgrounded.
	 */
	public void setBackgroundPlaybackMode(boolean enabled) {
		backgroundPlayback = enabled;
		if (playerEngine != null) {
			playerEngine.setBackgroundPlaybackMode(backgroundPlayback);
		}
	}

	/**
	 * Set bookmark manager to allow persistent saving of current position for bookmarks.
	 * 
	 * @param bookmarkManager
	 *            An instance of the bookmark manager interface.
	 * @param key
	 *            The key that association bookmark data with the current url.
	 * @param frequency
	 *            The frequency at which bookmark should be checked or updated.
	 * @throws ActiveCloakException .
	 * @throws IOException .
	 */
	public void setBookmarkManager(ActiveCloakBookmarkManager bookmarkManager, String key, int frequency) throws ActiveCloakException, IOException {
		synchronized (this.lock) {
			this.bookmarkManager = bookmarkManager;
			bookmarkId = key;
			bookmarkFrequency = frequency;
		}
	}

    /**
     * Set flag enabling or disabling Closed Caption display. Defaults to true.
     * @param enable Set to true to enable closed caption display.
     */
	public void setClosedCaptionEnabled(boolean enable) {
		closedCaptionEnabled = enable;
		if (playerEngine != null) {
			playerEngine.setClosedCaptionEnabled(closedCaptionEnabled);
		}
	}

	/**
	 * Set HeartbeatUrl for current session.
	 *
	 * @param url
	 *            Url of the heartbeat channel.
	 * @param interval
	 *            Interval between heart beats.
	 * @throws ActiveCloakException .
	 * @throws IOException .
	 */
	public void setHeartbeatUrl(String url, int interval) throws ActiveCloakException, IOException {
		this.playerSession.setHeartbeatUrl(url, interval);
	}

	/**
	 * Set output position and size for presenting internal bitmaps to the
	 * Android MediaPlayer surface.
	 * @param x The origin of the area.
	 * @param y The origin of the area.
	 * @param width The width of the area.
	 * @param height The height of the area.
	 * @throws ActiveCloakException
	 */
	public int setOutputPos(int x, int y, int width, int height)
			throws ActiveCloakException {
		if (sessionHandle == 0 || playerEngine == null || externalDisplayRestricted) {
			throw new ActiveCloakException(4124);
		}
		return playerEngine.setOutputPos(x, y, width, height);
	}

    /**
     * Set scrubbing display as a UI element for scrubbing feedback.
     * @param scrubbingDisplay SurfaceView for video output.
     *
     * @throws ActiveCloakException .
     */
    public void setScrubbingDisplay(SurfaceView scrubbingDisplay) throws ActiveCloakException {
        if (playerEngine == null || externalDisplayRestricted) {
            throw new ActiveCloakException(4124);
        }

        playerEngine.setScrubbingDisplay(scrubbingDisplay);
    }

	/**
	 * Select the audio understream locale identifier.
	 *
	 * @param languageId
	 *            Language ID string for the selected audio locale.
	 * @throws ActiveCloakException .
	 */
	public void setSelectedAudioLocale(String languageId) throws ActiveCloakException {
		// The id is kept even without an engine so that the next open() can apply it.
		selectedAudioLocaleId = languageId;
		if (playerEngine != null && playerEngine instanceof PlayerEngine_Obteria) {
			playerEngine.setSelectedAudioLocale(sessionHandle, languageId);
		} else if (playerEngine != null) {
			this.playerSession.setSelectedAudioLocale(sessionHandle, languageId);
		}
	}

	/**
	 * Select the audio understream locale option.
	 *
	 * @param option
	 *            The selected localized audio locale option.
	 * @throws ActiveCloakException .
	 */
	public void setSelectedAudioLocaleOption(ActiveCloakLocaleOption option) throws ActiveCloakException {
		// An option that lacks an id or a name is treated as clearing the selection.
		if (option != null && (option.getLanguageId() == null || option.getLanguageName() == null)) {
			option = null;
		}
		selectedAudioOption = option;

		if (playerEngine != null && playerEngine instanceof PlayerEngine_Obteria) {
			playerEngine.setSelectedAudioLocaleOption(option);
		} else if(playerEngine != null){
			if (option != null) {
				this.playerSession.setSelectedAudioLocale(sessionHandle, option.getLanguageId());
			} else {
				this.playerSession.setSelectedAudioLocale(sessionHandle, (String) null);
			}
		}
	}

	/**
	 * Select the subtitle understream locale identifier.
	 *
	 * @param languageId
	 *            Language ID string of the subtitle locale to select.
	 * @throws ActiveCloakException .
	 */
	public void setSelectedSubtitlesLocale(String languageId) throws ActiveCloakException {
		selectedSubtitlesLocaleId = languageId;

		if (playerEngine != null && playerEngine instanceof PlayerEngine_Obteria) {
			playerEngine.setSelectedSubtitlesLocale(sessionHandle, languageId);
		} else if (playerEngine != null) {
			this.playerSession.setSelectedSubtitlesLocale(sessionHandle, languageId);
		}
	}

	/**
	 * Select the subtitle understream locale option.
	 *
	 * @param option
	 *            The selected localized subtitle locale option.
	 * @throws ActiveCloakException .
	 */
	public void setSelectedSubtitlesLocaleOption(ActiveCloakLocaleOption option) throws ActiveCloakException {
		if (option != null && (option.getLanguageId() == null || option.getLanguageName() == null)) {
			option = null;
		}
		selectedSubtitlesOption = option;

		if (playerEngine != null && playerEngine instanceof PlayerEngine_Obteria) {
			playerEngine.setSelectedSubtitlesLocaleOption(option);
		} else if(playerEngine != null){
			if (option != null) {
				this.playerSession.setSelectedSubtitlesLocale(sessionHandle, option.getLanguageId());
			} else {
				this.playerSession.setSelectedSubtitlesLocale(sessionHandle, null);
			}
		}
	}

	/** @hide */
	public void setWaitAdvertisementEnabled(boolean b) {
		if (this.playerEngine != null) {
			this.playerEngine.setWaitAdvertisementEnabled(b);
		}
	}

	/**
	 * @param surfaceView
	 * @param frameLayout
	 */
	public void setupDisplay(SurfaceView surfaceView, FrameLayout frameLayout) {
		this.surfaceView = surfaceView;
		this.frameLayout = frameLayout;
		// Only a non-null view is registered as the secure view. The view is used by the next
		// open(), not by an engine that is already running.
		if (this.surfaceView != null) {
			PlayerEngine.setSecureView(this.surfaceView);
		}
	}

		/**
		 * Callbacks for state of the PlayerEngine, forwarded to the event listener.
		 */
		private class EngineCallbacks implements PlayerEngine.PlayerEngineCallbacks
		{
	    public void onPlayerEngineBitRateChanged(int bitRate)
	    {
				if (eventListener != null) {
					eventListener.onEvent(ActiveCloakEventType.BITRATE_CHANGED, 0, 0, bitRate, "");
				}
			}

	    public void onPlayerEngineMultipleAudioStreams()
	    {
				if (eventListener != null) {
					eventListener.onEvent(ActiveCloakEventType.MULTIPLE_AUDIO_STREAMS, 0, 0, 0, "");
				}
			}

	    public void onPlayerEngineMultipleSubtitleStreams()
	    {
				if (eventListener != null) {
					eventListener.onEvent(ActiveCloakEventType.MULTIPLE_SUBTITLE_STREAMS, 0, 0, 0, "");
				}
			}

	    public void onPlayerSecurityWarning()
	    {
				if (eventListener != null) {
					eventListener.onEvent(ActiveCloakEventType.PLAYBACK_ERROR, 2000, 0, 0, "");
				}
			}

	    public void onPlayerEngineVideoCompleted()
	    {
				if (eventListener != null) {
					eventListener.onEvent(ActiveCloakEventType.PLAYBACK_COMPLETED, 0, 0, 0, "");
				}
			}

	    public void onPlayerEngineVideoStart()
	    {
				if (eventListener != null) {
					eventListener.onEvent(ActiveCloakEventType.PLAYBACK_STARTED, 0, 0, 0, "");
				}
			}

	    public void onPlayerEngineVideoStop()
	    {
				if (eventListener != null) {
					eventListener.onEvent(ActiveCloakEventType.PLAYBACK_STOPPED, 0, 0, 0, "");
				}
			}

	    public void onPlayerEngineBufferingStart() {
				if (eventListener != null) {
					eventListener.onEvent(ActiveCloakEventType.BUFFERING_START, 0, 0, 0, "");
				}
			}

	    public void onPlayerEngineBufferingEnd() {
				if (eventListener != null) {
					eventListener.onEvent(ActiveCloakEventType.BUFFERING_END, 0, 0, 0, "");
				}
			}

	    public void onPlayerEngineDurationChanged(int duration)
	    {
				if (eventListener != null) {
					eventListener.onEvent(ActiveCloakEventType.DURATION_CHANGED, duration, 0, 0, "");
				}
			}

	    public void onPlayerEngineSeekCompleted(int position)
	    {
				if (eventListener != null) {
					eventListener.onEvent(ActiveCloakEventType.POSITION_CHANGED, position, 0, 0, "");
				}
			}

	    public void onPlayerEngineVideoError(int errorCode, int jniErrorCode)
	    {
				if (eventListener != null) {
					ActiveCloakEventType errorEvent = null;
					long info1 = errorCode;
					long info2 = jniErrorCode;
					long info3 = 0;
					String s = null;

					// unpack error code
					int module = (errorCode & 0xff000000) >> 24;
					int errorSource = (errorCode & 0x00f00000) >> 20;
					if (errorSource == 1) {
						// For source 1 the layout is stream type (4 bits), download state (4),
						// seeking state (2) and HTTP status (10, so at most 1023). The status also
						// goes out as info3.
						int streamType = (errorCode & 0x000f0000) >> 16;
						int downloadState = (errorCode & 0x0000f000) >> 12;
						int seekingState = (errorCode & 0x00000c00) >> 10;
						int statusCode = errorCode & 0x000003ff;
						s = "module " + module + " data source " + errorSource + " stream type " + streamType +
							" download state " + downloadState + " seeking state " + seekingState + " http status code " + statusCode;
						info3 = statusCode;
					} else if (errorSource == 5) {
						// For source 5 the layout is socket error (6 bits), data source status (2)
						// and delivery HTTP status (12). For example, 0x05004194 gives socket
						// error 1, status 0 and HTTP 404.
						int socketErrorCode = (errorCode & 0x000fc000) >> 14;
						int dataSourceStatusCode = (errorCode & 0x00003000) >> 12;
						int deliveryHttpStatusCode = errorCode & 0x00000fff;
						s = "module " + module + " data source " + errorSource + " socket error " + socketErrorCode +
							" status code " + dataSourceStatusCode + " http status code " + deliveryHttpStatusCode;
						// The JNI code is mapped to a specific manifest event only when the data
						// source status is 0. In every other case only the generic PLAYBACK_ERROR
						// below is sent.
						if (dataSourceStatusCode == 0) {
							// Data Source socket error enumeration.
							switch (jniErrorCode) {
							case 700:
								// No event is reported for this error.
								return;
							case 300:
								errorEvent = ActiveCloakEventType.MANIFEST_PARSE_FAILED_ERROR;
								break;
							case 301:
								errorEvent = ActiveCloakEventType.MANIFEST_VERSION_UNSUPPORTED_ERROR;
								break;
							case 302:
								errorEvent = ActiveCloakEventType.MANIFEST_INVALID;
								break;
							case 303:
								errorEvent = ActiveCloakEventType.MANIFEST_HTTP_INVALID_REQUEST_ERROR;
								// For an invalid manifest HTTP request the info fields are
								// remapped: info1 is 0, info2 is the delivery HTTP status and
								// info3 is the socket error. This holds for both events sent
								// below.
								info1 = 0;
								info2 = deliveryHttpStatusCode;
								info3 = socketErrorCode;
								break;
							default:
								break;
							}
						}
					}

					// A specific event, when one was found, is sent first. PLAYBACK_ERROR always
					// follows with the same info values and text.
					if (errorEvent != null) {
						eventListener.onEvent(errorEvent, info1, info2, info3, s);
					}
					eventListener.onEvent(ActiveCloakEventType.PLAYBACK_ERROR, info1, info2, info3, s);
				}
			}

	    public void onPlayerEngineTimedMetaDataUpdated(Object timedMetadata)
	    {
				if (eventListener != null) {
					// This locks the callbacks object, not the player's lock. getTimedMetadata
					// reads and removes from the same map without this lock.
					synchronized(this) {
						if ((timedMetadata instanceof HashMap)) {
							timedMetadataMap.put(timedMetadataKey, (HashMap) timedMetadata);

							// The key wraps at 100, so at most 100 entries are kept if the app never collects them.
							eventListener.onEvent(ActiveCloakEventType.TIMED_METADATA_UPDATED, timedMetadataKey++, 0, 0, "");
							timedMetadataKey = timedMetadataKey % 100;
						}
					}
				}
			}

			public void onPlayerEventPosted(ActiveCloakEventType type, long info1, long info2, long info3, String info4) {
				if (eventListener != null) {
					eventListener.onEvent(type, info1, info2, info3, info4);
				}
			}
		}


}
