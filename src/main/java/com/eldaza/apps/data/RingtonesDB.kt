/*
 * The Room database holding the Ringtone table, which hands out one shared instance built on first
 * request. Room may create the file, or drop and recreate it when no registered migration covers a
 * version step. In either case a callback loads the repository's ringtones and inserts them from
 * an IO coroutine.
 */
package com.eldaza.apps.data

import android.content.Context
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.eldaza.apps.RootApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Database(
    entities = [Ringtone::class], version = 3, exportSchema = false
)
abstract class RingtonesDB : RoomDatabase() {

    abstract fun ringtoneDao(): RingtoneDao

    companion object {
        val tableName = "ringtones"

        val tag = RingtonesDB::class.java.simpleName

        val databaseName = tableName + ".db"

        private var instance: RingtonesDB? = null

        val prefillSource = RingtonePrefill()

        /**
         * Synchronized so that concurrent first calls build only one database; later calls return
         * the cached instance.
         */
        @Synchronized
        fun getDatabase(context: Context): RingtonesDB {
            if (instance == null) {
                instance = buildDB(context)
            }
            return instance!!
        }

        private fun buildDB(context: Context): RingtonesDB {
            return Room.databaseBuilder(
                context,
                RingtonesDB::class.java, databaseName
            )
                .addCallback(PrefillCallback(context))
                .addMigrations(prefillSource)
                .fallbackToDestructiveMigration()
                .build()
        }

        // Fills the database with the bundled ringtones whenever it is created or recreated
        private class PrefillCallback(private val context: Context) : RoomDatabase.Callback() {
            /**
             * The insert runs on a separate coroutine after this callback returns, so it is not
             * part of the creation and the table can be briefly empty.
             */
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                val repo = RingtoneRepository(RootApplication.getInstance())
                val ringtones = repo.ringtones

                CoroutineScope(Dispatchers.IO).launch {
                    getDatabase(context).ringtoneDao().insertAll(ringtones)
                    Log.d(tag, "DB was pre-filled successfully: " + ringtones.size)
                }
            }

            /**
             * Same reload as onCreate, needed because fallbackToDestructiveMigration wipes all
             * rows when the version changes without a matching migration.
             */
            override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
                super.onDestructiveMigration(db)
                val repo = RingtoneRepository(RootApplication.getInstance())
                val ringtones = repo.ringtones

                CoroutineScope(Dispatchers.IO).launch {
                    getDatabase(context).ringtoneDao().insertAll(ringtones)
                    Log.d(tag, "DB was pre-filled successfully: " + ringtones.size)
                }
            }
        }
    }
}
