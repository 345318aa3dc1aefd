/*
 * Room runs migrate once on a database found at version 3. It throws away the old table, so stored
 * locations and favorites are lost. It then inserts one default row for each bundled ringtone.
 */
package com.eldaza.apps.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.eldaza.apps.RootApplication;

/**
 * The step from version 3 to 4: the ringtones table is made again as version 4 creates it and
 * filled with the bundled ringtones.
 */
public final class RingtonePrefill extends Migration {
    public RingtonePrefill() {
        super(3, 4);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `ringtones`");
        // Must match the schema Room expects for version 4, or Room's schema check after migration
        // fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ringtones` (`fileName` TEXT NOT NULL, `categoryName` TEXT NOT NULL, `categoryIndex` INTEGER NOT NULL, `locationOriginal` TEXT NOT NULL, `locationFileSystemRingtone` TEXT NOT NULL, `locationFileSystemNotification` TEXT NOT NULL, `locationFileSystemAlarm` TEXT NOT NULL, `isRewarded` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // Takes the application instance as its context, since a migration receives none. Every
        // row gets empty locations, category index 0 and false flags.
        for (Ringtone ringtone : new RingtoneRepository(RootApplication.getInstance()).getRingtones()) {
            // id is left out so AUTOINCREMENT assigns it.
            db.execSQL("INSERT INTO `ringtones` (`fileName`, `categoryName`, `categoryIndex`, `locationOriginal`, `locationFileSystemRingtone`, `locationFileSystemNotification`, `locationFileSystemAlarm`, `isRewarded`, `isFavorite`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{ringtone.getFileName(), ringtone.getCategoryName(), ringtone.getCategoryIndex(),
                            ringtone.getLocationOriginal(), ringtone.getLocationFileSystemRingtone(),
                            ringtone.getLocationFileSystemNotification(), ringtone.getLocationFileSystemAlarm(),
                            ringtone.isRewarded() ? 1 : 0, ringtone.isFavorite() ? 1 : 0});
        }
    }
}
