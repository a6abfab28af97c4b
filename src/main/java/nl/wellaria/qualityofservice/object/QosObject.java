/*
 * Holds a quality-of-service report's psd value, which stays 0 until set.
 */
package nl.wellaria.qualityofservice.object;

/**
 * One quality-of-service report; "psd" counts as unset when it holds no positive value.
 */
public class QosObject {
    private long psd;

    public long getPsd() {
        return psd;
    }
}
