/*
 * Token data returned by token validation: the auth token, its creation and expiry dates, user
 * data, fingerprint settings and a revalidation flag, each mapped by Gson from the capitalised
 * JSON key in its annotation.
 */
package com.obteria.kplus.model.api.validate.token;

import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.api.authentication.UserData;

public class BBSData {
	@SerializedName("AuthToken")
	private String AuthToken;
	@SerializedName("CreationDate")
	private String CreationDate;
	@SerializedName("ExpirationDate")
	private String ExpirationDate;
	@SerializedName("UserData")
	private UserData UserData;
	/**
	 * The FPData object is read into the nested FingerPrint type.
	 */
	@SerializedName("FPData")
	private FingerPrint fingerPrint;
	/**
	 * Kept as a string, so callers compare its text rather than test a boolean.
	 */
	@SerializedName("MustRevalidate")
	private String MustRevalidate;

	public String getAuthToken() {
		return AuthToken;
	}

	public String getCreationDate() {
		return CreationDate;
	}

	public String getMustRevalidate() {
		return MustRevalidate;
	}

	public String getExpirationDate() {
		return ExpirationDate;
	}

	public UserData getUserData() {
		return UserData;
	}

	public FingerPrint getFingerPrint() {
		return fingerPrint;
	}

	/**
	 * Fingerprint settings: an int interval, a key string, and the key's generation date as a long
	 * read from FPKeyGenDate.
	 */
	public static class FingerPrint {
		@SerializedName("FPTimeInterval")
		private int fingerPrintTimeInterval;
		@SerializedName("FPKey")
		private String fingerPrintKey;
		@SerializedName("FPKeyGenDate")
		private long FingerPrintKeyGenDate;

		public int getFingerPrintTimeInterval() {
			return fingerPrintTimeInterval;
		}

		public String getFingerPrintKey() {
			return fingerPrintKey;
		}

		public long getFingerPrintKeyGenDate() {
			return FingerPrintKeyGenDate;
		}
	}
}
