/*
 * A mutable slot with a public field and a getter and setter; whoever generates the session stores
 * it here for later reads.
 */
package tv.zenmetor.smartlib.ad.pal;

/**
 * One pending PAL session request; holds the session once generated, null before or after a failure.
 */
public class AdPalSessionRequest {
    public AdPalSession adPalSession;

    public AdPalSession getAdPalSession() {
        return adPalSession;
    }

    public void setAdPalSession(AdPalSession adPalSession) {
        this.adPalSession = adPalSession;
    }
}
