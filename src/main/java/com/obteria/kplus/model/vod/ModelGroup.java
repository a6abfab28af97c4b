/*
 * Holds a VOD group as Gson reads it from the VOD service: its id, titles, filters and one page of
 * contents. Equality and hash use only the id, so two instances with the same id but different
 * titles or contents count as one group in lists and sets. toString supplies the spinner label.
 */
package com.obteria.kplus.model.vod;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A VOD group (a sub group of a thematic menu) with its filters and a page of its contents.
 */
public class ModelGroup {
	/**
	 * Mapped from the JSON key "id", and the only field that equals and hashCode look at.
	 */
	@Expose
	@SerializedName("id")
	private long groupId;

	@Expose
	private String title;

	@Expose
	private String defaultTitle;

	@Expose
	private List<Filter> filters;

	@Expose
	private ModelGroupContents contents;

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDefaultTitle() {
		return defaultTitle;
	}

	public List<Filter> getFilters() {
		return filters;
	}

	public ModelGroupContents getContents() {
		return contents;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ModelGroup && ((ModelGroup) o).groupId == groupId;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(groupId);
	}

	/** Shown by the sub group spinner. */
	@Override
	public String toString() {
		return title;
	}

	/** A filter of the group's contents. */
	public static class Filter {
		@Expose
		private int id;

		public int getId() {
			return id;
		}
	}
}
