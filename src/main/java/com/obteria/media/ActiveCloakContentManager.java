/*
 * Wraps the shared DownloadManager: queue, pause, resume and cancel pass through to it by content
 * URL, and its callbacks come back through onDownloadEvent and onStatusChanged. The contents map
 * is guarded by synchronizing on the map itself. It holds an entry per content from its QUEUED
 * event until a complete or aborted code, or a cancel, removes it. Each event updates the entry
 * and hands the listener a copy, so callers never hold the live object. setDownloadOptions must
 * come before startDownloader, which passes the options on. getContentMetadata separately parses
 * an HLS playlist.
 */
package com.obteria.media;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The application's entry to downloads: queues contents on the {@link DownloadManager} (one
 * element per content, keyed by its URL, written under the download directory), keeps an
 * {@link ActiveCloakContentInfo} per content from the manager's events and reports it to the
 * {@link ActiveCloakDownloadListener}.
 */
public class ActiveCloakContentManager implements DownloadListener {

    /**
     * Matches one attribute of a tag line: an upper-case name, then either a quoted value (commas
     * allowed inside) or everything up to the next comma. Example: BANDWIDTH=1280000,CODECS="a,b"
     * yields BANDWIDTH 1280000 and CODECS a,b once the quotes are stripped.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z-]+)=(\"[^\"]*\"|[^,]*)");

    private final ActiveCloakAgent agent;
    private final DownloadManager downloadManager = DownloadManager.getInstance();
    /**
     * Insertion order keeps getActiveDownloads in queue order. Every access locks this map because
     * both the manager's callbacks and the public methods touch it.
     */
    private final Map<String, ActiveCloakContentInfo> contents = new LinkedHashMap<String, ActiveCloakContentInfo>();
    private ActiveCloakDownloadOptions options;
    private ActiveCloakDownloadListener downloadListener;
    private String downloadDirectory;

    public ActiveCloakContentManager(ActiveCloakAgent agent) {
        this.agent = agent;
    }

    public void setDownloadOptions(ActiveCloakDownloadOptions options) {
        this.options = options;
    }

    /** Starts the downloader on the directory; contents queued before a restart continue. */
    public void startDownloader(String directory, ActiveCloakDownloadListener listener) throws ActiveCloakException {
        downloadDirectory = directory;
        downloadListener = listener;
        // Passes this object as the manager's listener, so events for every content arrive here.
        // The options are whatever setDownloadOptions last stored, possibly null.
        downloadManager.setDownloadOptions(directory, options, this);
        downloadManager.startDownloadManager();
    }

    /**
     * Queues the content at url into the local file of the download directory; false when that
     * file is already there.
     */
    public boolean queueDownload(String url, ActiveCloakUrlType urlType, String localFile, int bitrate, String cookie,
                                 Object audioOptions, Object subtitleOptions) throws ActiveCloakException {
        // An existing file counts as already downloaded and nothing is queued. downloadDirectory
        // is only set by startDownloader.
        if (new File(downloadDirectory, localFile).exists()) {
            return false;
        }
        downloadManager.checkDownloadResource();
        List<DownloadFileInfo> elements = new ArrayList<DownloadFileInfo>();
        elements.add(new DownloadFileInfo(url, urlType, localFile, null, bitrate, cookie, url, localFile, 0));
        // The URL is the content id that pause, resume, cancel and the event map all use.
        return downloadManager.queueDownload(elements, url, localFile);
    }

    public void pauseDownload(String url) throws ActiveCloakException {
        downloadManager.pauseDownload(url);
    }

    public void resumeDownload(String url) throws ActiveCloakException {
        downloadManager.resumeDownload(url);
    }

    public void cancelDownload(String url) throws ActiveCloakException {
        // Removed before the manager cancels. Later events for this URL find no entry: status
        // changes are dropped, and download events are dropped unless they are a new QUEUED.
        synchronized (contents) {
            contents.remove(url);
        }
        downloadManager.cancelDownload(url);
    }

    /** Cancels the content's download if it runs and deletes its local file. */
    public void deleteContent(String url) throws ActiveCloakException {
        // Only the part after the last slash is compared, so a/b/movie.m3u8 gives movie.m3u8. Two
        // URLs that end in the same name count as one content.
        String name = url.substring(url.lastIndexOf('/') + 1);
        boolean found = false;
        // Iterating copies lets cancelDownload remove entries from the map without breaking the
        // loop.
        for (ActiveCloakContentInfo info : getActiveDownloads()) {
            if (info.getLocalFile().equals(name)) {
                cancelDownload(info.getUrl());
                found = true;
            }
        }
        File file = new File(downloadDirectory, name);
        if (file.exists()) {
            // The delete result overrides found: a file that cannot be deleted leads to the
            // exception even after a cancel above.
            found = file.delete();
        }
        if (!found) {
            throw new ActiveCloakException(ExceptionErrorResult.INVALID_URL.getResultCode(), "No content for " + url);
        }
    }

    /** Reads the content's HLS manifest (the local copy when there is one). */
    public ActiveCloakContentMetadata getContentMetadata(String url) throws ActiveCloakException {
        ActiveCloakContentMetadata.ActiveCloakDrmType drmType = ActiveCloakContentMetadata.ActiveCloakDrmType.NONE;
        List<Long> bitrates = new ArrayList<Long>();
        List<ActiveCloakLocaleOption> audio = new ArrayList<ActiveCloakLocaleOption>();
        List<ActiveCloakLocaleOption> subtitles = new ArrayList<ActiveCloakLocaleOption>();
        // Uses the same last-segment name as deleteContent to find a local copy.
        File local = new File(downloadDirectory, url.substring(url.lastIndexOf('/') + 1));
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    local.exists() ? local.toURI().toURL().openStream() : new URL(url).openStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    Map<String, String> attributes = attributes(line);
                    if (line.startsWith("#EXT-X-STREAM-INF:") && attributes.containsKey("BANDWIDTH")) {
                        // Each variant's BANDWIDTH is collected in playlist order. A non-numeric
                        // value throws and is wrapped below.
                        bitrates.add(Long.parseLong(attributes.get("BANDWIDTH")));
                    } else if (line.startsWith("#EXT-X-MEDIA:")) {
                        // A missing NAME or LANGUAGE is passed as null, and media types other than
                        // AUDIO and SUBTITLES are skipped.
                        ActiveCloakLocaleOption option = new ActiveCloakLocaleOption(attributes.get("NAME"), attributes.get("LANGUAGE"));
                        if ("AUDIO".equals(attributes.get("TYPE"))) {
                            audio.add(option);
                        } else if ("SUBTITLES".equals(attributes.get("TYPE"))) {
                            subtitles.add(option);
                        }
                    } else if (line.startsWith("#EXT-X-KEY:") && !"NONE".equals(attributes.get("METHOD"))) {
                        // A later key tag overwrites an earlier one, so the last key that is not
                        // NONE decides. Any method other than SAMPLE-AES is reported as AES-128.
                        drmType = "SAMPLE-AES".equals(attributes.get("METHOD"))
                                ? ActiveCloakContentMetadata.ActiveCloakDrmType.SAMPLE_AES
                                : ActiveCloakContentMetadata.ActiveCloakDrmType.AES_128;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            // Any open, read or parse failure becomes INVALID_URL carrying the cause's message.
            throw new ActiveCloakException(ExceptionErrorResult.INVALID_URL.getResultCode(), "Cannot read " + url + ": " + e.getMessage());
        }
        // The URL type is always HLS, whatever the playlist held.
        return new ActiveCloakContentMetadata(drmType, ActiveCloakUrlType.HLS, bitrates, audio, subtitles);
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        // Parsing starts after the first colon, which ends the tag name. A line without a colon is
        // parsed whole, because indexOf gives -1 and -1 + 1 is 0.
        Matcher matcher = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (matcher.find()) {
            // A repeated name keeps its last value, and quotes anywhere in the value are removed.
            attributes.put(matcher.group(1), matcher.group(2).replace("\"", ""));
        }
        return attributes;
    }

    /** Copies of the contents queued, running or paused. */
    public Collection<ActiveCloakContentInfo> getActiveDownloads() {
        List<ActiveCloakContentInfo> result = new ArrayList<ActiveCloakContentInfo>();
        synchronized (contents) {
            for (ActiveCloakContentInfo info : contents.values()) {
                ActiveCloakContentInfo copy = new ActiveCloakContentInfo();
                info.copyTo(copy);
                result.add(copy);
            }
        }
        return result;
    }

    @Override
    public void onDownloadEvent(String contentId, int urlType, String baseFileName, String cookie, int code,
                                int progress, int completedCount, int totalCount, int size, int errorCode) {
        ActiveCloakContentInfo info;
        synchronized (contents) {
            info = contents.get(contentId);
            // Only a QUEUED event creates an entry, so events for unknown or cancelled ids are
            // dropped.
            if (info == null && code == DownloadManager.CWS_DOWNLOADMANAGER_NOTIFY_QUEUED) {
                info = new ActiveCloakContentInfo(contentId, ActiveCloakUrlType.values()[urlType], baseFileName);
                contents.put(contentId, info);
            }
        }
        if (info != null) {
            // These events carry no usable numbers here: the entry's stored progress and sizes are
            // reported with the new code.
            report(contentId, info, cookie, code, info.getPercentComplete(), info.getBytesDownloaded(), info.getTotalSize(), errorCode);
        }
    }

    @Override
    public void onStatusChanged(String contentId, int urlType, String savedPath, String cookie, int code,
                                float progress, int completedCount, int totalCount, int size, int errorCode) {
        ActiveCloakContentInfo info;
        synchronized (contents) {
            info = contents.get(contentId);
        }
        if (info == null) {
            return;
        }
        // Progress and completion carry the size; pause, resume and cancel keep the last numbers.
        if (code == DownloadManager.CWS_DOWNLOADMANAGER_NOTIFY_PROGRESS || code == DownloadManager.CWS_DOWNLOADMANAGER_NOTIFY_COMPLETE) {
            // Bytes are progress × size, so progress is read as a fraction: 0.25 of 4000 gives
            // 1000. The double product is rounded to a long.
            report(contentId, info, cookie, code, progress, Math.round((double) progress * size), size, errorCode);
        } else {
            report(contentId, info, cookie, code, info.getPercentComplete(), info.getBytesDownloaded(), info.getTotalSize(), errorCode);
        }
    }

    private void report(String contentId, ActiveCloakContentInfo info, String cookie, int code, float progress,
                        long bytesDownloaded, long totalSize, int errorCode) {
        ActiveCloakContentInfo copy = new ActiveCloakContentInfo();
        // Updating and copying happen under one lock, so the listener gets a consistent snapshot
        // and is called after the lock is released.
        synchronized (contents) {
            info.update(cookie, code, progress, bytesDownloaded, totalSize, errorCode, code);
            info.copyTo(copy);
            // Finished and cancelled contents are no longer active.
            if (code == DownloadManager.CWS_DOWNLOADMANAGER_NOTIFY_COMPLETE || code == DownloadManager.CWS_DOWNLOADMANAGER_NOTIFY_ABORTED) {
                contents.remove(contentId);
            }
        }
        // The listener stays null until startDownloader, and events before then update the entry
        // without being reported.
        if (downloadListener != null) {
            downloadListener.downloadProgress(copy);
        }
    }
}
