/*
 * Holds the SDK jar's version string as a compile-time constant.
 */
package com.obteria.media;

/**
 * The version of the SDK jar; the native core must report the same one.
 */
public class version {
    public static final String jarVersion = "5.4.0";
}
