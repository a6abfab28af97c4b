/*
 * Room interface for the reminder table: insert returning the row id, update, delete and lookup
 * keyed by moeId rather than id, and a read of every row.
 */
package com.obteria.kplus.nativereminder;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface DaoAccess {

    @Insert
    Long insertReminder(ReminderInfoEntity reminderInfoEntity);

    @Update
    void updateReminder(ReminderInfoEntity reminderInfoEntity);

    @Query("DELETE FROM ReminderInfoEntity WHERE moeId =:moeId")
    void deleteReminder(long moeId);

    @Query("SELECT * FROM ReminderInfoEntity")
    List<ReminderInfoEntity> fetchAllReminder();

    @Query("SELECT * FROM ReminderInfoEntity WHERE moeId =:moeId")
    ReminderInfoEntity getReminder(long moeId);
}
