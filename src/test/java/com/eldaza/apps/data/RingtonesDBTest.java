/*
 * Builds a version-3 ringtones database file by hand, with one stale row, then opens it through
 * the app's view model. It checks that the first list delivered holds the four bundled names in
 * order, and that the open database reports version 4.
 */
package com.eldaza.apps.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import app.ringtone.download.RingtoneListViewModel;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppState;

@RunWith(RobolectricTestRunner.class)
public class RingtonesDBTest {
    /**
     * Order matters: assertEquals compares the lists element by element.
     */
    static final List<String> BUNDLED = List.of("morning_bell", "digital_beep", "soft_chime", "retro_phone");

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    static List<String> names(List<Ringtone> ringtones) {
        return ringtones.stream().map(Ringtone::getFileName).collect(Collectors.toList());
    }

    @Test
    public void aVersionThreeDatabaseIsMigratedToFourWithTheBundledList() throws Exception {
        // The file goes where the app's database would live, so the app opens this file rather
        // than creating a new one.
        File file = app.getDatabasePath(RingtonesDB.Companion.getDatabaseName());
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE ringtones (fileName TEXT, id INTEGER PRIMARY KEY)");
        old.execSQL("INSERT INTO ringtones (fileName) VALUES ('stale')");
        // Version 3 with a stale row means opening it must run the 3-to-4 migration and replace
        // the row with the bundled list.
        old.setVersion(3);
        old.close();

        // the first rows seen are the migrated ones, not a refill after a destructive migration
        List<Ringtone> rows = AppState.await(new RingtoneListViewModel(app).getAllRingtones(), list -> true);

        assertEquals(BUNDLED, names(rows));
        // The version is read from the same database instance the view model used.
        assertEquals(4, RingtonesDB.Companion.getDatabase(app).getOpenHelper().getReadableDatabase().getVersion());
    }
}
