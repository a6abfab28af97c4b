package com.obteria.kplus.model.api.get.program.guide;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.api.get.channels.Images;
import com.obteria.kplus.utility.UtilityCommon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class store program information of Programguide api
 */
public class Program implements Parcelable {
    @SerializedName("ContentId")
    private String contentId = null;

    @SerializedName("Channel")
    private String channelId = null;

    @SerializedName("LinearStartDateTime")
    public String startDateTime = null;

    @SerializedName("Title")
    private String title = null;

    @SerializedName("Description")
    private String description = null;

    @SerializedName("Genres")
    private ArrayList<String> arrayListGenre = null;

    @SerializedName("Year")
    private String year = null;

    @SerializedName("DurationSeconds")
    public String durationSeconds = null;

    /**
     * Cache filled lazily by getDurationMillis; not read from JSON and written into the Parcel as
     * its last value.
     */
    private int durationMillis = 0;

    @SerializedName("AdditionalInfo")
    private ProgramAdditionalInfo additionalInfo;

    @SerializedName("Persons")
    private ProgramPerson persons;

    @SerializedName("Images")
    private Images images;

    public Program() {
    }

    public String getContentId() {
        return contentId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    /**
     * Get start date in millis
     *
     * @return start date in millis
     */
    public long getStartDateMillis() {
        Calendar calendar = getProgramCalendar();
        // Returns 0 when the start time is missing or cannot be parsed.
        return calendar != null ? calendar.getTimeInMillis() : 0;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<String> getArrayListGenre() {
        return arrayListGenre;
    }

    public String getYear() {
        return year;
    }

    /**
     * Get program duration in milliseconds
     *
     * @return Program duration in milliseconds
     */
    public int getDurationMillis() {
        // Zero means not yet computed, so a duration that is really zero or unparseable is parsed
        // again on every call.
        if (durationMillis == 0) {
            Integer seconds = UtilityCommon.getIntValueFromString(durationSeconds);
            if (seconds != null) {
                // For example "1800" seconds gives 1800000 millis; int math overflows past about
                // 24 days.
                durationMillis = seconds * 1000;
            }
        }
        return durationMillis;
    }

    public ProgramAdditionalInfo getAdditionalInfo() {
        return additionalInfo;
    }

    public ProgramPerson getPersons() {
        return persons;
    }

    public Images getImages() {
        return images;
    }

    /**
     * Function verifies that current device time is with in program duration
     *
     * @return boolean result of within program according to current device time
     */
    public boolean isProgramTimeWithCurrentDeviceTime() {
        long currentDeviceTime = UtilityCommon.currentTimeMillis();
        return isTimeWithInProgramDuration(currentDeviceTime);
    }

    /**
     * Verify that the given time lies between program start and end time
     *
     * @return boolean result of within program duration
     */
    public boolean isTimeWithInProgramDuration(long timeMillis) {
        boolean result = false;
        Calendar calendar = getProgramCalendar();
        if (calendar != null) {
            long programStartTime = calendar.getTimeInMillis();
            // End is start plus duration; both bounds are inclusive.
            long programEndTime = getCustomCalendar(0, getDurationMillis()).getTimeInMillis();
            if (programStartTime <= timeMillis && timeMillis <= programEndTime) {
                result = true;
            }
        }
        return result;
    }


    /**
     * Function verifies that program start time lies within the start over window ending at current device time
     *
     * @param startOverTimeSeconds given start over offer length in seconds
     * @param zeroHourCheck        not used
     * @return boolean result of program start within start over window
     */
    public boolean isProgramTimeWithinStartOverTimeSeconds(int startOverTimeSeconds, boolean zeroHourCheck) {
        long currentDeviceTimeUTC = UtilityCommon.currentTimeMillis();
        // Seconds to millis in int, so values above about 2147483 seconds overflow.
        int startOverMillis = startOverTimeSeconds * 1000;
        long startOverStartTimeMillis = currentDeviceTimeUTC - startOverMillis;
        Calendar calendar = getProgramCalendar();
        if (calendar != null) {
            long programStartTime = calendar.getTimeInMillis();
            // The window is open at its start and closed at now: a program starting exactly
            // startOverTimeSeconds ago is excluded, one starting now is included.
            if (programStartTime > startOverStartTimeMillis && programStartTime <= currentDeviceTimeUTC) {
                return true;
            }
        }
        return false;
    }

    /**
     * Function verifies that program start time lies within the archive window ending at current device time
     *
     * @param archiveLengthSeconds given archive length in seconds
     * @return boolean result of program start within archive window
     */
    public boolean isProgramTimeWithinArchiveLengthSeconds(int archiveLengthSeconds) {
        long currentDeviceTimeUTC = UtilityCommon.currentTimeMillis();
        int startOverMillis = archiveLengthSeconds * 1000;
        long archiveStartTime = currentDeviceTimeUTC - startOverMillis;
        Calendar calendar = getProgramCalendar();
        if (calendar != null) {
            long programStartTime = calendar.getTimeInMillis();
            // Same window rule as start over: later than now minus the archive length and not in
            // the future.
            if (programStartTime > archiveStartTime && programStartTime <= currentDeviceTimeUTC) {
                return true;
            }
        }
        return false;
    }

    /**
     * Function verifies that program end time is after the start of the archive window
     *
     * @param archiveLengthSeconds given archive length in seconds
     * @return boolean result of program end within archive window
     */
    public boolean isProgramEndTimeWithinArchiveLengthSeconds(int archiveLengthSeconds) {
        boolean result = false;
        long currentDeviceTimeUTC = UtilityCommon.currentTimeMillis();
        int startOverMillis = archiveLengthSeconds * 1000;
        long archiveStartTime = currentDeviceTimeUTC - startOverMillis;
        Calendar calendar = getCustomCalendar(0, getDurationMillis());
        if (calendar != null) {
            long programEndTime = calendar.getTimeInMillis();
            // Only the end is tested, so a program still running or ending in the future also
            // passes.
            if (programEndTime > archiveStartTime) {
                result = true;
            }
        }
        return result;
    }


    /**
     * Function checks given start over time is within program duration only in terms of days.
     *
     * @param startOverMinutes given start over offer length in minutes
     * @return boolean result of within program according to current device time
     */
    private boolean isProgramTimeWithinStartOverDay(int startOverMinutes) {
        Calendar calendar = getProgramCalendar();
        if (calendar != null) {
            Calendar calStartOver = Calendar.getInstance();
            calStartOver.add(Calendar.MINUTE, -startOverMinutes);
            // Compares only the day of week, so a window crossing a week boundary compares
            // Saturday (7) against Sunday (1).
            if (calendar.get(Calendar.DAY_OF_WEEK) >= calStartOver.get(Calendar.DAY_OF_WEEK)) {
                UtilityCommon.log("StartOverProgram", "TRUE: " + title
                        + " programStartTime:" + calendar.getTime()
                        + " startOver:" + calStartOver.getTime());
                return true;
            } else {
                UtilityCommon.log("StartOverProgram", "FALSE: " + title
                        + " programStartTime:" + calendar.getTime()
                        + " startOver:" + calStartOver.getTime());
            }
        }
        return false;
    }


    /**
     * Get value of Live Program Progress bar from current time and start end time of live program
     *
     * @return Progressbar value
     */
    @NonNull
    public int getProgressBarValueOfProgram() {
        float progressValue = 0;
        long currentDeviceTimeUTC = UtilityCommon.currentTimeMillis();
        Calendar calendar = getProgramCalendar();
        if (calendar != null) {
            long programStartTime = calendar.getTimeInMillis();
            long programEndTime = getCustomCalendar(0, getDurationMillis()).getTimeInMillis();
            // Percentage of elapsed time, e.g. 15 minutes into a 60 minute program gives 25; a
            // zero duration leaves the value at 0, and the value goes below 0 or above 100 outside
            // the program.
            if (programEndTime != programStartTime) {
                progressValue = ((currentDeviceTimeUTC - programStartTime) * 100L) / (programEndTime - programStartTime);
            }
        }
        return (int) progressValue;
    }

    /**
     * Function returns formatted program start time
     *
     * @return String of formatted program start time
     */
    @NonNull
    public String getProgramStartTime() {
        String startTime = "";
        Calendar calendar = getProgramCalendar();
        if (calendar != null) {
            startTime = UtilityCommon.getHourAndMinutes(calendar);
        }
        return startTime;
    }


    /**
     * Function returns formatted program start time with starttime buffer applied
     *
     * @return String of formatted program start time
     */
    @Nullable
    public String getServerFormattedStartTimeWithBuffer(int startBufferInSeconds) {
        // The buffer is subtracted, moving the start earlier by startBufferInSeconds.
        Calendar calendar = getCustomCalendar(-startBufferInSeconds, 0);
        if (calendar != null) {
            // Output keeps milliseconds and has no 'Z' suffix, unlike the parsed input format.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.format(calendar.getTime());
        }
        return null;
    }


    /**
     * Function returns formatted program end time
     *
     * @return String of formatted program end time
     */
    @NonNull
    public String getProgramEndTime() {
        String endTime = "";
        Calendar calendar = getCustomCalendar(0, getDurationMillis());
        if (calendar != null) {
            endTime = UtilityCommon.getHourAndMinutes(calendar);
        }
        return endTime;
    }

    /**
     * Function returns program end time in millis
     *
     * @return program end time in millis, 0 if start time is unknown
     */
    @NonNull
    public long getEndTimeMillis() {
        Calendar calendar = getCustomCalendar(0, getDurationMillis());
        return calendar != null ? calendar.getTimeInMillis() : 0;
    }

    /**
     * Function returns formatted program end time with endTime buffer applied
     *
     * @return String of formatted program end time
     */
    @Nullable
    public String getServerFormattedEndTimeWithBuffer(int endBufferInSeconds) {
        // The buffer is added after the duration, moving the end later.
        Calendar calendar = getCustomCalendar(endBufferInSeconds, getDurationMillis());
        if (calendar != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.format(calendar.getTime());
        }
        return null;
    }

    /**
     * Function adds given seconds and millis to program start time
     *
     * @return Calendar of adjusted program start time
     */
    @Nullable
    private Calendar getCustomCalendar(int deductInSeconds, int durationInMillis) {
        // A fresh Calendar is parsed on each call, so the adds here never change the stored start
        // time.
        Calendar cal = getProgramCalendar();
        if (cal != null) {
            cal.add(Calendar.SECOND, deductInSeconds);
            cal.add(Calendar.MILLISECOND, durationInMillis);
            return cal;
        }
        return null;
    }

    /**
     * Function converts the program start time to calendar
     *
     * @return show time in Calendar format
     */
    @Nullable
    private Calendar getProgramCalendar() {
        Date dateTime = null;
        try {
            // Expects a UTC instant like 2000-01-01T10:00:00Z; a string with milliseconds or
            // another offset fails to parse.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // A null or malformed start time lands in the catch and the method returns null.
            dateTime = sdf.parse(getStartDateTime());
        } catch (Exception exception) {
            UtilityCommon.printStackTrace(exception);
        }
        if (dateTime != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateTime);
            return calendar;
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.contentId);
        dest.writeString(this.channelId);
        dest.writeString(this.startDateTime);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeStringList(this.arrayListGenre);
        dest.writeString(this.year);
        dest.writeString(this.durationSeconds);
        dest.writeParcelable(this.additionalInfo, flags);
        dest.writeParcelable(this.persons, flags);
        dest.writeParcelable(this.images, flags);
        // durationMillis is written last and must be read last in the Parcel constructor.
        dest.writeInt(this.durationMillis);
    }

    protected Program(Parcel in) {
        this.contentId = in.readString();
        this.channelId = in.readString();
        this.startDateTime = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.arrayListGenre = in.createStringArrayList();
        this.year = in.readString();
        this.durationSeconds = in.readString();
        this.additionalInfo = in.readParcelable(ProgramAdditionalInfo.class.getClassLoader());
        this.persons = in.readParcelable(ProgramPerson.class.getClassLoader());
        this.images = in.readParcelable(Images.class.getClassLoader());
        this.durationMillis = in.readInt();
    }

    public static final Creator<Program> CREATOR = new Creator<Program>() {
        @Override
        public Program createFromParcel(Parcel source) {
            return new Program(source);
        }

        @Override
        public Program[] newArray(int size) {
            return new Program[size];
        }
    };
}
