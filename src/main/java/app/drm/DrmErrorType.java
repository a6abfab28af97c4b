/*
 * Each rejection kind carries a fixed numeric code in the public code field.
 */
package app.drm;

/**
 * Kinds of license rejection, told apart by the license server's answer.
 */
public enum DrmErrorType {
    BAD_SYSTEM(830),
    VMP(831),
    COMMON(832);

    public final int code;

    DrmErrorType(int code) {
        this.code = code;
    }
}
