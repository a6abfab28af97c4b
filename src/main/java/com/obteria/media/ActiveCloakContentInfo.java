package com.obteria.media;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * This class will hold content information for a particular downloaded item.
 * 
 */
public class ActiveCloakContentInfo {
	/**
	 * Specifies the current state of downloading.
	 */
	public enum ActiveCloakDownloadState {
		STARTED(100), DOWNLOADING(101), COMPLETED(102), ERROR(103), CANCELLED(
				104), PAUSED(105), RESUMED(106), QUEUED(107);

		/**
		 * Built once in the static initialiser, mapping each code to its state. Unknown codes make
		 * get return null.
		 */
		private static final Map codes =
				new HashMap();
		static {
			for (ActiveCloakDownloadState e : EnumSet
					.allOf(ActiveCloakDownloadState.class)) {
				codes.put(e.getCode(), e);
			}
		}

		/**
		 * Gets the download state given the code.
		 * 
		 * @param code The state code
		 * @return The state of the download
		 */
		public static ActiveCloakDownloadState get(int code) {
			return (ActiveCloakDownloadState) codes.get(code);
		}

		private int code;

		ActiveCloakDownloadState(int code) {
			this.code = code;
		}

		/**
		 * Gets the code of the download state
		 * 
		 * @return The download state code
		 */
		public int getCode() {
			return this.code;
		}
	}

	private String url;
	private ActiveCloakUrlType urlType;
	private ActiveCloakDownloadState downloadState;
	private String localFile;
	private float percentComplete;
	private long bytesDownloaded;
	private long totalSize;
	private String cookie;
	private long statusCode;
	private long errorCode;

	/**
	 * Intializes an instance of ActiveCloakContentInfo with the default values.
	 */
	ActiveCloakContentInfo() {
	}

	/**
	 * ActiveCloakContentInfo constructor.
	 * 
	 * @param url       The URL of the content to download
	 * @param type      The type of the URL.
	 * @param localFile The full path name to the file which will be used to store the
	 *                 downloaded content.
	 * 
	 */
	public ActiveCloakContentInfo(String url, ActiveCloakUrlType type,
                                  String localFile) {
		// Download state, progress and codes stay null or zero until the first update.
		this.url = url;
		this.urlType = type;
		this.localFile = localFile;
	}

	/**
	 * Used internally. Copies all values of this instance into the given one.
	 * @param activeCloakContentInfo
	 */
	void copyTo(ActiveCloakContentInfo activeCloakContentInfo) {
		// Copies all ten fields, including state and cookie, so the target ends up identical to
		// this instance.
		activeCloakContentInfo.url = this.url;
		activeCloakContentInfo.urlType = this.urlType;
		activeCloakContentInfo.downloadState = this.downloadState;
		activeCloakContentInfo.localFile = this.localFile;
		activeCloakContentInfo.bytesDownloaded = this.bytesDownloaded;
		activeCloakContentInfo.totalSize = this.totalSize;
		activeCloakContentInfo.percentComplete = this.percentComplete;
		activeCloakContentInfo.cookie = this.cookie;
		activeCloakContentInfo.errorCode = this.errorCode;
		activeCloakContentInfo.statusCode = this.statusCode;
	}

	/**
	 * Used internally.
	 * <p/>
	 * Updates the ActiveCloakContentInfo instance with new download data.
	 * 
	 * @param requestCookie   The cookie of the request.
	 * @param downloadState   The code of the download state for this content.
	 * @param percentComplete The percent complete of this content.
	 * @param bytesDownloaded The total amount in bytes downloaded for this content.
	 * @param totalSize       The total size in bytes for this content.
	 * @param errorCode       The error code of the download.
	 * @param statusCode      The status code of the response.
	 */
	void update(String requestCookie, int downloadState, float percentComplete,
			long bytesDownloaded, long totalSize, int errorCode,
			int statusCode) {
		this.cookie = requestCookie;
		this.percentComplete = percentComplete;
		this.bytesDownloaded = bytesDownloaded;
		this.totalSize = totalSize;
		// Widened to long to match the stored fields. The progress fields are taken as given,
		// without range checks.
		this.errorCode = (long) (errorCode);
		this.statusCode = (long) statusCode;
		
		// A DOWNLOADING update does not override a cancelled download.
		if (ActiveCloakDownloadState.DOWNLOADING == ActiveCloakDownloadState
				.get(downloadState)) {
			// A DOWNLOADING update never overwrites CANCELLED. Every other code, including an
			// unknown one mapped to null, replaces the state unconditionally.
			if (this.downloadState != ActiveCloakDownloadState.CANCELLED) {
				this.downloadState = ActiveCloakDownloadState.get(downloadState);
			}
		} else {
			this.downloadState = ActiveCloakDownloadState.get(downloadState);
		}
	}

	/**
	 * Get the total bytes download for this download request.
	 * 
	 * @return Returns the total amount in bytes downloaded of the download request
	 */
	public long getBytesDownloaded() {
		return bytesDownloaded;
	}

	/**
	 * Get the cookie for this request.
	 * 
	 * @return Returns the cookie for the request.
	 */
	public String getCookie() {
		return cookie;
	}

	/**
	 * Get the overall state of the download request.
	 * 
	 * @return The overall state of the download request.
	 */
	public ActiveCloakDownloadState getDownloadState() {
		return downloadState;
	}

	/**
	 * Gets the error code for this download.
	 * 
	 * @return Returns any error code that may have occurred with the
	 *         downloading of the content
	 */
	public long getErrorCode() {
		return errorCode;
	}

	/**
	 * Gets the local file path which is used to store the content downloaded.
	 * 
	 * @return The full path name to the local content file which represents the
	 *         URL
	 */
	public String getLocalFile() {
		return localFile;
	}

	/**
	 * Gets the percent complete of file downloaded.
	 * 
	 * @return A value representing the percent complete of the content item being
	 *         downloaded.
	 */
	public float getPercentComplete() {
		return percentComplete;
	}

	/**
	 * Gets the status code of the response.
	 * 
	 * @return Returns the status code of the response.
	 */
	public long getStatusCode() {
		return statusCode;
	}

	/**
	 * Gets the total size for this content.
	 * 
	 * @return Returns the total size in bytes of the content.
	 */
	public long getTotalSize() {
		return totalSize;
	}
	
	/**
	 * Gets the URL for the content item being downloaded
	 * 
	 * @return The URL for the content item being downloaded
	 */
	public String getUrl() {
		return url;
	}
	
	/**
	 * Gets the type of the URL.
	 * 
	 * @return The type of the URL of this content item
	 */
	public ActiveCloakUrlType getUrlType() {
		return urlType;
	}
}
