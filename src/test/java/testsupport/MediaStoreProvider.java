/*
 * Registers a media-store provider backed by one in-memory SQLite audio table. A URI whose last
 * segment is numeric addresses that row by id, and any other URI uses the caller's selection and
 * arguments. Each row's bytes live in a cache-dir file named by its id, opened through openFile.
 * bytes and row let tests read back what the app wrote.
 */
package testsupport;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.Robolectric;

/**
 * The host's media store, which Robolectric lacks: one table of audio records, each with a file
 * for its bytes.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    public static MediaStoreProvider register() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so the rows last only as long as this provider
        // instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT,"
                + " title TEXT, relative_path TEXT, mime_type TEXT, is_pending INTEGER,"
                + " is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, _data TEXT)");
        return true;
    }

    private static String where(Uri uri, String selection) {
        // For example, a URI ending in /12 gives "_id = 12"; the id is in the clause itself, so
        // the callers below drop the selection arguments.
        return isItem(uri) ? "_id = " + ContentUris.parseId(uri) : selection;
    }

    private static boolean isItem(Uri uri) {
        return uri.getLastPathSegment().matches("\\d+");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return db.query("audio", projection, where(uri, selection), isItem(uri) ? null : args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the external audio URI whatever URI the insert came in on.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, db.insert("audio", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("audio", values, where(uri, selection), isItem(uri) ? null : args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("audio", where(uri, selection), isItem(uri) ? null : args);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The file for the row id is opened in the caller's mode, such as "r" or "w". Opening a
        // file never written in "r" mode throws FileNotFoundException.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    public byte[] bytes(Uri uri) throws IOException {
        // Reads the whole file for the id, which the app fills through openFile.
        return Files.readAllBytes(file(uri).toPath());
    }

    public ContentValues row(Uri uri) {
        try (Cursor cursor = query(uri, null, null, null, null)) {
            // No matching row gives null rather than empty values.
            if (!cursor.moveToFirst()) {
                return null;
            }
            ContentValues values = new ContentValues();
            // Copies every column of the current row into the values, under the column names.
            android.database.DatabaseUtils.cursorRowToContentValues(cursor, values);
            return values;
        }
    }

    private File file(Uri uri) {
        // The name comes only from the URI's trailing id, so /12 maps to audio-12 in the cache
        // directory.
        return new File(getContext().getCacheDir(), "audio-" + ContentUris.parseId(uri));
    }
}
