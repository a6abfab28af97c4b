/*
 * Holds how often heartbeats are sent and how many may be missed. The constructor takes the
 * interval first, then the limit.
 */
package com.obteria.kplus.model.api.heartbeat;

public class Policy {
	private int maxMissedHeartbeats;
	private int heartbeatInterval;

	public Policy(int heartbeatInterval, int maxMissedHeartbeats) {
		this.maxMissedHeartbeats = maxMissedHeartbeats;
		this.heartbeatInterval = heartbeatInterval;
	}

	public int getHeartbeatInterval() {
		return heartbeatInterval;
	}

	public int getMaxMissedHeartbeats() {
		return maxMissedHeartbeats;
	}

}
