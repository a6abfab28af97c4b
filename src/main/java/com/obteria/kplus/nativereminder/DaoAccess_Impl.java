/*
 * Implements DaoAccess on a RoomDatabase, turning each ReminderInfoEntity into positional SQL
 * parameters and each result row back into an entity. The constructor builds three reusable
 * statement holders on the same database: an insert adapter, an update adapter and a shared delete
 * statement. Each write runs inside a begin, mark-successful, end transaction, so a thrown
 * exception rolls the change back. The two reads run a pooled query and map the cursor with the
 * same column-by-column code. Every acquired statement or cursor is released or closed in a
 * finally block.
 */
package com.obteria.kplus.nativereminder;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class DaoAccess_Impl implements DaoAccess {
  /**
   * Database that every statement runs against; its transaction calls wrap each write method
   * below.
   */
  private final RoomDatabase __db;

  /**
   * INSERT text and binder for ReminderInfoEntity, used only by insertReminder.
   */
  private final EntityInsertionAdapter __insertionAdapterOfReminderInfoEntity;

  /**
   * UPDATE text and binder, used only by updateReminder, which matches rows by id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfReminderInfoEntity;

  /**
   * One compiled DELETE statement reused across calls; deleteReminder acquires it before binding
   * and releases it afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteReminder;

  public DaoAccess_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The binder below fills the 17 placeholders in the order of the column list in createQuery;
    // changing one without the other shifts values into the wrong columns.
    this.__insertionAdapterOfReminderInfoEntity = new EntityInsertionAdapter<ReminderInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends NULL instead of the id when the entity's id is 0, leaving the id to
        // the database; an id of 7 is inserted as 7. OR ABORT makes a constraint conflict throw
        // and back out this statement.
        return "INSERT OR ABORT INTO `ReminderInfoEntity`(`id`,`message`,`image`,`screenName`,`contentId`,`isReminderEnabled`,`channelId`,`programId`,`url`,`moeId`,`title`,`name`,`programStartDateTime`,`seriesId`,`reminderTime`,`thematicId`,`subGroupId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReminderInfoEntity value) {
        // Parameter 1 feeds the nullif above, so 0 here means no id has been given yet.
        stmt.bindLong(1, value.getId());
        // Every nullable string follows this pattern: a null field is bound as SQL NULL explicitly
        // rather than passed to bindString.
        if (value.getMessage() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMessage());
        }
        if (value.getImage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImage());
        }
        if (value.getScreenName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getScreenName());
        }
        if (value.getContentId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getContentId());
        }
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false; the
        // readers below turn any non-zero value back into true.
        _tmp = value.isReminderEnabled() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        if (value.getChannelId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getChannelId());
        }
        if (value.getProgramId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getProgramId());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUrl());
        }
        stmt.bindLong(10, value.getMoeId());
        if (value.getTitle() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTitle());
        }
        if (value.getName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getName());
        }
        if (value.getProgramStartDateTime() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getProgramStartDateTime());
        }
        if (value.getSeriesId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSeriesId());
        }
        stmt.bindLong(15, value.getReminderTime());
        if (value.getThematicId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getThematicId());
        }
        if (value.getSubGroupId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getSubGroupId());
        }
      }
    };
    // The update binder repeats the insert binding for parameters 1 to 17 and adds parameter 18
    // for the WHERE clause; both binders must stay in step with each other and with their column
    // lists.
    this.__updateAdapterOfReminderInfoEntity = new EntityDeletionOrUpdateAdapter<ReminderInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // Unlike the insert, id is bound as-is without nullif, and WHERE id = ? picks the row; an
        // entity whose id matches no row changes nothing and raises no error.
        return "UPDATE OR ABORT `ReminderInfoEntity` SET `id` = ?,`message` = ?,`image` = ?,`screenName` = ?,`contentId` = ?,`isReminderEnabled` = ?,`channelId` = ?,`programId` = ?,`url` = ?,`moeId` = ?,`title` = ?,`name` = ?,`programStartDateTime` = ?,`seriesId` = ?,`reminderTime` = ?,`thematicId` = ?,`subGroupId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReminderInfoEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getMessage() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMessage());
        }
        if (value.getImage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImage());
        }
        if (value.getScreenName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getScreenName());
        }
        if (value.getContentId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getContentId());
        }
        final int _tmp;
        _tmp = value.isReminderEnabled() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        if (value.getChannelId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getChannelId());
        }
        if (value.getProgramId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getProgramId());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUrl());
        }
        stmt.bindLong(10, value.getMoeId());
        if (value.getTitle() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTitle());
        }
        if (value.getName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getName());
        }
        if (value.getProgramStartDateTime() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getProgramStartDateTime());
        }
        if (value.getSeriesId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSeriesId());
        }
        stmt.bindLong(15, value.getReminderTime());
        if (value.getThematicId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getThematicId());
        }
        if (value.getSubGroupId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getSubGroupId());
        }
        // Parameter 18 is the WHERE id, so the row is found by the entity's id; parameter 1 writes
        // that same value, so this method never changes a row's id.
        stmt.bindLong(18, value.getId());
      }
    };
    // The delete has a single long parameter and no entity to bind, so it is held as a plain
    // shared statement instead of an adapter.
    this.__preparedStmtOfDeleteReminder = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ReminderInfoEntity WHERE moeId =?";
        return _query;
      }
    };
  }

  @Override
  public Long insertReminder(ReminderInfoEntity reminderInfoEntity) {
    // The transaction starts before the insert so that, if binding or the insert throws,
    // endTransaction rolls it back instead of committing.
    __db.beginTransaction();
    try {
      // The returned row id is the one the database chose when the entity's id was 0; nothing here
      // copies it back into the entity, so callers must keep it themselves.
      long _result = __insertionAdapterOfReminderInfoEntity.insertAndReturnId(reminderInfoEntity);
      // Marking success before returning is what makes endTransaction commit; the long result is
      // boxed to Long on return.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateReminder(ReminderInfoEntity note) {
    __db.beginTransaction();
    try {
      // handle binds the entity and runs the UPDATE; the row count it reports is discarded, so
      // callers cannot tell whether any row matched.
      __updateAdapterOfReminderInfoEntity.handle(note);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteReminder(long moeId) {
    // The shared compiled statement is acquired here and released in the finally block, so later
    // calls can reuse it even after a failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteReminder.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Binds moeId to the single placeholder: every row with this moeId is removed, duplicates
      // included, and an unknown moeId removes nothing.
      _stmt.bindLong(_argIndex, moeId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, on both the normal and the exception path.
      __preparedStmtOfDeleteReminder.release(_stmt);
    }
  }

  @Override
  public List<ReminderInfoEntity> fetchAllReminder() {
    final String _sql = "SELECT * FROM ReminderInfoEntity";
    // Takes a query object from Room's pool with zero arguments; it is released after the cursor
    // is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Unlike the writes, this read runs outside an explicit transaction.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop, so the column order of SELECT
      // * does not matter; a missing column throws here.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfScreenName = _cursor.getColumnIndexOrThrow("screenName");
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfIsReminderEnabled = _cursor.getColumnIndexOrThrow("isReminderEnabled");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
      final int _cursorIndexOfProgramId = _cursor.getColumnIndexOrThrow("programId");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfMoeId = _cursor.getColumnIndexOrThrow("moeId");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfProgramStartDateTime = _cursor.getColumnIndexOrThrow("programStartDateTime");
      final int _cursorIndexOfSeriesId = _cursor.getColumnIndexOrThrow("seriesId");
      final int _cursorIndexOfReminderTime = _cursor.getColumnIndexOrThrow("reminderTime");
      final int _cursorIndexOfThematicId = _cursor.getColumnIndexOrThrow("thematicId");
      final int _cursorIndexOfSubGroupId = _cursor.getColumnIndexOrThrow("subGroupId");
      // Presized to the cursor's row count; with no rows the method returns an empty list, not
      // null.
      final List<ReminderInfoEntity> _result = new ArrayList<ReminderInfoEntity>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row one; each row
      // becomes a new entity.
      while(_cursor.moveToNext()) {
        final ReminderInfoEntity _item;
        _item = new ReminderInfoEntity();
        final int _tmpId;
        // id is read with getInt, while moeId and reminderTime are read with getLong, matching the
        // types the setters take.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpMessage;
        // A NULL column comes back as a null string, so fields the binders stored as NULL
        // round-trip as null.
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _item.setImage(_tmpImage);
        final String _tmpScreenName;
        _tmpScreenName = _cursor.getString(_cursorIndexOfScreenName);
        _item.setScreenName(_tmpScreenName);
        final String _tmpContentId;
        _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        _item.setContentId(_tmpContentId);
        final boolean _tmpIsReminderEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsReminderEnabled);
        // Example: a stored 1 gives true, 0 gives false, and any other non-zero value also gives
        // true.
        _tmpIsReminderEnabled = _tmp != 0;
        _item.setReminderEnabled(_tmpIsReminderEnabled);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        _item.setChannelId(_tmpChannelId);
        final String _tmpProgramId;
        _tmpProgramId = _cursor.getString(_cursorIndexOfProgramId);
        _item.setProgramId(_tmpProgramId);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final long _tmpMoeId;
        _tmpMoeId = _cursor.getLong(_cursorIndexOfMoeId);
        _item.setMoeId(_tmpMoeId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpProgramStartDateTime;
        _tmpProgramStartDateTime = _cursor.getString(_cursorIndexOfProgramStartDateTime);
        _item.setProgramStartDateTime(_tmpProgramStartDateTime);
        final String _tmpSeriesId;
        _tmpSeriesId = _cursor.getString(_cursorIndexOfSeriesId);
        _item.setSeriesId(_tmpSeriesId);
        final long _tmpReminderTime;
        _tmpReminderTime = _cursor.getLong(_cursorIndexOfReminderTime);
        _item.setReminderTime(_tmpReminderTime);
        final String _tmpThematicId;
        _tmpThematicId = _cursor.getString(_cursorIndexOfThematicId);
        _item.setThematicId(_tmpThematicId);
        final String _tmpSubGroupId;
        _tmpSubGroupId = _cursor.getString(_cursorIndexOfSubGroupId);
        _item.setSubGroupId(_tmpSubGroupId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, whether mapping finished or
      // threw.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ReminderInfoEntity getReminder(long moeId) {
    final String _sql = "SELECT * FROM ReminderInfoEntity WHERE moeId =?";
    // Pooled query with room for one argument, filled with moeId just below before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, moeId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfScreenName = _cursor.getColumnIndexOrThrow("screenName");
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfIsReminderEnabled = _cursor.getColumnIndexOrThrow("isReminderEnabled");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
      final int _cursorIndexOfProgramId = _cursor.getColumnIndexOrThrow("programId");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfMoeId = _cursor.getColumnIndexOrThrow("moeId");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfProgramStartDateTime = _cursor.getColumnIndexOrThrow("programStartDateTime");
      final int _cursorIndexOfSeriesId = _cursor.getColumnIndexOrThrow("seriesId");
      final int _cursorIndexOfReminderTime = _cursor.getColumnIndexOrThrow("reminderTime");
      final int _cursorIndexOfThematicId = _cursor.getColumnIndexOrThrow("thematicId");
      final int _cursorIndexOfSubGroupId = _cursor.getColumnIndexOrThrow("subGroupId");
      final ReminderInfoEntity _result;
      // Only the first matching row is mapped; if several rows share this moeId, the rest are
      // ignored and which one comes first depends on SQLite's order.
      if(_cursor.moveToFirst()) {
        _result = new ReminderInfoEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _result.setMessage(_tmpMessage);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _result.setImage(_tmpImage);
        final String _tmpScreenName;
        _tmpScreenName = _cursor.getString(_cursorIndexOfScreenName);
        _result.setScreenName(_tmpScreenName);
        final String _tmpContentId;
        _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        _result.setContentId(_tmpContentId);
        final boolean _tmpIsReminderEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsReminderEnabled);
        _tmpIsReminderEnabled = _tmp != 0;
        _result.setReminderEnabled(_tmpIsReminderEnabled);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        _result.setChannelId(_tmpChannelId);
        final String _tmpProgramId;
        _tmpProgramId = _cursor.getString(_cursorIndexOfProgramId);
        _result.setProgramId(_tmpProgramId);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _result.setUrl(_tmpUrl);
        final long _tmpMoeId;
        _tmpMoeId = _cursor.getLong(_cursorIndexOfMoeId);
        _result.setMoeId(_tmpMoeId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpProgramStartDateTime;
        _tmpProgramStartDateTime = _cursor.getString(_cursorIndexOfProgramStartDateTime);
        _result.setProgramStartDateTime(_tmpProgramStartDateTime);
        final String _tmpSeriesId;
        _tmpSeriesId = _cursor.getString(_cursorIndexOfSeriesId);
        _result.setSeriesId(_tmpSeriesId);
        final long _tmpReminderTime;
        _tmpReminderTime = _cursor.getLong(_cursorIndexOfReminderTime);
        _result.setReminderTime(_tmpReminderTime);
        final String _tmpThematicId;
        _tmpThematicId = _cursor.getString(_cursorIndexOfThematicId);
        _result.setThematicId(_tmpThematicId);
        final String _tmpSubGroupId;
        _tmpSubGroupId = _cursor.getString(_cursorIndexOfSubGroupId);
        _result.setSubGroupId(_tmpSubGroupId);
      } else {
        // No row with this moeId yields null, so callers must check for null before using the
        // result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
