/*
 * Turns a per-file download status into content-level status events on the DownloadManager's
 * listener. Progress is the completed count over the queued count for the content id, and stays 0
 * when nothing is queued. Status 200 marks the element finished; if none of the content remains
 * queued it reports 102 with progress 1.0 and removes the content from the manager, otherwise it
 * reports 101. Status 201 reports 104 and cancels the download, 202 reports 104 only, and any
 * other code is passed through unchanged.
 */
package com.obteria.media;

public class DownloadThreadNotification {

	DownloadManager downloadManager = null;
	
	protected DownloadThreadNotification(DownloadManager dm) {
		this.downloadManager = dm;
	}

	protected void reportStatus(String guid, int fileStatus, int fileSize,
			String contentId, String savedPath, ActiveCloakUrlType urlType) {
		
		float progress = 0;
		int val = downloadManager.getQueuedElementCount(contentId);
		if (val != 0) {
			// The float cast avoids integer division, so 3 completed of 4 queued gives 0.75 rather
			// than 0.
			progress = ((float)downloadManager.getCompletedCount(contentId)) / val;
		}

		if (fileStatus == 200) {
			downloadManager.onElementFinished(contentId);
			// Once no element of this content is left queued, report the whole content as finished.
			if(downloadManager.isNotQueued(contentId)){
				downloadManager.getListener().onStatusChanged(contentId, urlType.getValue(), savedPath, "", 102, 1.0f, val, val, fileSize, 0);
				downloadManager.removeQueuedContent(contentId);
				downloadManager.removeDownload(contentId);
			}
			else{
				downloadManager.getListener().onStatusChanged(contentId, urlType.getValue(), savedPath, "", 101, progress, downloadManager.getCompletedCount(contentId), val, fileSize, 0);
			}
		} else if (fileStatus == 201) {
			downloadManager.getListener().onStatusChanged(contentId, urlType.getValue(), savedPath, "", 104, progress, 
					downloadManager.getCompletedCount(contentId), val, fileSize, 0);
			
			try {
				// A cancel failure is only printed, so the 104 report already sent stands.
				downloadManager.cancelDownload(contentId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (fileStatus == 202) {
			downloadManager.getListener().onStatusChanged(contentId, urlType.getValue(), savedPath, "", 
					104, progress, downloadManager.getCompletedCount(contentId), val, fileSize, 0);
		} else {
			downloadManager.getListener().onStatusChanged(contentId, urlType.getValue(), savedPath, "", 
					fileStatus, progress, downloadManager.getCompletedCount(contentId), val, fileSize, 0);
		}
	}


}
