/*
 * Implements the Room database that holds a single ringtones table at schema version 4.
 * createOpenHelper wraps a RoomOpenHelper delegate that creates the tables, checks the on-disk
 * schema against an expected column map, and passes create, open and destructive-migration events
 * on to any registered callbacks. The invalidation tracker watches ringtones so that observers
 * hear of changes to it, and the DAO is created lazily, once per database instance. clearAllTables
 * deletes every row and then reclaims file space.
 */
package com.eldaza.apps.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RingtonesDB_Impl extends RingtonesDB {
  // volatile so that the unlocked read in ringtoneDao sees a fully built DAO published by another
  // thread.
  private volatile RingtoneDao ringtoneDao;

  // Builds the SQLite helper from the configuration's factory, using config.name as the database
  // name and the delegate below as its callback.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 4 is the schema version Room compares with the stored database version to decide whether
    // a migration is needed.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // The columns here must match the expected map in onValidateSchema exactly, or opening the database fails
        // validation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ringtones` (`fileName` TEXT NOT NULL, `categoryName` TEXT NOT NULL, `categoryIndex` INTEGER NOT NULL, `locationOriginal` TEXT NOT NULL, `locationFileSystemRingtone` TEXT NOT NULL, `locationFileSystemNotification` TEXT NOT NULL, `locationFileSystemAlarm` TEXT NOT NULL, `isRewarded` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // RoomOpenHelper checks this stored identity hash against the hash passed to it below, so
        // the two literals must stay equal.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'eda1c430c62be03cdd0cc85f42588cd3')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // room_master_table is not dropped here; createAllTables replaces its row with INSERT OR
        // REPLACE, and callbacks are told that the data was destroyed.
        db.execSQL("DROP TABLE IF EXISTS `ringtones`");
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is set before the tracker and the callbacks run, so both work on the database
        // that has just opened.
        RingtonesDB_Impl.this.mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Each Column takes name, type, a not-null flag, primary-key position and default value;
        // only id has position 1 and every other column 0, which matches the single-column primary
        // key in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsRingtones = new HashMap<String, TableInfo.Column>(10);
        _columnsRingtones.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0, null, 1));
        _columnsRingtones.put("categoryName", new TableInfo.Column("categoryName", "TEXT", true, 0, null, 1));
        _columnsRingtones.put("categoryIndex", new TableInfo.Column("categoryIndex", "INTEGER", true, 0, null, 1));
        _columnsRingtones.put("locationOriginal", new TableInfo.Column("locationOriginal", "TEXT", true, 0, null, 1));
        _columnsRingtones.put("locationFileSystemRingtone", new TableInfo.Column("locationFileSystemRingtone", "TEXT", true, 0, null, 1));
        _columnsRingtones.put("locationFileSystemNotification", new TableInfo.Column("locationFileSystemNotification", "TEXT", true, 0, null, 1));
        _columnsRingtones.put("locationFileSystemAlarm", new TableInfo.Column("locationFileSystemAlarm", "TEXT", true, 0, null, 1));
        _columnsRingtones.put("isRewarded", new TableInfo.Column("isRewarded", "INTEGER", true, 0, null, 1));
        _columnsRingtones.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", true, 0, null, 1));
        _columnsRingtones.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        // The expected table declares no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRingtones = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRingtones = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRingtones = new TableInfo("ringtones", _columnsRingtones, _foreignKeysRingtones, _indicesRingtones);
        // TableInfo.read loads the columns and keys that ringtones actually has in the open
        // database, so they can be compared with the expected ones.
        final TableInfo _existingRingtones = TableInfo.read(db, "ringtones");
        // On a mismatch the result is false with both schemas in the message; getAutoMigrations supplies no
        // migrations to repair it.
        if (!_infoRingtones.equals(_existingRingtones)) {
          return new RoomOpenHelper.ValidationResult(false, "ringtones(com.eldaza.apps.data.Ringtone).\n"
                  + " Expected:\n" + _infoRingtones + "\n"
                  + " Found:\n" + _existingRingtones);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "eda1c430c62be03cdd0cc85f42588cd3", "658a2343d0328d9ac832466f990b7a8f");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // With no FTS shadow tables and no views, the tracker observes exactly one table, ringtones.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ringtones");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Room checks these against the type converters supplied when the database is built.
    _typeConvertersMap.put(RingtoneDao.class, RingtoneDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are declared, so this returns an empty list whatever spec map is passed.
    return Arrays.asList();
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless main-thread queries were allowed; the DELETE
    // runs in a transaction so that it commits as one unit.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ringtones`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the changes back to the main
      // file, and VACUUM, which SQLite rejects inside a transaction, runs only when no outer
      // transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RingtoneDao ringtoneDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // null check under the lock stops two threads from each creating one.
    if (ringtoneDao != null) {
      return ringtoneDao;
    } else {
      synchronized(this) {
        if(ringtoneDao == null) {
          ringtoneDao = new RingtoneDao_Impl(this);
        }
        return ringtoneDao;
      }
    }
  }
}
