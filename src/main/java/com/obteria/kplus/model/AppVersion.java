/*
 * Validates a version string made of digits separated by single dots, and orders versions
 * numerically part by part, treating missing trailing parts as 0.
 */
package com.obteria.kplus.model;

/**
 * A dotted version name ("11.3.101") compared part by part as numbers.
 */
public class AppVersion implements Comparable<AppVersion> {

    private final String version;

    public AppVersion(String version) {
        // Rejects null, empty strings, leading, trailing or doubled dots, and letters, for example
        // "1." or "v1.2".
        if (version == null || !version.matches("[0-9]+(\\.[0-9]+)*")) {
            throw new IllegalArgumentException("Invalid version format: " + version);
        }
        this.version = version;
    }

    public String get() {
        return version;
    }

    @Override
    public int compareTo(AppVersion that) {
        String[] thisParts = version.split("\\.");
        String[] thatParts = that.version.split("\\.");
        // Example: "1.10" against "1.9" gives 1 because 10 > 9; "1.2" against "1.2.0" gives 0
        // because the missing part counts as 0.
        int length = Math.max(thisParts.length, thatParts.length);
        for (int i = 0; i < length; i++) {
            // A part with more digits than a long can hold makes parseLong throw
            // NumberFormatException.
            long thisPart = i < thisParts.length ? Long.parseLong(thisParts[i]) : 0;
            long thatPart = i < thatParts.length ? Long.parseLong(thatParts[i]) : 0;
            if (thisPart != thatPart) {
                return thisPart < thatPart ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object that) {
        // Equality follows the numeric order, so "1.2" equals "1.2.0".
        return that instanceof AppVersion && compareTo((AppVersion) that) == 0;
    }

    @Override
    public int hashCode() {
        return version.hashCode();
    }
}
