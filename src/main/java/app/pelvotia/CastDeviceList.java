/*
 * Constant list of three device model names; Arrays.asList makes it fixed-size.
 */
package app.pelvotia;

import java.util.List;

public abstract class CastDeviceList
{
	public static final List castDevices = java.util.Arrays.asList("Chromecast", "Google TV Streamer", "LEAP-S1");
}
