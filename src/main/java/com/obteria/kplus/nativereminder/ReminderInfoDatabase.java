/*
 * Declares the Room database that holds the reminder and notification tables, hands out one shared
 * instance and supplies the DAO for each. The instance is built on first use with migrations
 * chaining schema versions 1 to 2 to 3, so an older file is upgraded in place when opened.
 */
package com.obteria.kplus.nativereminder;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import android.content.Context;

import com.obteria.kplus.notificationDb.NotificationDao;
import com.obteria.kplus.notificationDb.NotificationDetailsEntity;

@Database(entities = {ReminderInfoEntity.class, NotificationDetailsEntity.class}, version = 3, exportSchema = false)
public abstract class ReminderInfoDatabase extends RoomDatabase {

    private static volatile ReminderInfoDatabase INSTANCE;


    // Double-checked locking: the volatile field lets later calls skip the lock, and the second
    // null check stops two threads from both building it. The context is used only on the call
    // that builds the instance.
    public static ReminderInfoDatabase getDatabaseInstance(final Context context) {
        if (INSTANCE == null) {
            synchronized (ReminderInfoDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context, ReminderInfoDatabase.class, "kplus_database")
                            .addMigrations(MIGRATION_1_2)
                            .addMigrations(MIGRATION_2_3)
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    public abstract DaoAccess daoAccess();

    public abstract NotificationDao notificationDao();

    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Nothing to migrate from version 1 to 2.
        }
    };


    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Creates the notification table added in version 3; IF NOT EXISTS keeps this from
            // failing when the table is already present.
            database.execSQL("CREATE TABLE IF NOT EXISTS 'notification_table' "
                    + "('id' INTEGER NOT NULL, "
                    + "'notification_id' INTEGER NOT NULL, "
                    + "PRIMARY KEY('id')) ");
        }
    };


}
