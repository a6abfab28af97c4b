/*
 * Value object for output audio capabilities, compared by sorted encodings and channel count so
 * that the order encodings arrive in does not matter.
 */
package com.obteria.media;

import java.util.Arrays;

/**
 * The audio encodings the device's output takes and its channel count.
 */
public class AudioCapabilitiesState {

    private final int[] supportedEncodings;
    private final int maxChannelCount;

    AudioCapabilitiesState(int[] supportedEncodings, int maxChannelCount) {
        // The array is copied and then sorted, so later changes by the caller do not reach it, and
        // {3,2} compares equal to {2,3}; null becomes an empty array.
        this.supportedEncodings = supportedEncodings == null ? new int[0] : supportedEncodings.clone();
        Arrays.sort(this.supportedEncodings);
        this.maxChannelCount = maxChannelCount;
    }

    public int[] getSupportedEncodings() {
        // Returns a copy so the stored sorted array cannot be changed from outside.
        return supportedEncodings.clone();
    }

    public int getMaxChannelCount() {
        return maxChannelCount;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AudioCapabilitiesState
                && Arrays.equals(supportedEncodings, ((AudioCapabilitiesState) other).supportedEncodings)
                && maxChannelCount == ((AudioCapabilitiesState) other).maxChannelCount;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: it combines the sorted array's hash with the channel count.
        return 31 * Arrays.hashCode(supportedEncodings) + maxChannelCount;
    }
}
