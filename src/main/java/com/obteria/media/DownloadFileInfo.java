package com.obteria.media;

import java.io.Serializable;

/**
 * A file (or segment) to be downloaded.
 * 
 */
public class DownloadFileInfo implements DownloadElement, Serializable
{
	/** The state of this element. */
	int state = DownloadElement.STATE_RUN;

	/** The base file name. */
	String baseFileName;

	/** The segment end time in floating point seconds. */
	float segEndTime;

	/** The base URL. */
	String baseUrl;

	/** The URL. */
	String url;

	/** The URL type. */
	ActiveCloakUrlType urlType;

	/** The local file. */
	String localFile;

	/** The subdirectory. */
	String subdirectory;

	/** The bitrate. */
	long requiredBitrate;

	/** The cookie. */
	String cookie;

	/**
	 * Create A DownloadFileInfo entry.
	 */
	public DownloadFileInfo()
	{
		// empty
	}

	/**
	 * Create a DownloadFileInfo entry.
	 * 
	 * @param url
	 *            The URL to download.
	 * @param urlType
	 *            The {@link ActiveCloakUrlType} of the URL.
	 * @param localFile
	 *            The name of the local file.
	 * @param segEndTime
	 *            The end time for this segment in the manifest.
	 */
	public DownloadFileInfo(String url, ActiveCloakUrlType urlType, String localFile,
			float segEndTime)
	{
		// This short form leaves subdirectory, bitrate, cookie, base URL and base file name unset;
		// the manager's enqueue fills in the base file name and copies the rest into a new
		// element.
		this.url = url;
		this.urlType = urlType;
		// A null type defaults to HLS here only; the longer constructor and setUrlType keep a null
		// as given.
		if( this.urlType == null )
		{
			this.urlType = ActiveCloakUrlType.HLS;
		}
		this.localFile = localFile;
		this.segEndTime = segEndTime;
	}

	/**
	 * Create a DownloadFileInfo entry.
	 * 
	 * @param url
	 *            The URL to download.
	 * @param urlType
	 *            The {@link ActiveCloakUrlType} of the URL.
	 * @param localFile
	 *            The name of the local file.
	 * @param subdirectory
	 *            The subdirectory to place the file in.
	 * @param bitRate
	 *            The bitrate for this segment.
	 * @param cookie
	 *            The cookie to add to the HTTP connection used for the
	 *            download. If null than this parameter is ignored.
	 * @param baseUrl
	 *            The base URL used to download the playlists.
	 * @param baseFileName
	 *            The base file name for this content.
	 * @param segEndTime
	 *            The end timestamp of this segment.
	 */
	public DownloadFileInfo(String url, ActiveCloakUrlType urlType, String localFile,
			String subdirectory, long bitRate, String cookie, String baseUrl,
			String baseFileName, float segEndTime)
	{
		// Unlike the short constructor, urlType is stored as passed, so a null here stays null and
		// later getUrlType().getValue() calls would throw.
		this.url = url;
		this.urlType = urlType;
		this.localFile = localFile;
		this.subdirectory = subdirectory;
		this.requiredBitrate = bitRate;
		this.cookie = cookie;
		this.baseUrl = baseUrl;
		this.baseFileName = baseFileName;
		this.segEndTime = segEndTime;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obteria.media.DownloadElement#cancel()
	 */
	@Override
	public void cancel()
	{
		// Only the state field changes; whoever runs the download must poll getState() to act on
		// it.
		state = DownloadElement.STATE_CANCEL;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obteria.media.DownloadElement#getBaseFileName()
	 */
	@Override
	public String getBaseFileName()
	{
		return baseFileName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obteria.media.DownloadElement#getBaseUrl()
	 */
	@Override
	public String getBaseUrl()
	{
		return baseUrl;
	}

	/**
	 * May be null, meaning no cookie is added to the HTTP connection.
	 */
	public String getCookie()
	{
		return cookie;
	}

	/**
	 * After enqueue this holds only the file name, with everything up to the last '/' moved into
	 * the subdirectory.
	 */
	public String getLocalFile()
	{
		return localFile;
	}

	public long getRequiredBitrate()
	{
		return requiredBitrate;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obteria.media.DownloadElement#getSegEndTime()
	 */
	@Override
	public float getSegEndTime()
	{
		return segEndTime;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obteria.media.DownloadElement#getState()
	 */
	@Override
	public int getState()
	{
		return state;
	}

	/**
	 * After enqueue this is the caller's subdirectory joined with any directory part of the local
	 * file, e.g. "sub" and "a/b/seg1.ts" give "sub/a/b".
	 */
	public String getSubdirectory()
	{
		return subdirectory;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obteria.media.DownloadElement#getURL()
	 */
	@Override
	public String getURL()
	{
		return url;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obteria.media.DownloadElement#getUrlType()
	 */
	@Override
	public ActiveCloakUrlType getUrlType()
	{
		return urlType;
	}

	/* (non-Javadoc)
	 * @see com.obteria.media.DownloadElement#pause()
	 */
	@Override
	public void pause()
	{
		// Pausing only records the state; no thread is blocked or signalled here.
		state = DownloadElement.STATE_PAUSE;
	}

	/* (non-Javadoc)
	 * @see com.obteria.media.DownloadElement#resume()
	 */
	@Override
	public void resume()
	{
		// Sets the state back to STATE_RUN whatever it was before, including after a cancel or
		// stop.
		state = DownloadElement.STATE_RUN;
	}

	public void setBaseFileName(String baseFileName)
	{
		this.baseFileName = baseFileName;
	}

	public void setCookie(String cookie)
	{
		this.cookie = cookie;
	}

	public void setLocalFile(String file)
	{
		this.localFile = file;
	}

	public void setRequiredBitrate(long requiredBitrate)
	{
		this.requiredBitrate = requiredBitrate;
	}

	public void setSubdirectory(String subdirectory)
	{
		this.subdirectory = subdirectory;
	}

	public void setUrlType(ActiveCloakUrlType urlType)
	{
		this.urlType = urlType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obteria.media.DownloadElement#stop()
	 */
	@Override
	public void stop()
	{
		// Same as cancel(): only the state field changes.
		state = DownloadElement.STATE_STOP;
	}

}
