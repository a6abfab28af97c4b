/*
 * Plain mutable row of stored reminders, with one getter and setter per column. It carries what a
 * reminder needs to be shown and to reopen its content: message, image, title, the screen and ids
 * a deep link uses, the program start text and the reminder time. UtilityCommon copies its fields
 * onto a NotificationItemModel, leaving out id and reminderTime.
 */
package com.obteria.kplus.nativereminder;

/** A reminder row of the Room table ReminderInfoEntity (columns as in ReminderInfoDatabase_Impl). */
public class ReminderInfoEntity {
    /**
     * Row key; it stays 0 until set.
     */
    private int id;
    private String message;
    private String image;
    private String screenName;
    private String contentId;
    private boolean reminderEnabled;
    private String channelId;
    private String programId;
    private String url;
    /**
     * Used as the delete key by deleteReminderFromDb. Cast to int, it is also the notification id
     * and the PendingIntent request code in showNotification, so reminders whose moeId gives the
     * same int value replace one another.
     */
    private long moeId;
    private String title;
    private String name;
    /**
     * Kept as text and never parsed here; it is passed unchanged into the deep link data.
     */
    private String programStartDateTime;
    private String seriesId;
    /**
     * A time in millis. The conversion to NotificationItemModel does not carry it over.
     */
    private long reminderTime;
    private String thematicId;
    private String subGroupId;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getScreenName() { return screenName; }
    public void setScreenName(String screenName) { this.screenName = screenName; }
    public String getContentId() { return contentId; }
    public void setContentId(String contentId) { this.contentId = contentId; }
    public boolean isReminderEnabled() { return reminderEnabled; }
    public void setReminderEnabled(boolean reminderEnabled) { this.reminderEnabled = reminderEnabled; }
    public String getChannelId() { return channelId; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
    public String getProgramId() { return programId; }
    public void setProgramId(String programId) { this.programId = programId; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public long getMoeId() { return moeId; }
    public void setMoeId(long moeId) { this.moeId = moeId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getProgramStartDateTime() { return programStartDateTime; }
    public void setProgramStartDateTime(String programStartDateTime) { this.programStartDateTime = programStartDateTime; }
    public String getSeriesId() { return seriesId; }
    public void setSeriesId(String seriesId) { this.seriesId = seriesId; }
    public long getReminderTime() { return reminderTime; }
    public void setReminderTime(long reminderTime) { this.reminderTime = reminderTime; }
    public String getThematicId() { return thematicId; }
    public void setThematicId(String thematicId) { this.thematicId = thematicId; }
    public String getSubGroupId() { return subGroupId; }
    public void setSubGroupId(String subGroupId) { this.subGroupId = subGroupId; }

}
