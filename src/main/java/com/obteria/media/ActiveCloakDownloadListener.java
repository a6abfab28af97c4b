/*
 * Callback receiving download progress as an ActiveCloakContentInfo per report.
 */
package com.obteria.media;

/**
 * Receives the progress of the content manager's downloads.
 */
public interface ActiveCloakDownloadListener {

    void downloadProgress(ActiveCloakContentInfo contentInfo);
}
