/*
 * Registers a content provider under the contacts authority that knows one contact, id 7. A query
 * on that URI returns one row with _ID 7, and any other URI gets an empty cursor. Updates to it
 * are merged into the public contact values for tests to inspect, while insert, delete and getType
 * do nothing.
 */
package testsupport;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The host's contacts provider, which Robolectric lacks: one contact whose columns can be
 * updated.
 */
public class ContactsProvider extends ContentProvider {
    public static final Uri CONTACT = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7);
    /**
     * Merged across updates, so a key written again keeps only its latest value.
     */
    public final ContentValues contact = new ContentValues();

    public static ContactsProvider register() {
        // Creates the provider, attaches it and registers it under the authority so resolver calls
        // reach it.
        return Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // The _ID column exists even when no row is added, so a caller sees an empty cursor.
        MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID});
        if (CONTACT.equals(uri)) {
            cursor.addRow(new Object[]{7});
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        if (!CONTACT.equals(uri)) {
            // Any other URI changes nothing and reports zero rows.
            return 0;
        }
        contact.putAll(values);
        return 1;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
