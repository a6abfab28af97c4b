// Part of the stand-in for the ActiveCloak DRM SDK's native core: the output protection levels of
// a session's licence.
package com.obteria.media;

public class ActiveCloakOutputRestrictions {

    private final int analogVideo;
    private final int uncompressedDigitalVideo;
    private final int compressedDigitalVideo;
    private final int uncompressedDigitalAudio;
    private final int compressedDigitalAudio;
    private final boolean miracastAllowed;

    public ActiveCloakOutputRestrictions(int analogVideo, int uncompressedDigitalVideo, int compressedDigitalVideo,
                                         int uncompressedDigitalAudio, int compressedDigitalAudio, boolean miracastAllowed) {
        this.analogVideo = analogVideo;
        this.uncompressedDigitalVideo = uncompressedDigitalVideo;
        this.compressedDigitalVideo = compressedDigitalVideo;
        this.uncompressedDigitalAudio = uncompressedDigitalAudio;
        this.compressedDigitalAudio = compressedDigitalAudio;
        this.miracastAllowed = miracastAllowed;
    }

    public int getAnalogVideo() {
        return analogVideo;
    }

    public int getUncompressedDigitalVideo() {
        return uncompressedDigitalVideo;
    }

    public int getCompressedDigitalVideo() {
        return compressedDigitalVideo;
    }

    public int getUncompressedDigitalAudio() {
        return uncompressedDigitalAudio;
    }

    public int getCompressedDigitalAudio() {
        return compressedDigitalAudio;
    }

    public boolean getMiracastAllowed() {
        return miracastAllowed;
    }
}
