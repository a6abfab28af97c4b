/*
 * Concurrent stream settings for a session: a nonce, session token, URL, heartbeat interval and
 * limits. Every value is held as a string, so callers must parse the numeric ones before doing
 * arithmetic.
 */
package com.obteria.kplus.model.api.validate.token;

public class ConcurrentStreamInfo {
	private String Nonce;
	private String SessionToken;
	private String Url;
	private String MaxMissedHeartbeats;
	private String MaxStreamsPerUser;
	private String HeartbeatInterval;

	public String getNonce() {
		return Nonce;
	}

	public String getSessionToken() {
		return SessionToken;
	}

	public String getUrl() {
		return Url;
	}

	public String getMaxMissedHeartbeats() {
		return MaxMissedHeartbeats;
	}

	public String getMaxStreamsPerUser() {
		return MaxStreamsPerUser;
	}

	public String getHeartbeatInterval() {
		return HeartbeatInterval;
	}
}
