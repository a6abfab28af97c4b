/*
 * Mutable settings for the downloader, read through its getters. By default cellular data is
 * allowed, concurrency is DownloadManager's maximum, and both language lists start empty rather
 * than null.
 */
package com.obteria.media;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of the content manager's downloader: cellular use, concurrent downloads, and the audio
 * and subtitle languages to keep.
 */
public class ActiveCloakDownloadOptions {

    /**
     * When false, a downloader honouring this flag waits while only mobile data is connected.
     */
    private boolean downloadOverCellular = true;
    private int maxConcurrentDownloads = DownloadManager.MAXIMUM_CONCURRENT_DOWNLOADS;
    private List<String> audioOptions = new ArrayList<String>();
    private List<String> subtitleOptions = new ArrayList<String>();

    public boolean allowDownloadOverCellular() {
        return downloadOverCellular;
    }

    public int getMaxConcurrentDownloads() {
        return maxConcurrentDownloads;
    }

    public void setAudioOptions(List<String> audioOptions) {
        this.audioOptions = audioOptions;
    }

    public void setSubtitleOptions(List<String> subtitleOptions) {
        this.subtitleOptions = subtitleOptions;
    }
}
