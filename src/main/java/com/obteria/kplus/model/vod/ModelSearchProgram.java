/*
 * Search hit for a scheduled program, read from JSON with capitalised keys. Its start time arrives
 * as a string. getStartDateMillis turns it into epoch milliseconds once and caches the result. The
 * two time formatters build local HH:mm strings from that value, and the end time adds the
 * duration.
 */
package com.obteria.kplus.model.vod;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.api.get.channels.CategoryImages;
import com.obteria.kplus.model.api.get.channels.Images;
import com.obteria.kplus.utility.UtilityCommon;

import java.util.Calendar;
import java.util.List;

public class ModelSearchProgram {
	@Expose
	@SerializedName("ContentId")
	private String contentId;

	@SerializedName("DurationSeconds")
	private int durationSeconds;

	@SerializedName("Images")
	private List<Images> imagesList;

	@SerializedName("Title")
	private String title;

	@SerializedName("CategoryImages")
	private List<CategoryImages> categoryImages;

	@SerializedName("LinearStartDateTime")
	private String startDateTime;

	@SerializedName("TrackGroupId")
	@Expose
	private String trackGroupId;

	/**
	 * -1 means the start time has not been parsed yet, or that parsing failed.
	 */
	private long startDateMillis = -1l;

	public String getContentId() {
		return contentId;
	}

	public String getTitle() {
		return title;
	}

	public int getDurationSeconds() {
		return durationSeconds;
	}

	public List<Images> getImagesList() {
		return imagesList;
	}

	public List<CategoryImages> getCategoryImages() {
		return categoryImages;
	}

	public String getTrackGroupId() {
		return trackGroupId;
	}

	public String getStartDateTime() {
		return startDateTime;
	}

	public long getStartDateMillis() {
		// Strips every non-digit and parses the rest, e.g. "ab12c3" gives 123. A null string, a
		// string with no digits, or a number too long for a long is caught and logged. That leaves
		// -1, so the next call tries again.
		if (startDateMillis != -1) {
			return startDateMillis;
		} else {
			try {
				// keep only the digits of the start date/time string
				startDateMillis = Long.parseLong(getStartDateTime().replaceAll("\\D+",""));
			} catch (Exception e) {
				UtilityCommon.printStackTrace(e);
			}

			return  startDateMillis;
		}
	}

	/**
	 * Formats the cached start in the device's default time zone as two-digit hours and minutes,
	 * e.g. 9:05 gives 09:05.
	 */
	public String getStartTimeHourAndMinutes() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getStartDateMillis());
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);

		return String.format("%02d:%02d", hours, minutes);
	}

	public String getEndTimeHourAndMinutes() {
		// Adding durationSeconds through Calendar carries over into the next hour or day, e.g. a
		// 23:30 start with 5400 seconds ends at 01:00.
		long endTimeMillis = getStartDateMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(endTimeMillis);
		calendar.add(Calendar.SECOND, durationSeconds);
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		return String.format("%02d:%02d", hours, minutes);
	}
}
