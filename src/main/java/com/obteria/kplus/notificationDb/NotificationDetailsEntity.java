/*
 * Mutable row holding its own key and the id of one received push notification; both default to 0.
 */
package com.obteria.kplus.notificationDb;

/** A row of notification_table: the id of a received push. */
public class NotificationDetailsEntity {
    private int id;
    private int notificationId;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getNotificationId() { return notificationId; }
    public void setNotificationId(int notificationId) { this.notificationId = notificationId; }

}
