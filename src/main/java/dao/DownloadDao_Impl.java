/*
 * Implements DownloadDao against Room's RoomDatabase. The constructor prepares the two insert
 * adapters and the two shared statements once. Each DAO method binds its arguments by position,
 * runs inside a transaction or a pooled query, and releases what it acquired. bindAsset and
 * readAsset map the ten asset columns both ways, with Converters turning the type and the three
 * lists into strings and back. Both tables' SQL and binding indexes must therefore follow the
 * order of ASSET_COLUMNS.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import model.Converters;
import model.DownloadEntity;
import model.DownloadRequestEntity;
import model.DownloadedAsset;

/**
 * Room DAO implementation of {@link DownloadDao}, kept by hand like the app's other databases' (no Room annotation
 * processor runs). The embedded asset's columns come first after the id in both tables.
 */
@SuppressWarnings("unchecked")
public class DownloadDao_Impl implements DownloadDao {
  /**
   * Shared by both INSERT statements, its ten names fill arguments 2 to 11. Adding a column here
   * means one more ? in each query and shifting every later index.
   */
  private static final String ASSET_COLUMNS = "`assetId`,`title`,`type`,`seriesTitle`,`episodeNumber`,`whatsOnId`,`actors`,`genres`,`tags`,`duration`";

  private final RoomDatabase __db;

  private final Converters __converters = new Converters();

  private final EntityInsertionAdapter<DownloadRequestEntity> __insertionAdapterOfDownloadRequestEntity;

  private final EntityInsertionAdapter<DownloadEntity> __insertionAdapterOfDownloadEntity;

  /**
   * SharedSQLiteStatement compiles its SQL once and hands the same statement out again, so every
   * acquire must be paired with a release, as deleteRequest and updateLastPosition do in finally.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteRequest;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLastPosition;

  public DownloadDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadRequestEntity = new EntityInsertionAdapter<DownloadRequestEntity>(__db) {
      @Override
      public String createQuery() {
        // Fourteen placeholders: the id, ten asset columns, then keySet, licenseDurationSec and
        // requestedAt at 12 to 14, matching bind below.
        return "INSERT OR REPLACE INTO `download_requests`(`id`," + ASSET_COLUMNS + ",`keySet`,`licenseDurationSec`,`requestedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadRequestEntity value) {
        stmt.bindString(1, value.getId());
        bindAsset(stmt, value.getAsset());
        bindBlob(stmt, 12, value.getKeySet());
        stmt.bindLong(13, value.getLicenseDurationSec());
        stmt.bindLong(14, value.getRequestedAt());
      }
    };
    this.__insertionAdapterOfDownloadEntity = new EntityInsertionAdapter<DownloadEntity>(__db) {
      @Override
      public String createQuery() {
        // Fifteen placeholders: after the asset, lastPosition, licenseKey, licenseStart and
        // licenseDurationSec take 12 to 15.
        return "INSERT OR REPLACE INTO `downloads`(`id`," + ASSET_COLUMNS + ",`lastPosition`,`licenseKey`,`licenseStart`,`licenseDurationSec`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadEntity value) {
        stmt.bindString(1, value.getId());
        bindAsset(stmt, value.getAsset());
        // lastPosition may be null and is then stored as NULL; getDownload reads that NULL back as
        // null.
        if (value.getLastPosition() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getLastPosition());
        }
        bindBlob(stmt, 13, value.getLicenseKey());
        stmt.bindLong(14, value.getLicenseStart());
        stmt.bindLong(15, value.getLicenseDurationSec());
      }
    };
    this.__preparedStmtOfDeleteRequest = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM download_requests WHERE id = ?";
      }
    };
    this.__preparedStmtOfUpdateLastPosition = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE downloads SET lastPosition = ? WHERE id = ?";
      }
    };
  }

  /** Binds the embedded asset to the arguments 2..11. */
  private void bindAsset(SupportSQLiteStatement stmt, DownloadedAsset asset) {
    stmt.bindString(2, asset.getAssetId());
    stmt.bindString(3, asset.getTitle());
    // The type is stored as the converter's string, and readAsset turns it back with toAssetType,
    // so both directions must agree.
    stmt.bindString(4, __converters.fromAssetType(asset.getType()));
    bindString(stmt, 5, asset.getSeriesTitle());
    // Unboxing a null Integer for bindLong would throw, hence the explicit NULL.
    if (asset.getEpisodeNumber() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindLong(6, asset.getEpisodeNumber());
    }
    bindString(stmt, 7, asset.getWhatsOnId());
    bindString(stmt, 8, __converters.fromList(asset.getActors()));
    bindString(stmt, 9, __converters.fromList(asset.getGenres()));
    bindString(stmt, 10, __converters.fromList(asset.getTags()));
    stmt.bindLong(11, asset.getDuration());
  }

  /**
   * Binds SQL NULL for a null value and the string otherwise; bindBlob below does the same for
   * byte arrays.
   */
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  private static void bindBlob(SupportSQLiteStatement stmt, int index, byte[] value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindBlob(index, value);
    }
  }

  private DownloadedAsset readAsset(Cursor cursor) {
    // isNull must be checked first, since getInt alone can't tell a missing episode from a number.
    final int _episode = cursor.getColumnIndexOrThrow("episodeNumber");
    // The arguments follow DownloadedAsset's constructor order, while columns are found by name,
    // so their order in the table doesn't matter here.
    return new DownloadedAsset(
        cursor.getString(cursor.getColumnIndexOrThrow("assetId")),
        cursor.getString(cursor.getColumnIndexOrThrow("title")),
        __converters.toAssetType(cursor.getString(cursor.getColumnIndexOrThrow("type"))),
        cursor.getString(cursor.getColumnIndexOrThrow("seriesTitle")),
        cursor.isNull(_episode) ? null : cursor.getInt(_episode),
        cursor.getString(cursor.getColumnIndexOrThrow("whatsOnId")),
        __converters.toList(cursor.getString(cursor.getColumnIndexOrThrow("actors"))),
        __converters.toList(cursor.getString(cursor.getColumnIndexOrThrow("genres"))),
        __converters.toList(cursor.getString(cursor.getColumnIndexOrThrow("tags"))),
        cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
  }

  @Override
  public void insertRequest(DownloadRequestEntity request) {
    // Room's check that this blocking call isn't made from within one of its suspending
    // transactions.
    __db.assertNotSuspendingTransaction();
    // The transaction makes the insert all or nothing: without setTransactionSuccessful, as when
    // insert throws, endTransaction rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDownloadRequestEntity.insert(request);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DownloadRequestEntity getRequest(String id) {
    // acquire takes a pooled query sized for one argument; release in finally hands it back, so it
    // must not be used after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM download_requests WHERE id = ?", 1);
    _statement.bindString(1, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      // No row for the id answers null, and only the first row is read.
      if (!_cursor.moveToFirst()) {
        return null;
      }
      // Columns are looked up by name, so SELECT * may return them in any order.
      return new DownloadRequestEntity(
          _cursor.getString(_cursor.getColumnIndexOrThrow("id")),
          readAsset(_cursor),
          _cursor.getBlob(_cursor.getColumnIndexOrThrow("keySet")),
          _cursor.getLong(_cursor.getColumnIndexOrThrow("licenseDurationSec")),
          _cursor.getLong(_cursor.getColumnIndexOrThrow("requestedAt")));
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteRequest(String id) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction starts, and released in finally
    // whether the delete succeeds or throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRequest.acquire();
    _stmt.bindString(1, id);
    __db.beginTransaction();
    try {
      // Deleting an id that has no row changes nothing and throws nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRequest.release(_stmt);
    }
  }

  @Override
  public void insertDownload(DownloadEntity download) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDownloadEntity.insert(download);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DownloadEntity getDownload(String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM downloads WHERE id = ?", 1);
    _statement.bindString(1, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      if (!_cursor.moveToFirst()) {
        return null;
      }
      final int _lastPosition = _cursor.getColumnIndexOrThrow("lastPosition");
      // lastPosition goes through isNull for the same reason as the episode: NULL must come back
      // as null, not 0.
      return new DownloadEntity(
          _cursor.getString(_cursor.getColumnIndexOrThrow("id")),
          readAsset(_cursor),
          _cursor.isNull(_lastPosition) ? null : _cursor.getLong(_lastPosition),
          _cursor.getBlob(_cursor.getColumnIndexOrThrow("licenseKey")),
          _cursor.getLong(_cursor.getColumnIndexOrThrow("licenseStart")),
          _cursor.getLong(_cursor.getColumnIndexOrThrow("licenseDurationSec")));
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateLastPosition(String id, long position) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastPosition.acquire();
    _stmt.bindLong(1, position);
    _stmt.bindString(2, id);
    __db.beginTransaction();
    try {
      // An id with no download row updates zero rows, and no row is created.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastPosition.release(_stmt);
    }
  }
}
