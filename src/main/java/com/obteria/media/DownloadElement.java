package com.obteria.media;

/**
 * An element with download support.
 *
 */
public interface  DownloadElement 
{
	// The states
	static final int STATE_RUN = 0;

	/**
	 * Written by pause(); for an entry, pausing is also tracked by the manager's own queue-entry
	 * state.
	 */
	static final int STATE_PAUSE = 1;

	/**
	 * Written by cancel(); the manager calls it on the active element when an entry is cancelled.
	 */
	static final int STATE_CANCEL = 2;

	/**
	 * Written by stop(); the manager uses it when the whole downloader is shut down, not for a
	 * single cancel.
	 */
	static final int STATE_STOP = 3;

	/**
	 * Cancels the download of this element.
	 */
	public abstract void cancel();

	/**
	 * Gets the base file name for the content.
	 * 
	 * @return The base file name.
	 */
	public abstract String getBaseFileName();

	/**
	 * Gets the base url the parent manifest file
	 * 
	 * @return The base URL.
	 */
	public abstract String getBaseUrl();

	/**
	 * Gets the segment end time of this element in seconds.
	 * 
	 * @return The segment end time
	 */
	public abstract float getSegEndTime();

	/**
	 * Gets the current state of this element.
	 * 
	 * @return The state of this element.
	 */
	public abstract int getState();

	/**
	 * Gets the URL of this element.
	 * 
	 * @return The element URL.
	 */
	public abstract String getURL();

	/**
	 * Gets the {@link ActiveCloakUrlType} of the URL.
	 * 
	 * @return The URL type.
	 */
	public abstract ActiveCloakUrlType getUrlType();

	/** 
	 * pause
	 */
	public abstract void pause();
	
	/** 
	 * resume
	 */
	public abstract void resume();
	
	/** 
	 * stop
	 */
	public abstract void stop();

}
