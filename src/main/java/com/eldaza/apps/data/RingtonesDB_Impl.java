package com.eldaza.apps.data;

import androidx.room.j0_2;
import androidx.room.j_2;
import androidx.room.p_2;

import app.dao.RingtonesDao;
import app.dao.RingtonesDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import t0.c_2;
import t0.g_2;
import v0.k_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RingtonesDB_Impl extends RingtonesDB {
  // volatile so the double-checked locking in ringtoneDao publishes a fully built DAO.
  private volatile RingtonesDao ringtoneDao;

  @Override
  protected k_2 h(j_2 config) {
    final j0_2 _openCallback = new j0_2(config, new j0_2.a_2(4) {
      @Override
      public void a(v0.j_2 db) {
        // The columns here must match the expected map in g exactly, or opening the database fails
        // validation.
        db.s("CREATE TABLE IF NOT EXISTS `ringtones` (`fileName` TEXT NOT NULL, `categoryName` TEXT NOT NULL, `categoryIndex` INTEGER NOT NULL, `locationOriginal` TEXT NOT NULL, `locationFileSystemRingtone` TEXT NOT NULL, `locationFileSystemNotification` TEXT NOT NULL, `locationFileSystemAlarm` TEXT NOT NULL, `isRewarded` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.s("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash literal must stay equal to the first string passed after the callback below;
        // change both together or neither.
        db.s("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'eda1c430c62be03cdd0cc85f42588cd3')");
      }

      @Override
      public void b(v0.j_2 db) {
        // Drops the table, then passes the database to every registered callback in list order.
        db.s("DROP TABLE IF EXISTS `ringtones`");
        if (h != null) {
          int _size = h.size();
          for (int _i = 0; _i < _size; _i++) {
            h.get(_i).b(db);
          }
        }
      }

      @Override
      protected void c(v0.j_2 db) {
        if (h != null) {
          int _size = h.size();
          for (int _i = 0; _i < _size; _i++) {
            h.get(_i).a(db);
          }
        }
      }

      @Override
      public void d(v0.j_2 db) {
        RingtonesDB_Impl.this.a = db;
        v(db);
        if (h != null) {
          int _size = h.size();
          for (int _i = 0; _i < _size; _i++) {
            h.get(_i).c(db);
          }
        }
      }

      @Override
      public void e(v0.j_2 db) {
      }

      @Override
      public void f(v0.j_2 db) {
        c_2.a(db);
      }

      @Override
      protected j0_2.b_2 g(v0.j_2 db) {
        // Expected schema of the existing table; capacity 10 matches the ten columns.
        final HashMap<String, g_2.a_2> _columnsRingtones = new HashMap<String, g_2.a_2>(10);
        _columnsRingtones.put("fileName", new g_2.a_2("fileName", "TEXT", true, 0, null, 1));
        _columnsRingtones.put("categoryName", new g_2.a_2("categoryName", "TEXT", true, 0, null, 1));
        _columnsRingtones.put("categoryIndex", new g_2.a_2("categoryIndex", "INTEGER", true, 0, null, 1));
        _columnsRingtones.put("locationOriginal", new g_2.a_2("locationOriginal", "TEXT", true, 0, null, 1));
        _columnsRingtones.put("locationFileSystemRingtone", new g_2.a_2("locationFileSystemRingtone", "TEXT", true, 0, null, 1));
        _columnsRingtones.put("locationFileSystemNotification", new g_2.a_2("locationFileSystemNotification", "TEXT", true, 0, null, 1));
        _columnsRingtones.put("locationFileSystemAlarm", new g_2.a_2("locationFileSystemAlarm", "TEXT", true, 0, null, 1));
        _columnsRingtones.put("isRewarded", new g_2.a_2("isRewarded", "INTEGER", true, 0, null, 1));
        _columnsRingtones.put("isFavorite", new g_2.a_2("isFavorite", "INTEGER", true, 0, null, 1));
        // id is the only column with primary-key position 1; every other column uses 0.
        _columnsRingtones.put("id", new g_2.a_2("id", "INTEGER", true, 1, null, 1));
        final HashSet<g_2.b_2> _foreignKeysRingtones = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesRingtones = new HashSet<g_2.d_2>(0);
        final g_2 _infoRingtones = new g_2("ringtones", _columnsRingtones, _foreignKeysRingtones, _indicesRingtones);
        final g_2 _existingRingtones = g_2.a(db, "ringtones");
        // On a mismatch the result is false with both schemas in the message; j supplies no
        // migrations to repair it.
        if (!_infoRingtones.equals(_existingRingtones)) {
          return new j0_2.b_2(false, "ringtones(com.eldaza.apps.data.Ringtone).\n"
                  + " Expected:\n" + _infoRingtones + "\n"
                  + " Found:\n" + _existingRingtones);
        }
        return new j0_2.b_2(true, null);
      }
    }, "eda1c430c62be03cdd0cc85f42588cd3", "658a2343d0328d9ac832466f990b7a8f");
    final k_2.b_2 _sqliteConfig = k_2.b_2.a(config.b)
        .c(config.c)
        .b(_openCallback)
        .a();
    final k_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected p_2 g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the ringtones table is tracked: there are no shadow tables and no views.
    return new p_2(this, _shadowTablesMap, _viewTables, "ringtones");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> p() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(RingtonesDao.class, RingtonesDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends s0.a_2>> o() {
    final HashSet<Class<? extends s0.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends s0.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<s0.b_2> j(
      final Map<Class<? extends s0.a_2>, s0.a_2> autoMigrationSpecs) {
    // No automatic migrations are defined, so this always returns an empty list.
    return Arrays.asList();
  }

  @Override
  public RingtonesDao ringtoneDao() {
    // Fast path without locking; the lock is taken only until the DAO exists.
    if (ringtoneDao != null) {
      return ringtoneDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so two threads cannot each create a DAO.
        if(ringtoneDao == null) {
          ringtoneDao = new RingtonesDao_Impl(this);
        }
        return ringtoneDao;
      }
    }
  }
}
