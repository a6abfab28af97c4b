package com.obteria.media;

/**
 * The wifi or cellular network state of the download manager; the manager holds the field but
 * asks {@link NetworkOperator} directly.
 */
public class DownloadNetworkState {
}
