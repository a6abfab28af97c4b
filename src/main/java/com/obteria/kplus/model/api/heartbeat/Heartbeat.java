/*
 * Result of one heartbeat: a status string, the Policy to apply, and an optional error. A new
 * instance starts with status OK.
 */
package com.obteria.kplus.model.api.heartbeat;

public class Heartbeat {
	public static final String OK = "OK";
	/**
	 * Defaults to OK, so isOK holds unless the field is overwritten.
	 */
	private String status = OK;
	private Policy policy;
	private Error error;

	public Heartbeat(Policy policy) {
		this.policy = policy;
	}

	public boolean isOK() {
		return OK.equals(status);
	}

	public String getStatus() {
		return status;
	}

	public Policy getPolicy() {
		return policy;
	}

	public Error getError() {
		return error;
	}

	public static class Error {
		private int code;
		private String message;

		public int getCode() {
			return code;
		}

		@Override
		public String toString() {
			// Formats the code, then the message, e.g. code 403 with message Denied gives "403 :
			// Denied".
			return code + " : " + message;
		}
	}
}
