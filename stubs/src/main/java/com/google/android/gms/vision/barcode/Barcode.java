// Stand-in for Google Mobile Vision's Barcode (play-services-vision, not served): a found code and its text.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int QR_CODE = 256;

    public final String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }
}
