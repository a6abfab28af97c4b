/*
 * Room DAO for notification_table that inserts one entity, deletes every row, or reads all rows
 * sorted by notification_id ascending.
 */
package com.obteria.kplus.notificationDb;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface NotificationDao {
    @Insert
    void insert (NotificationDetailsEntity notification);

    @Query("DELETE FROM notification_table")
    void deleteAll();

    @Query("SELECT * from notification_table ORDER BY notification_id ASC")
    List<NotificationDetailsEntity> fetchAllNotifications();
}
