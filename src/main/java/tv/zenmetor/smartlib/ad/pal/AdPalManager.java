/*
 * Stores the PAL nonce request parameters that the setters receive from JS. A version subclass
 * reads them in generateAdPalSession and answers through the registered callback. A caller
 * therefore registers the callback and sets the parameters before asking for a session. reset
 * clears the parameters so the manager can be reused. release drops the callback, so later answers
 * reach no one.
 */
package tv.zenmetor.smartlib.ad.pal;

import android.content.Context;

/**
 * Holds the PAL nonce request parameters set from JS; a subclass per PAL SDK version generates the session.
 */
public abstract class AdPalManager {
    public final Context context;
    /**
     * Only one receiver is held; registering again replaces the earlier callback.
     */
    public AdPalManagerCallback callback;
    public String descriptionURL;
    public String omidPartnerName;
    public String omidPartnerVersion;
    public String omidVersion;
    public String playerType;
    public String playerVersion;
    public String ppid;
    /**
     * The player sizes stay 0 until they are set, and reset sets them back to 0.
     */
    public int videoPlayerHeight;
    public int videoPlayerWidth;
    public boolean willAdAutoPlay;
    public boolean willAdPlayMuted;
    /**
     * Held as a plain Object and never read by the shown classes; reset leaves it in place, and
     * only another setConsentSettings call replaces it.
     */
    public Object consentSettings;

    public interface AdPalManagerCallback {
        void onPalSessionGeneration(AdPalSession adPalSession);

        void onPalSessionGenerationFailure(Exception error);
    }

    protected AdPalManager(Context context) {
        this.context = context;
    }

    /** Answers through the registered callback. */
    public abstract void generateAdPalSession();

    public void registerPalManagerCallback(AdPalManagerCallback callback) {
        this.callback = callback;
    }

    public void setDescriptionURL(String descriptionURL) {
        this.descriptionURL = descriptionURL;
    }

    /**
     * The partner name and version are always set together as one pair.
     */
    public void setOmidPartner(String name, String version) {
        this.omidPartnerName = name;
        this.omidPartnerVersion = version;
    }

    public void setOmidVersion(String omidVersion) {
        this.omidVersion = omidVersion;
    }

    public void setPlayerType(String playerType) {
        this.playerType = playerType;
    }

    public void setPlayerVersion(String playerVersion) {
        this.playerVersion = playerVersion;
    }

    public void setPpid(String ppid) {
        this.ppid = ppid;
    }

    public void setVideoPlayerHeight(int height) {
        this.videoPlayerHeight = height;
    }

    public void setVideoPlayerWidth(int width) {
        this.videoPlayerWidth = width;
    }

    public void setWillAdAutoPlay(boolean willAdAutoPlay) {
        this.willAdAutoPlay = willAdAutoPlay;
    }

    public void setWillAdPlayMuted(boolean willAdPlayMuted) {
        this.willAdPlayMuted = willAdPlayMuted;
    }

    public void setConsentSettings(Object consentSettings) {
        this.consentSettings = consentSettings;
    }

    /** Clears the request parameters. */
    public void reset() {
        // The callback and consentSettings are not touched, so the same receiver keeps getting
        // answers for the next request.
        descriptionURL = null;
        omidPartnerName = null;
        omidPartnerVersion = null;
        omidVersion = null;
        playerType = null;
        playerVersion = null;
        ppid = null;
        videoPlayerHeight = 0;
        videoPlayerWidth = 0;
        willAdAutoPlay = false;
        willAdPlayMuted = false;
    }

    /**
     * After this, the shown subclasses find no callback in generateAdPalSession and answer no one.
     */
    public void release() {
        callback = null;
    }
}
