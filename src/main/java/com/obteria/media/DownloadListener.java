/*
 * Callback contract the download manager calls per content ID: onDownloadEvent carries an integer
 * progress and a base file name, onStatusChanged a float progress and the saved path, and both
 * share the code, counts, size and error code.
 */
package com.obteria.media;

/**
 * Receives the download manager's events: content events (queued, started, paused, aborted) and
 * status changes (progress, completion, pause, resume, cancel) of a content, keyed by content ID.
 */
public interface DownloadListener {

    void onDownloadEvent(String contentId, int urlType, String baseFileName, String cookie, int code,
                         int progress, int completedCount, int totalCount, int size, int errorCode);

    void onStatusChanged(String contentId, int urlType, String savedPath, String cookie, int code,
                         float progress, int completedCount, int totalCount, int size, int errorCode);
}
