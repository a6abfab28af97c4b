package app.pelvotia;

import java.util.List;

/**
 * Device names held as a list.
 */
public abstract class CastDeviceList
{
	public static final List castDevices = com.bumptech.glide.e_2.a0(new String[]{"Chromecast", "Google TV Streamer", "LEAP-S1"});
}
