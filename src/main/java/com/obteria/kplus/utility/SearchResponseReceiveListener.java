/*
 * Callbacks delivering a status and raw response text from broadcast and VOD searches.
 */
package com.obteria.kplus.utility;

public interface SearchResponseReceiveListener {
    public void onBroadcastSearchResponse(int status, String broadcastSearchResponse);
    public void onVODSearchResponse(int status, String vodSearchResponse);
}
