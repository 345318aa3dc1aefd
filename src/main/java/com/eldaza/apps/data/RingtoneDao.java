/*
 * Room access to the ringtones table: a live list of every row, an update matched by id, and a
 * batch insert.
 */
package com.eldaza.apps.data;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface RingtoneDao {
    @Query("SELECT * FROM ringtones")
    LiveData<List<Ringtone>> getAll();

    @Update
    void update(Ringtone ringtone);

    @Insert
    void insertAll(List<Ringtone> ringtones);
}
