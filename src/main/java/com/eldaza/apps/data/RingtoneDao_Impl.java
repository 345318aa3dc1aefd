/*
 * Implements RingtoneDao on a RoomDatabase. insertAll and update each open a transaction and pass
 * the entity to a statement adapter; both adapters bind the ten Ringtone fields through
 * bindRingtone in column order. getAll returns LiveData from the invalidation tracker. Its query
 * callable runs when the LiveData is observed and again whenever the ringtones table changes, and
 * it maps each cursor row back to a Ringtone.
 */
package com.eldaza.apps.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RingtoneDao_Impl implements RingtoneDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Ringtone> __insertionAdapterOfRingtone;

  private final EntityDeletionOrUpdateAdapter<Ringtone> __updateAdapterOfRingtone;

  public RingtoneDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRingtone = new EntityInsertionAdapter<Ringtone>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so AUTOINCREMENT picks the id, while a nonzero
        // id is kept. OR ABORT makes a duplicate id throw.
        return "INSERT OR ABORT INTO `ringtones` (`fileName`,`categoryName`,`categoryIndex`,`locationOriginal`,`locationFileSystemRingtone`,`locationFileSystemNotification`,`locationFileSystemAlarm`,`isRewarded`,`isFavorite`,`id`) VALUES (?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Ringtone value) {
        bindRingtone(stmt, value);
      }
    };
    this.__updateAdapterOfRingtone = new EntityDeletionOrUpdateAdapter<Ringtone>(__db) {
      @Override
      public String createQuery() {
        // Sets every column, with id set to its own value, and matches the row through the 11th
        // placeholder. An id with no row changes nothing.
        return "UPDATE OR ABORT `ringtones` SET `fileName` = ?,`categoryName` = ?,`categoryIndex` = ?,`locationOriginal` = ?,`locationFileSystemRingtone` = ?,`locationFileSystemNotification` = ?,`locationFileSystemAlarm` = ?,`isRewarded` = ?,`isFavorite` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Ringtone value) {
        bindRingtone(stmt, value);
        // The id for the WHERE clause, bound after the ten values that bindRingtone fills.
        stmt.bindLong(11, value.getId());
      }
    };
  }

  // Placeholders 1 to 10 follow the column list of both statements, so reordering the columns in
  // either query means changing these too.
  private static void bindRingtone(SupportSQLiteStatement stmt, Ringtone value) {
    stmt.bindString(1, value.getFileName());
    stmt.bindString(2, value.getCategoryName());
    stmt.bindLong(3, value.getCategoryIndex());
    stmt.bindString(4, value.getLocationOriginal());
    stmt.bindString(5, value.getLocationFileSystemRingtone());
    stmt.bindString(6, value.getLocationFileSystemNotification());
    stmt.bindString(7, value.getLocationFileSystemAlarm());
    // Booleans are stored as 1 or 0 to match the INTEGER columns.
    stmt.bindLong(8, value.isRewarded() ? 1 : 0);
    stmt.bindLong(9, value.isFavorite() ? 1 : 0);
    stmt.bindLong(10, value.getId());
  }

  @Override
  public void insertAll(final List<Ringtone> ringtones) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRingtone.insert(ringtones);
      // Reached only if every insert succeeded. endTransaction without it rolls back the whole
      // batch, so one failed row leaves the table unchanged.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Ringtone ringtone) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the count of changed rows, which is not used.
      __updateAdapterOfRingtone.handle(ringtone);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Ringtone>> getAll() {
    final String _sql = "SELECT * FROM ringtones";
    // A pooled query with no arguments. It is released in the callable's finalize rather than
    // after each run, because the LiveData runs it again on every change.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false runs the query outside a transaction; the table list tells the tracker which changes
    // trigger call() again.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ringtones"}, false, new Callable<List<Ringtone>>() {
      @Override
      public List<Ringtone> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so the table's column order does not matter; a missing
          // column throws.
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryName");
          final int _cursorIndexOfCategoryIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryIndex");
          final int _cursorIndexOfLocationOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "locationOriginal");
          final int _cursorIndexOfLocationFileSystemRingtone = CursorUtil.getColumnIndexOrThrow(_cursor, "locationFileSystemRingtone");
          final int _cursorIndexOfLocationFileSystemNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "locationFileSystemNotification");
          final int _cursorIndexOfLocationFileSystemAlarm = CursorUtil.getColumnIndexOrThrow(_cursor, "locationFileSystemAlarm");
          final int _cursorIndexOfIsRewarded = CursorUtil.getColumnIndexOrThrow(_cursor, "isRewarded");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final List<Ringtone> _result = new ArrayList<Ringtone>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Ringtone _item = new Ringtone(_cursor.getString(_cursorIndexOfFileName),
                _cursor.getString(_cursorIndexOfCategoryName),
                _cursor.getInt(_cursorIndexOfCategoryIndex),
                _cursor.getString(_cursorIndexOfLocationOriginal),
                _cursor.getString(_cursorIndexOfLocationFileSystemRingtone),
                _cursor.getString(_cursorIndexOfLocationFileSystemNotification),
                _cursor.getString(_cursorIndexOfLocationFileSystemAlarm),
                _cursor.getInt(_cursorIndexOfIsRewarded) != 0,
                _cursor.getInt(_cursorIndexOfIsFavorite) != 0);
            // Set after construction because the constructor takes no id.
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed even when reading a row fails.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    // The entity needs no type converters.
    return Collections.emptyList();
  }
}
