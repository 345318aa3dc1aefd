/*
 * Copies a ringtone bundled as a raw resource into shared storage as an mp3 and records the
 * resulting uri on that ringtone's database row. The caller sets the type first with
 * setRingtoneType; it picks the target directory and the media flags. downloadRingtone then writes
 * through MediaStore on Android 10 and later, or writes a file and starts a media scan on older
 * versions. Outcomes reach onSuccess or onError, which publish a Resource to the result LiveData.
 * onSuccess saves the updated ringtone on a background thread and posts success back to the main
 * thread.
 */
package app.ringtone.download;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.ads.MediaUtils;
import com.eldaza.apps.data.Resource;
import com.eldaza.apps.data.Ringtone;
import com.eldaza.apps.data.RingtoneDao;
import com.eldaza.apps.data.RingtonesDB;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.io.ByteStreamsKt;

public final class RingtoneDownloadViewModel extends AndroidViewModel implements MediaUtils.ScanCallback<Uri> {

    private final Application application;
    private final MutableLiveData<Resource<Ringtone>> result;
    private RingtoneDao ringtoneDao;

    /**
     * Set by downloadRingtone and read by onSuccess to decide which ringtone gets its uri field
     * filled in.
     */
    private Ringtone ringtoneForDownload;
    /**
     * Defaults to NONE: the file then goes to the ringtones directory with all three media flags
     * false, and onSuccess fills no uri field but still saves and reports success.
     */
    private RingtoneType ringtoneType;


    public RingtoneDownloadViewModel(@NonNull Application application) {
        super(application);

        this.application = application;
        this.result = new MutableLiveData<>();
        ringtoneType = RingtoneType.NONE;

        ringtoneDao = RingtonesDB.Companion.getDatabase(application).ringtoneDao();
    }

    /**
     * Copies the ringtone from the raw resources into shared storage. Progress and outcome are
     * reported through {@link #getResult()}.
     * @param ringtone A ringtone that will be downloaded from raw
     */
    public void downloadRingtone(@NonNull Ringtone ringtone) {

        Log.d("appdebug", "Downloading ringtone " + ringtone.getFileName() + " from raw...");

        // Loading is published before any work so observers can show progress; setValue needs the
        // main thread, so this method must be called there.
        result.setValue(Resource.Companion.loading(null));
        ringtoneForDownload = ringtone;

        String dirType = "";
        // ALARM and TIMER share the alarms directory; RINGTONE, CONTACT_RINGTONE, WIDGET and NONE
        // all go to the ringtones directory.
        switch (ringtoneType) {
            case ALARM:
                dirType = Environment.DIRECTORY_ALARMS;
                break;
            case TIMER:
                dirType = Environment.DIRECTORY_ALARMS;
                break;
            case RINGTONE:
                dirType = Environment.DIRECTORY_RINGTONES;
                break;
            case CONTACT_RINGTONE:
                dirType = Environment.DIRECTORY_RINGTONES;
                break;
            case WIDGET:
                dirType = Environment.DIRECTORY_RINGTONES;
                break;
            case NOTIFICATION:
                dirType = Environment.DIRECTORY_NOTIFICATIONS;
                break;
            default:
                dirType = Environment.DIRECTORY_RINGTONES;
        }
        // From Android 10 (API 29) the file is created through MediaStore with a relative path
        // instead of being written to a public directory path directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            ContentResolver resolver = application.getContentResolver();
            // A copy left by an earlier download under the same path and name has its media record
            // removed first, so repeated downloads do not stack up entries.
            Uri alreadyExistingRingtoneUri = MediaUtils.INSTANCE.getExistingRingtoneUri(dirType + "/" + application.getPackageName(), ringtoneForDownload.getFileName() + ".mp3", application);
            if (alreadyExistingRingtoneUri != null)
                MediaUtils.INSTANCE.deleteMediaRecord(alreadyExistingRingtoneUri, application);

            //Contains the to-be-inserted file's details (metadata)
            ContentValues fileDetails = new ContentValues();
            fileDetails.put(MediaStore.MediaColumns.DISPLAY_NAME, ringtone.getFileName());
            fileDetails.put(MediaStore.MediaColumns.TITLE, ringtone.getFileName());
            // Only the flag matching the type is true, e.g. WIDGET gives IS_RINGTONE true and
            // IS_NOTIFICATION and IS_ALARM false.
            fileDetails.put(MediaStore.Audio.Media.IS_RINGTONE, (ringtoneType == RingtoneType.RINGTONE || ringtoneType == RingtoneType.CONTACT_RINGTONE || ringtoneType == RingtoneType.WIDGET));
            fileDetails.put(MediaStore.Audio.Media.IS_NOTIFICATION, ringtoneType == RingtoneType.NOTIFICATION);
            fileDetails.put(MediaStore.Audio.Media.IS_ALARM, (ringtoneType == RingtoneType.ALARM || ringtoneType == RingtoneType.TIMER));
            fileDetails.put(MediaStore.Audio.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp3"));
            fileDetails.put(MediaStore.MediaColumns.RELATIVE_PATH, dirType + "/" + application.getPackageName());
            // IS_PENDING 1 keeps the new entry hidden from other apps until the bytes are written;
            // it is reset to 0 after the copy.
            fileDetails.put(MediaStore.Audio.Media.IS_PENDING, 1);

            //Inserts a row for the to-be-inserted file and returns a URI that references that file.
            try {
                Uri uriInserted = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, fileDetails);
                if (uriInserted != null) {
                    // Mode "rwt" opens the entry for writing and truncates any existing content.
                    try (OutputStream out = resolver.openOutputStream(uriInserted, "rwt")) {
                        if (out != null) {
                            // getIdentifier turns the resource name in locationOriginal into a raw
                            // id; an unknown name gives 0, so openRawResource throws and the catch
                            // below reports it.
                            try (InputStream inputStream = application.getResources().openRawResource(application.getResources().getIdentifier(ringtone.getLocationOriginal(), "raw", application.getPackageName()))) {
                                // 8192 is Kotlin's default copy buffer size
                                ByteStreamsKt.copyTo(inputStream, out, 8192);

                                // Cleared so that the update changes only IS_PENDING and no other
                                // column.
                                fileDetails.clear();
                                fileDetails.put(MediaStore.Audio.Media.IS_PENDING, 0);
                                resolver.update(uriInserted, fileDetails, null, null);

                                onSuccess(uriInserted);
                            }
                        } else {
                            // Thrown rather than returned so that every failure goes through the
                            // single catch and reaches observers through onError.
                            throw new Exception("outputStream is null");
                        }
                    }
                } else {
                    throw new Exception("URI of inserted file was null on devices with SDK >= 29 after resolver.insert");
                }
            } catch (Exception e) {
                e.printStackTrace();
                onError(new Exception("Exception while copying from RAW on devices with SDK >= 29" + " ->" + e.getMessage()));
            }
        } else {
            try {
                // Target is the public directory for the type plus a package-named folder, e.g.
                // Ringtones/<package>/<fileName>.mp3; if mkdirs fails, opening the output stream
                // throws and is caught.
                File destinationDirectory = new File(Environment.getExternalStoragePublicDirectory(dirType), application.getPackageName());
                destinationDirectory.mkdirs();
                File destinationFile = new File(destinationDirectory, ringtone.getFileName() + ".mp3");
                // The old file is removed so the copy below replaces it instead of writing over a
                // stale entry.
                if (destinationFile.exists()) {
                    destinationFile.delete();
                }
                try (InputStream inputStream = application.getResources().openRawResource(application.getResources().getIdentifier(ringtone.getLocationOriginal(), "raw", application.getPackageName()));
                     FileOutputStream outputStream = new FileOutputStream(destinationFile)) {
                    // 8192 is Kotlin's default copy buffer size
                    ByteStreamsKt.copyTo(inputStream, outputStream, 8192);
                }
                // This view model is passed as the ScanCallback, so the scan's outcome can be
                // delivered to onSuccess and onError below.
                MediaUtils.INSTANCE.scanAndUpdate(destinationFile.getAbsolutePath(), ringtone, getApplication(), ringtoneType, this);
            } catch (Exception e) {
                e.printStackTrace();
                onError(new Exception("Exception while copying from RAW on devices with SDK < 29" + " ->" + e.getMessage()));
            }
        }
    }

    @Override
    public void onError(@NonNull Exception e) {
        // The guard skips logging when the exception has no message; the exception is still
        // published and sent to Crashlytics.
        if (e.getMessage() != null) Log.e("appdebug", e.getMessage());
        e.printStackTrace();
        result.setValue(Resource.Companion.error(e.getMessage(), null));
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    @Override
    public void onSuccess(Uri uriInserted) {
        // A null uri is reported as an error, and the database is left unchanged.
        if (uriInserted != null) {
            // The ringtone was inserted succesfully (i.e it was just downloaded from raw).
            // Now we need to set it's 'ringtone_uri' or 'notification_uri' or 'alarm_uri' field,
            // depending on what we are downloading it for
            switch (ringtoneType) {
                // No case handles NONE, so for that type no uri field is set before the save.
                case RINGTONE:
                case CONTACT_RINGTONE:
                case WIDGET:
                    ringtoneForDownload.setLocationFileSystemRingtone(uriInserted.toString());
                    break;
                case NOTIFICATION:
                    ringtoneForDownload.setLocationFileSystemNotification(uriInserted.toString());
                    break;
                case TIMER:
                case ALARM:
                    ringtoneForDownload.setLocationFileSystemAlarm(uriInserted.toString());
                    break;
            }
            // The thread saves this ringtone even if a new downloadRingtone call sets the field first.
            final Ringtone downloaded = ringtoneForDownload;
            // The database update runs off the main thread, and success is posted back to the main
            // looper because setValue must run there.
            new Thread(() -> {
                if (ringtoneDao != null) {
                    ringtoneDao.update(downloaded); //update the ringtone uri in the database
                }
                Log.d("appdebug", "Ringtone was updated - status & location");
                // Notify the observers that the ringtone was updated - update UI
                new Handler(Looper.getMainLooper()).post(() -> {
                    result.setValue(Resource.Companion.success(null));
                    Log.d("appdebug", "Notifying observer: ringtone was updated - status & location");
                });
            }).start();
            Log.d("appdebug", "Started thread: ringtone was updated - status & location");
        } else {
            result.setValue(Resource.Companion.error("UriInserted is null", null));
        }
    }


    /**
     * Observers see loading first, then either success with null data or an error carrying the
     * exception message.
     */
    public MutableLiveData<Resource<Ringtone>> getResult() {
        return result;
    }

    public RingtoneType getRingtoneType() {
        return ringtoneType;
    }
    /**
     * Both downloadRingtone and onSuccess read this value, so changing it between them changes
     * which uri field is filled in.
     */
    public void setRingtoneType(@NonNull RingtoneType ringtoneType) {
        this.ringtoneType = ringtoneType;
    }
}
