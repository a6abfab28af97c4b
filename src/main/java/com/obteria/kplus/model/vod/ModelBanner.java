/*
 * Banner read from JSON, with an image, a type string, and target fields for content, a web URL,
 * and channel and program UUIDs.
 */
package com.obteria.kplus.model.vod;

import com.google.gson.annotations.Expose;

public class ModelBanner {

	/**
	 * Type values matched by isContent, isPromotional and isEPG. The match is case-sensitive.
	 */
	public static final String TYPE_CONTENT = "Content";
	public static final String TYPE_PROMOTIONAL = "Promotional";
	public static final String TYPE_EPG = "EPG";

	@Expose
	private String bannerUUID;

	@Expose
	private String imageURL;

	@Expose
	private String type;

	@Expose
	private String webURL;

	@Expose
	private String channelUUID;

	@Expose
	private String programUUID;

	@Expose
	private ModelContent content;

	public String getBannerUUID() {
		return bannerUUID;
	}

	public String getImageURL() {
		return imageURL;
	}

	public String getType() {
		return type;
	}

	public String getWebURL() {
		return webURL;
	}

	public String getChannelUUID() {
		return channelUUID;
	}

	public String getProgramUUID() {
		return programUUID;
	}

	public ModelContent getContent() {
		return content;
	}

	/**
	 * Calling equals on the constant keeps a null type from throwing; a null type simply gives
	 * false for all three checks.
	 */
	public boolean isPromotional() {
		return TYPE_PROMOTIONAL.equals(type);
	}

	public boolean isEPG() {
		return TYPE_EPG.equals(type);
	}

	public boolean isContent() {
		return TYPE_CONTENT.equals(type);
	}
}
