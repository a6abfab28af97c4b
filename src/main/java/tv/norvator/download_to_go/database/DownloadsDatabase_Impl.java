/*
 * RoomOpenHelper drives the opening. It creates both tables on a new file, migrates an older one
 * and then checks it through validateMigration, and compares the stored identity hash on every
 * open. Both tables take the asset columns from one shared string, and validate rebuilds those
 * same columns, so the two must change together. The DAO is created lazily, once per database
 * instance.
 */
package tv.norvator.download_to_go.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

import dao.DownloadDao;
import dao.DownloadDao_Impl;

/**
 * Room database implementation of {@link DownloadsDatabase}, kept by hand like the app's other databases' (no Room
 * annotation processor runs): the finished downloads and the open download requests, schema version 2.
 */
public class DownloadsDatabase_Impl extends DownloadsDatabase {
  /**
   * Spliced into both CREATE statements; the names, types and NOT NULL flags here must match the
   * asset array in validate, or a migrated table fails the check.
   */
  private static final String ASSET_COLUMNS = "`assetId` TEXT NOT NULL, `title` TEXT NOT NULL, `type` TEXT NOT NULL, `seriesTitle` TEXT, `episodeNumber` INTEGER, `whatsOnId` TEXT, `actors` TEXT, `genres` TEXT, `tags` TEXT, `duration` INTEGER NOT NULL";

  /**
   * Stored in room_master_table when the tables are created, and passed to RoomOpenHelper. On
   * open, RoomOpenHelper rejects an existing file whose stored hash matches neither this hash nor
   * the legacy hash given next to it.
   */
  private static final String IDENTITY_HASH = "5d0f3c1be0a94f5c9d2f7e16a8b4c301";

  /**
   * volatile, so that the unlocked first check in downloadDao sees a fully built DAO.
   */
  private volatile DownloadDao _downloadDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 2 is compared with the file's own version; an older file goes through the
    // configuration's migrations, not through createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `downloads` (`id` TEXT NOT NULL, " + ASSET_COLUMNS + ", `lastPosition` INTEGER, `licenseKey` BLOB, `licenseStart` INTEGER NOT NULL, `licenseDurationSec` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `download_requests` (`id` TEXT NOT NULL, " + ASSET_COLUMNS + ", `keySet` BLOB, `licenseDurationSec` INTEGER NOT NULL, `requestedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single row, so creating the tables again
        // overwrites the stored hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two data tables are dropped; room_master_table stays and is rewritten by the
        // next createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `downloads`");
        _db.execSQL("DROP TABLE IF EXISTS `download_requests`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored first, so the database counts as open before the tracker and the callbacks run.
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
        // Each triple adds one column after the id and the asset's columns. For example,
        // lastPosition, INTEGER, false expects a nullable INTEGER column. Every other column of
        // the table must match exactly.
        validate(_db, "downloads", "lastPosition", "INTEGER", false, "licenseKey", "BLOB", false,
            "licenseStart", "INTEGER", true, "licenseDurationSec", "INTEGER", true);
        validate(_db, "download_requests", "keySet", "BLOB", false, "licenseDurationSec", "INTEGER", true,
            "requestedAt", "INTEGER", true);
      }
    }, IDENTITY_HASH, "c2a61f0e7b3d48d59e4a1f8b6d2c7e90");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  /**
   * Compares a table after a migration with the expected shape: the id, the embedded asset's columns and the given
   * (name, type, not-null) triples. A mismatch aborts the open.
   */
  private static void validate(SupportSQLiteDatabase _db, String table, Object... columns) {
    final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>();
    // The last argument is the primary-key position: the id is the key's only column, and every
    // other column gets 0.
    _columns.put("id", new TableInfo.Column("id", "TEXT", true, 1));
    String[][] asset = {{"assetId", "TEXT", "1"}, {"title", "TEXT", "1"}, {"type", "TEXT", "1"}, {"seriesTitle", "TEXT", "0"},
        {"episodeNumber", "INTEGER", "0"}, {"whatsOnId", "TEXT", "0"}, {"actors", "TEXT", "0"}, {"genres", "TEXT", "0"},
        {"tags", "TEXT", "0"}, {"duration", "INTEGER", "1"}};
    for (String[] column : asset) {
      // A "1" in the third field marks the column NOT NULL.
      _columns.put(column[0], new TableInfo.Column(column[0], column[1], "1".equals(column[2]), 0));
    }
    // Steps by three: the name, the type, and then the not-null flag as a Boolean.
    for (int i = 0; i < columns.length; i += 3) {
      _columns.put((String) columns[i], new TableInfo.Column((String) columns[i], (String) columns[i + 1], (Boolean) columns[i + 2], 0));
    }
    final TableInfo _info = new TableInfo(table, _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
    final TableInfo _existing = TableInfo.read(_db, table);
    if (!_info.equals(_existing)) {
      throw new IllegalStateException("Migration didn't properly handle " + table + ".\n"
          + " Expected:\n" + _info + "\n"
          + " Found:\n" + _existing);
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "downloads", "download_requests");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // One transaction: either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `downloads`");
      _db.execSQL("DELETE FROM `download_requests`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, the checkpoint writes the write-ahead log back into the
      // database file. VACUUM then rebuilds the file, but it cannot run inside a transaction, so
      // it is skipped while an outer transaction is open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DownloadDao downloadDao() {
    // Double-checked: the lock is taken only until the first DAO exists, and every later call
    // returns that same instance.
    if (_downloadDao != null) {
      return _downloadDao;
    } else {
      synchronized(this) {
        if(_downloadDao == null) {
          _downloadDao = new DownloadDao_Impl(this);
        }
        return _downloadDao;
      }
    }
  }
}
