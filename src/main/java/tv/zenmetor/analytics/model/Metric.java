/*
 * A holder that cannot be instantiated and only groups the analytics enums; the private
 * constructor prevents creating it.
 */
package tv.zenmetor.analytics.model;

/**
 * Values reported by the analytics API.
 */
public final class Metric {
    private Metric() {
    }

    /**
     * How a playback session ended; the codes are the SmartLib BP* status codes.
     */
    public enum BPStatusCode {
        BPSessionEndsNormally(200),
        BPFormatNotSupportedError(3001),
        BPDecodingError(3002),
        BPNetworkingError(3003),
        BPAccessRightError(3004),
        BPUnspecifiedError(3005);

        /**
         * The number reported for the status. Apart from 200, every code lies in the 3001 to 3005
         * range.
         */
        public final int code;

        BPStatusCode(int code) {
            this.code = code;
        }
    }
}
