/*
 * Response of a heartbeat call: a BaseResponse carrying the parsed Heartbeat, plus a cookie value
 * that is set separately through its setter.
 */
package com.obteria.kplus.model.api.heartbeat;

import com.obteria.kplus.model.api.BaseResponse;

public class CSMHeartbeat extends BaseResponse {
	private Heartbeat heartbeat;
	private String cookieValue;

	public Heartbeat getHeartbeat() {
		return heartbeat;
	}

	public String getCookieValue() {
		return cookieValue;
	}

	public void setCookieValue(String cookie) {
		this.cookieValue = cookie;
	}
}
