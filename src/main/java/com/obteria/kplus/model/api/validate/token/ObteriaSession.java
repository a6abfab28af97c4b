/*
 * Session returned by token validation: its id, a ticket, and the concurrent stream settings that
 * go with it.
 */
package com.obteria.kplus.model.api.validate.token;

public class ObteriaSession {
	private String SessionId;
	private String Ticket;
	private ConcurrentStreamInfo ConcurrentStreamInfo;

	public String getSessionId() {
		return SessionId;
	}

	public String getTicket() {
		return Ticket;
	}

	public ConcurrentStreamInfo getConcurrentStreamInfo() {
		return ConcurrentStreamInfo;
	}
}
