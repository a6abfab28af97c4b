/*
 * Room database implementation for two tables, `ReminderInfoEntity` and `notification_table`.
 * `createOpenHelper` wires a `RoomOpenHelper` delegate into the configured SQLite helper factory.
 * Through that delegate it creates the schema on a fresh file, checks the live schema against the
 * expected one after a migration, and forwards create and open events to registered callbacks. The
 * invalidation tracker and `clearAllTables` cover the same two tables. The two DAO accessors each
 * build their implementation once and hand the same instance back on every later call.
 */
package com.obteria.kplus.nativereminder;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;

import com.obteria.kplus.notificationDb.NotificationDao;
import com.obteria.kplus.notificationDb.NotificationDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class ReminderInfoDatabase_Impl extends ReminderInfoDatabase {
  /**
   * Cached DAO instances start null and are filled on first access; `volatile` lets the
   * double-checked locking in the accessors publish a fully constructed object to other threads.
   */
  private volatile DaoAccess _daoAccess;

  private volatile NotificationDao _notificationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's argument 3 is the schema version. `RoomOpenHelper` runs `createAllTables` for
    // a new file and `validateMigration` after migrations, and it checks the first hash argument
    // against the value stored in `room_master_table`.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ReminderInfoEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `message` TEXT, `image` TEXT, `screenName` TEXT, `contentId` TEXT, `isReminderEnabled` INTEGER NOT NULL, `channelId` TEXT, `programId` TEXT, `url` TEXT, `moeId` INTEGER NOT NULL, `title` TEXT, `name` TEXT, `programStartDateTime` TEXT, `seriesId` TEXT, `reminderTime` INTEGER NOT NULL, `thematicId` TEXT, `subGroupId` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notification_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `notification_id` INTEGER NOT NULL)");
        // `room_master_table` holds one row, id 42, with the identity hash; `INSERT OR REPLACE`
        // overwrites that row instead of adding a second. The hash must equal the identity hash
        // given to `RoomOpenHelper` below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"4c98edc7e52926ecb3401441cea43bb6\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped; `room_master_table` stays.
        _db.execSQL("DROP TABLE IF EXISTS `ReminderInfoEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `notification_table`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // `mCallbacks` is null when no callbacks were registered; otherwise each one is notified
        // in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker initialised before user callbacks
        // run, so a callback's writes can be tracked.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The expected schema is built by hand as `Column(name, type, notNull,
        // primaryKeyPosition)`. For example, `id` is NOT NULL at key position 1, while `message`
        // is nullable with position 0.
        final HashMap<String, TableInfo.Column> _columnsReminderInfoEntity = new HashMap<String, TableInfo.Column>(17);
        _columnsReminderInfoEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsReminderInfoEntity.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsReminderInfoEntity.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsReminderInfoEntity.put("screenName", new TableInfo.Column("screenName", "TEXT", false, 0));
        _columnsReminderInfoEntity.put("contentId", new TableInfo.Column("contentId", "TEXT", false, 0));
        _columnsReminderInfoEntity.put("isReminderEnabled", new TableInfo.Column("isReminderEnabled", "INTEGER", true, 0));
        _columnsReminderInfoEntity.put("channelId", new TableInfo.Column("channelId", "TEXT", false, 0));
        _columnsReminderInfoEntity.put("programId", new TableInfo.Column("programId", "TEXT", false, 0));
        _columnsReminderInfoEntity.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsReminderInfoEntity.put("moeId", new TableInfo.Column("moeId", "INTEGER", true, 0));
        _columnsReminderInfoEntity.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsReminderInfoEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsReminderInfoEntity.put("programStartDateTime", new TableInfo.Column("programStartDateTime", "TEXT", false, 0));
        _columnsReminderInfoEntity.put("seriesId", new TableInfo.Column("seriesId", "TEXT", false, 0));
        _columnsReminderInfoEntity.put("reminderTime", new TableInfo.Column("reminderTime", "INTEGER", true, 0));
        _columnsReminderInfoEntity.put("thematicId", new TableInfo.Column("thematicId", "TEXT", false, 0));
        _columnsReminderInfoEntity.put("subGroupId", new TableInfo.Column("subGroupId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReminderInfoEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReminderInfoEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReminderInfoEntity = new TableInfo("ReminderInfoEntity", _columnsReminderInfoEntity, _foreignKeysReminderInfoEntity, _indicesReminderInfoEntity);
        // The actual table layout is read from the opened database and compared as a whole with
        // the expected `TableInfo`.
        final TableInfo _existingReminderInfoEntity = TableInfo.read(_db, "ReminderInfoEntity");
        // Any difference in columns, foreign keys or indices throws with both layouts in the
        // message; here the expected key and index sets are empty, so the live table must have
        // none either.
        if (! _infoReminderInfoEntity.equals(_existingReminderInfoEntity)) {
          throw new IllegalStateException("Migration didn't properly handle ReminderInfoEntity(com.obteria.kplus.nativereminder.ReminderInfoEntity).\n"
                  + " Expected:\n" + _infoReminderInfoEntity + "\n"
                  + " Found:\n" + _existingReminderInfoEntity);
        }
        // The same check for `notification_table`: two NOT NULL integer columns, with `id` as
        // primary key position 1.
        final HashMap<String, TableInfo.Column> _columnsNotificationTable = new HashMap<String, TableInfo.Column>(2);
        _columnsNotificationTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsNotificationTable.put("notification_id", new TableInfo.Column("notification_id", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotificationTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotificationTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotificationTable = new TableInfo("notification_table", _columnsNotificationTable, _foreignKeysNotificationTable, _indicesNotificationTable);
        final TableInfo _existingNotificationTable = TableInfo.read(_db, "notification_table");
        if (! _infoNotificationTable.equals(_existingNotificationTable)) {
          throw new IllegalStateException("Migration didn't properly handle notification_table(com.obteria.kplus.notificationDb.NotificationDetailsEntity).\n"
                  + " Expected:\n" + _infoNotificationTable + "\n"
                  + " Found:\n" + _existingNotificationTable);
        }
      }
    }, "4c98edc7e52926ecb3401441cea43bb6", "894908f6092a9c5b11f1264687cfe447");
    // The helper configuration carries only the context, the database name from the Room
    // configuration and the callback built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers are invalidated when either of these two tables changes.
    return new InvalidationTracker(this, "ReminderInfoEntity","notification_table");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes, checkpoint and VACUUM below
    // block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ReminderInfoEntity`");
      _db.execSQL("DELETE FROM `notification_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs in `finally`, so it still happens when a delete fails. The full WAL checkpoint
      // copies logged pages into the main file, and VACUUM then shrinks the file. VACUUM runs only
      // when no outer transaction is still open, since SQLite rejects it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DaoAccess daoAccess() {
    // Fast path without locking; once set, the field never changes.
    if (_daoAccess != null) {
      return _daoAccess;
    } else {
      // Locking on the database object and re-checking means two racing threads still create only
      // one `DaoAccess_Impl`.
      synchronized(this) {
        if(_daoAccess == null) {
          _daoAccess = new DaoAccess_Impl(this);
        }
        return _daoAccess;
      }
    }
  }

  @Override
  public NotificationDao notificationDao() {
    // Same double-checked pattern as `daoAccess`, sharing the same lock, so only one
    // `NotificationDao_Impl` is ever created.
    if (_notificationDao != null) {
      return _notificationDao;
    } else {
      synchronized(this) {
        if(_notificationDao == null) {
          _notificationDao = new NotificationDao_Impl(this);
        }
        return _notificationDao;
      }
    }
  }
}
