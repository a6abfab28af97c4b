// Stand-in for Google Mobile Vision's CameraSource (play-services-vision, not served) and the camera behind it
// (a device): while started it hands its detector a frame for each code held in front of it (showCode).
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.util.HashSet;
import java.util.Set;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;

    private static final Set<CameraSource> started = new HashSet<>();
    private final Detector<?> detector;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    /** A code is held in front of the camera: every started camera source sees it in a frame. */
    public static void showCode(String code) {
        for (CameraSource source : new HashSet<>(started)) source.detector.receiveFrame(new Frame(code));
    }

    /**
     * Opens no camera in this stub, unlike Mobile Vision, where start opens the device camera and
     * declares IOException.
     */
    public CameraSource start(SurfaceHolder holder) {
        started.add(this);
        return this;
    }

    public void stop() {
        started.remove(this);
    }

    public void release() {
        stop();
        detector.release();
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        /**
         * The facing is ignored here, unlike Mobile Vision.
         */
        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
