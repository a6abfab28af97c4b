/*
 * Implements NotificationDao over a RoomDatabase. The constructor builds one insertion adapter and
 * one shared DELETE statement, and both are kept for the object's lifetime. Each write runs in a
 * transaction that commits only if its statement returns. The read maps every cursor row to a new
 * entity, and statements and cursors are handed back in finally blocks even when a step throws.
 */
package com.obteria.kplus.notificationDb;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class NotificationDao_Impl implements NotificationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfNotificationDetailsEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public NotificationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotificationDetailsEntity = new EntityInsertionAdapter<NotificationDetailsEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif sends an id of 0 as NULL, so an entity whose id was never set does not store 0.
        // OR ABORT makes a constraint conflict throw instead of replacing the row.
        return "INSERT OR ABORT INTO `notification_table`(`id`,`notification_id`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotificationDetailsEntity value) {
        // Positions 1 and 2 must follow the column order of the INSERT above.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getNotificationId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM notification_table";
      }
    };
  }

  @Override
  public void insert(NotificationDetailsEntity notification) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfNotificationDetailsEntity.insert(notification);
      // Without this call endTransaction rolls the insert back; the call is skipped when insert
      // throws.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released only after it ends, so the
    // shared object is returned on every path.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<NotificationDetailsEntity> fetchAllNotifications() {
    final String _sql = "SELECT * from notification_table ORDER BY notification_id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name once before the loop; a missing column throws instead of
      // reading a wrong index.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfNotificationId = _cursor.getColumnIndexOrThrow("notification_id");
      // The list is presized to the row count; an empty table gives an empty list, never null.
      final List<NotificationDetailsEntity> _result = new ArrayList<NotificationDetailsEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NotificationDetailsEntity _item;
        _item = new NotificationDetailsEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpNotificationId;
        _tmpNotificationId = _cursor.getInt(_cursorIndexOfNotificationId);
        _item.setNotificationId(_tmpNotificationId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
