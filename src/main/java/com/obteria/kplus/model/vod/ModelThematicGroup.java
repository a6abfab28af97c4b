/*
 * Menu group read from JSON, with a name, type, image, description and a list of ModelGroup
 * entries. Its extraAttribute field holds a JSON string. getExtraAttribute parses that string into
 * ExtraAttirbs on each call, using a fresh Gson and returning a new object every time.
 */
package com.obteria.kplus.model.vod;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.utility.UtilityCommon;

import java.util.List;

public class ModelThematicGroup {
	@Expose
	@SerializedName("id")
	private long menuId;

	@Expose
	private String name;

	@Expose
	private String type;

	@Expose
	private String imageURL;

	@Expose
	private String description;

	@Expose
	private List<ModelGroup> groups;

	@Expose
	private String extraAttribute;

	@Expose
	private String defaultTitle;

	public long getMenuId() {
		return menuId;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getImageURL() {
		return imageURL;
	}

	public String getDescription() {
		return description;
	}

	public List<ModelGroup> getGroups() {
		return groups;
	}

	public String getDefaultTitle() {
		return defaultTitle;
	}

	/**
	 * Returns null when the string is not valid JSON, so callers must check for null before
	 * reading id or title.
	 */
	public ExtraAttirbs getExtraAttribute() {
		ExtraAttirbs extraAttribs = null;

		try {
			extraAttribs =  new Gson().fromJson(extraAttribute, ExtraAttirbs.class);
		} catch (JsonSyntaxException e) {
			// extra attribute is not JSON; no extra attributes
		}

		return extraAttribs;
	}

	public class ExtraAttirbs {
		String id;
		String title;

		/**
		 * Parses the id text as a long. Text that is missing or not a number gives -1, e.g. "42"
		 * gives 42 and "abc" gives -1.
		 */
		public long getId() {
			long longId;

			try {
				longId = Long.parseLong(id);
			} catch (NumberFormatException e) {
				UtilityCommon.printStackTrace(e);
				longId = -1;
			}

			return longId;
		}

		public String getTitle() {
			return title;
		}
	}
}
