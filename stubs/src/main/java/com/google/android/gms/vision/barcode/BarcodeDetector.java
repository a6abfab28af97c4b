// Stand-in for Google Mobile Vision's BarcodeDetector (play-services-vision, not served): finds the code shown
// in a frame (the camera stand-in's frames carry the code's text), when it is of a format asked for.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

public class BarcodeDetector extends Detector<Barcode> {
    private final int formats;

    private BarcodeDetector(int formats) {
        this.formats = formats;
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        // Only QR codes are found here, and any frame text counts as one; Mobile Vision decodes
        // many formats from image pixels.
        if ((formats & Barcode.QR_CODE) != 0 && frame.getShownCode() != null) found.put(0, new Barcode(frame.getShownCode()));
        return found;
    }

    public static class Builder {
        private int formats;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
