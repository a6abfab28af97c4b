/*
 * Summary of one content item for display: id, title, image URL, one text that holds either a
 * duration or broadcast details, and the item's ModelContent.AdditionalInfo. Every value is set
 * only through the constructor.
 */
package com.obteria.kplus.model.vod;

public class BasicContentInfo {
	private String contentId;
	private String title;
	private String imageUrl;
	private String durationOrBroadcastInfo;
	private ModelContent.AdditionalInfo additionalInfo;

	public BasicContentInfo(String contentId, String title, String imageUrl, String
			durationOrBroadcastInfo, ModelContent.AdditionalInfo additionalInfo) {
		this.contentId = contentId;
		this.title = title;
		this.imageUrl = imageUrl;
		this.durationOrBroadcastInfo = durationOrBroadcastInfo;
		this.additionalInfo = additionalInfo;
	}

	public String getContentId() {
		return contentId;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getDurationOrBroadcastInfo() {
		return durationOrBroadcastInfo;
	}

	public ModelContent.AdditionalInfo getAdditionalInfo() {
		return additionalInfo;
	}
}
