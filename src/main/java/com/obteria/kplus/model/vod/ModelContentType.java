/*
 * Content type parsed from JSON. ModelContent's isType checks compare its type string against the
 * five constants below.
 */
package com.obteria.kplus.model.vod;

import com.google.gson.annotations.Expose;

public class ModelContentType {
	public static final String MULTIPLE = "MULTIPLE";

	public static final String COLLECTION = "COLLECTION";

	public static final String SEASON = "SEASON";

	public static final String EPISODE = "EPISODE";

	public static final String SINGLE = "SINGLE";

	/**
	 * Empty marker annotation on the type field and its getter, tagging those values as one of the
	 * constants.
	 */
	public @interface Type {
	}

	@Expose
	int id;

	@Expose
	@Type String type;

	@Expose
	String name;

	public ModelContentType(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Type
	public String getType() {
		return type;
	}
}
