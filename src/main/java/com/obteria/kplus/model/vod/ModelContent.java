/*
 * Describes one content item parsed from JSON, with its metadata, artwork paths, a content type,
 * nested seasons and collections, and an AdditionalInfo block of raw JSON arrays. Director and
 * cast strings are built lazily from the people list the first time they are requested, and then
 * kept in their fields. Playback URLs and the rating are read out of the raw arrays on demand, and
 * each returns null when the expected path is missing. contentType must be set before any isType
 * check is called.
 */
package com.obteria.kplus.model.vod;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.utility.UtilityCommon;

import java.util.List;

public class ModelContent {
	@SerializedName("id")
	private long contentId;
	private String title;
	/**
	 * Each Genre prints as its name, and getGenres joins those names with commas.
	 */
	@SerializedName("genres")
	private List<Genre> genreList;
	/**
	 * Raw credit entries typed director or cast. getDirector and getCast build their strings from
	 * these when those fields are empty.
	 */
	@SerializedName("people")
	private List<People> peopleList;
	private String director;
	private String cast;
	private String description;
	private String trailerType;
	private String trailerUrl;
	/**
	 * Read from the additionalInfoJSON key. It holds purchase options, images, the entitlement id
	 * and ratings as raw JSON.
	 */
	@SerializedName("additionalInfoJSON")
	private AdditionalInfo additionalInfo;
	private List<ModelSeason> videoGroups;
	private String imageUrl;
	private String bannerPath;
	private String posterPath;
	private String backDropPath;
	private int year;
	private ModelContentType contentType;// "MULTIPLE", "COLLECTION" ,
	// "SEASON" , "EPISODE" , or "SINGLE"
	@SerializedName(value = "season", alternate = "series")
	private ModelSeason season;
	private int runTime;// in seconds
	@Expose
	private String defaultTitle;
	private String type;
	private List<ModelContent> collection;
	public static final int TYPE_FREE = 1;
	public static final int TYPE_LOGIN_REQUIRED = 2;
	public static final int TYPE_NOT_PLAYABLE = 3;

	public List<ModelSeason> getVideoGroups() {
		return videoGroups;
	}


	/**
	 * Serves the backdrop path as the image URL.
	 */
	public String getImageUrl() {
		return backDropPath;
	}

	/**
	 * Replaces the span from the first double underscore through the end of the last one with
	 * w300, e.g. a__b__c.jpg becomes aw300c.jpg and a__b becomes aw300b. A path with no double
	 * underscore comes back unchanged.
	 */
	private String trimPath(String backDropPath) {
		int startIndex = backDropPath.indexOf("__");
		if (startIndex != -1) {
			int endIndex = backDropPath.lastIndexOf("__") + 2;
			String subString = backDropPath.substring(startIndex, endIndex);
			backDropPath = backDropPath.replace(subString, "w300");
		}
		return backDropPath;
	}

	public long getContentId() {
		return contentId;
	}

	public String getTitle() {
		return title;
	}

	public int getYear() {
		return year;
	}

	public String getPosterPath() {
		return posterPath;
	}

	public String getBackDropPath() {
		return backDropPath;
	}

	public String getBannerPath() {
		return bannerPath;
	}

	/**
	 * Null when no genres were parsed. Otherwise it joins the names, e.g. Drama and Comedy give
	 * "Drama, Comedy".
	 */
	public String getGenres() {
		return genreList != null ? TextUtils.join(", ", genreList) : null;
	}

	public String getDirector() {
		// Builds the string only while director is null, so a value read from JSON wins. It
		// matches types without regard to case, appends names with ", " and keeps the result in
		// the field. If there are no director entries, the field stays null and the list is
		// scanned again on the next call.
		if (this.director == null && this.peopleList != null) {
			for (int i = 0; i < this.peopleList.size(); i++) {
				People people = this.peopleList.get(i);
				if (people.getType().equalsIgnoreCase(People.TYPE_DIRECTOR)) {
					if (director == null) {
						director = people.getName();
					} else {
						director = director + ", " + people.getName();
					}
				}
			}
		}
		return director;
	}

	/**
	 * Same lazy build as getDirector, but for entries of type cast.
	 */
	public String getCast() {
		if (this.cast == null && this.peopleList != null) {
			for (int i = 0; i < this.peopleList.size(); i++) {
				People people = this.peopleList.get(i);
				if (people.getType().equalsIgnoreCase(People.TYPE_CAST)) {
					if (cast == null) {
						cast = people.getName();
					} else {
						cast = cast + ", " + people.getName();
					}
				}
			}
		}
		return cast;
	}

	public String getDescription() {
		return description;
	}

	public String getTrailerUrl() {
		return trailerUrl;
	}

	public String getTrailerType() {
		return trailerType;
	}

	public ModelContentType getContentType() {
		return contentType;
	}

	/**
	 * Compares the nested type string to the constants in ModelContentType. The other isType
	 * checks work the same way.
	 */
	public boolean isTypeMultiple() {
		return ModelContentType.MULTIPLE.equals(contentType.getType());
	}

	public boolean isTypeSingle() {
		return ModelContentType.SINGLE.equals(contentType.getType());
	}

	public boolean isTypeCollection() {
		return ModelContentType.COLLECTION.equals(contentType.getType());
	}

	public boolean isTypeSeason() {
		return ModelContentType.SEASON.equals(contentType.getType());
	}

	public boolean isTypeEpisode() {
		return ModelContentType.EPISODE.equals(contentType.getType());
	}

	/**
	 * Playable when the type string equals Playable in any letter case. A null type gives false.
	 */
	public boolean isPlayable() {
		return "Playable".equalsIgnoreCase(type);
	}

	public int getRunTime() {
		return runTime;
	}

	public int getDurationMins() {
		// Treats runTime as seconds and rounds up to whole minutes: 125 gives 2 with remainder 5,
		// so 3 is returned, while 120 gives exactly 2.
		int hours = runTime / 60;
		int minutes = runTime % 60;

		// round up partial minutes
		if (minutes != 0) {
			return hours + 1;
		}
		return hours;

	}

	public AdditionalInfo getAdditionalInfo() {
		return additionalInfo;
	}

	/**
	 * Read from the season key, or from series when the JSON uses that name instead.
	 */
	public ModelSeason getSeasonDetails() {
		return season;
	}

	public List<ModelContent> getCollection() {
		return collection;
	}

	public String getDefaultTitle() {
		return defaultTitle;
	}

	public void setDefaultTitle(String defaultTitle) {
		this.defaultTitle = defaultTitle;
	}

	//------------------------------------ Inner Classes: Genre/People/Season/AdditionalInfo ---------------------

	class Genre {
		String name;

		@Override
		public String toString() {
			return name;
		}
	}


	/**
	 * One credit entry: its type string selects director or cast, and the name sits in a nested
	 * object under the people key.
	 */
	class People {
		public static final String TYPE_DIRECTOR = "director";
		public static final String TYPE_CAST = "cast";
		@SerializedName("people")
		private PeopleDetail peopleDetail;

		private String type;

		/**
		 * Null when the nested detail is missing.
		 */
		public String getName() {
			return peopleDetail != null ? peopleDetail.getName() : null;
		}

		public String getType() {
			return type;
		}
	}

	class PeopleDetail {

		private int id;
		private String name;

		public String getName() {
			return name;
		}
	}

	public class AdditionalInfo {
		JsonArray purchaseOptions;
		JsonArray imageContents;

		String entitlementId;
		private JsonArray ratings;

		/**
		 * Walks purchaseOptions[0].videoContents[0].renditions and takes consumerUrl from
		 * MOBILE_ENC_FREE_HD. If any step of that path fails, it tries MOBILE_ENC_FREE instead.
		 * Each failure is logged, and null is returned when both lookups fail.
		 */
		public String getFreeContentUrl() {
			String url = null;
			try {
				url = purchaseOptions.get(0).getAsJsonObject().getAsJsonArray("videoContents").get(0).getAsJsonObject()
						.getAsJsonObject("renditions").getAsJsonObject("MOBILE_ENC_FREE_HD").get("consumerUrl").getAsString();

			} catch (Exception e) {
				UtilityCommon.printStackTrace(e);
				try {
					url = purchaseOptions.get(0).getAsJsonObject().getAsJsonArray("videoContents").get(0).getAsJsonObject()
							.getAsJsonObject("renditions").getAsJsonObject("MOBILE_ENC_FREE").get("consumerUrl").getAsString();
				} catch (Exception e1) {
					UtilityCommon.printStackTrace(e1);
				}
			}

			return (url);
		}

		/**
		 * Same lookup as getFreeContentUrl, but it tries the MOBILE_HD rendition first and falls
		 * back to MOBILE.
		 */
		public String getPaidContentUrl() {
			String url = null;
			try {
				url = purchaseOptions.get(0).getAsJsonObject().getAsJsonArray("videoContents").get(0).getAsJsonObject()
						.getAsJsonObject("renditions").getAsJsonObject("MOBILE_HD").get("consumerUrl").getAsString();

			} catch (Exception e) {
				UtilityCommon.printStackTrace(e);
				try {
					url = purchaseOptions.get(0).getAsJsonObject().getAsJsonArray("videoContents").get(0).getAsJsonObject()
							.getAsJsonObject("renditions").getAsJsonObject("MOBILE").get("consumerUrl").getAsString();
				} catch (Exception e1) {
					UtilityCommon.printStackTrace(e1);
				}
			}

			return (url);
		}

		public String getEntitlementId() {
			return entitlementId;
		}

		/**
		 * Label of the first rating entry. Returns null, after logging, when ratings is absent or
		 * empty or lacks ratingLabel.
		 */
		public String getRating() {
			String rating = null;
			try {
				rating = ratings.get(0).getAsJsonObject().get("ratingLabel").getAsString();
			} catch (Exception e) {
				UtilityCommon.printStackTrace(e);
			}

			return (rating);
		}
	}

	/**
	 * Plain holder for a season's type, id, content UUID and title.
	 */
	public class Season {

		String type;
		long id;
		String contentUUID;
		String title;

		public String getType() {
			return type;
		}

		public long getId() {
			return id;
		}

		public String getContentUUID() {
			return contentUUID;
		}

		public String getTitle() {
			return title;
		}
	}


}
