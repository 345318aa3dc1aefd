/*
 * Checks that downloading a ringtone as a notification sound copies its bytes into the media store
 * from MediaStoreProvider and records the copy's URI where a fresh RingtoneListViewModel can read
 * it. The result LiveData is observed before the download starts, so every status it emits is kept
 * in order.
 */
package app.ringtone.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.bestappsfree.musicringtonesfreedownload.R;
import com.eldaza.apps.data.Resource;
import com.eldaza.apps.data.Ringtone;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppState;
import testsupport.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class RingtoneDownloadViewModelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MediaStoreProvider mediaStore;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        mediaStore = MediaStoreProvider.register();
    }

    @Test
    public void copyingARingtoneWritesItToSharedStorageAndRecordsItsUri() throws Exception {
        // Waits until the list holds all four ringtones and takes the first, whose bytes must
        // match the raw morning_bell resource below.
        Ringtone bell = AppState.await(new RingtoneListViewModel(app).getAllRingtones(), list -> list.size() == 4).get(0);
        RingtoneDownloadViewModel model = new RingtoneDownloadViewModel(app);
        List<Resource.Status> statuses = new ArrayList<>();
        model.getResult().observeForever(resource -> statuses.add(resource.getStatus()));

        model.setRingtoneType(RingtoneType.NOTIFICATION);
        model.downloadRingtone(bell);
        // Waits until the result leaves LOADING, so the status list ends with exactly one final
        // status.
        AppState.await(model.getResult(), resource -> resource.getStatus() != Resource.Status.LOADING);

        assertEquals(List.of(Resource.Status.LOADING, Resource.Status.SUCCESS), statuses);
        // The download writes the copy's URI back onto the same Ringtone object it was given.
        Uri copy = Uri.parse(bell.getLocationFileSystemNotification());
        ContentValues row = mediaStore.row(copy);
        assertEquals("Notifications/" + app.getPackageName(), row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // IS_PENDING 0 shows the row was published after its bytes were written; IS_NOTIFICATION
        // without IS_RINGTONE reflects the chosen type.
        assertEquals(0, (int) row.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertEquals(1, (int) row.getAsInteger(MediaStore.Audio.Media.IS_NOTIFICATION));
        assertEquals(0, (int) row.getAsInteger(MediaStore.Audio.Media.IS_RINGTONE));
        try (InputStream raw = app.getResources().openRawResource(R.raw.morning_bell)) {
            assertArrayEquals(raw.readAllBytes(), mediaStore.bytes(copy));
        }
        // A new list model must report the copy on its first ringtone, so the URI was stored and
        // not only set in memory.
        AppState.await(new RingtoneListViewModel(app).getAllRingtones(),
                list -> list.get(0).getLocationFileSystemNotification().equals(copy.toString()));
    }
}
