/*
 * Stateless Android helpers for downloaded ringtones and for app navigation. A downloaded audio
 * file goes through scanAndUpdate, which asks the media scanner to index it. The scanner's Uri
 * then goes to updateRingtoneRecord, which flags the row by role and reports through ScanCallback.
 * getExistingRingtoneUri and deleteMediaRecord look up and remove rows in the external audio
 * table. The three main-activity-return helpers share one integer in the default shared
 * preferences, and the helpers that accept a nullable Context do nothing, or return false, when it
 * is null.
 */
package app.ads

import android.app.AlarmManager
import android.content.ActivityNotFoundException
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.preference.PreferenceManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.ringtone.download.RingtoneType
import com.eldaza.apps.data.Ringtone

object MediaUtils {
    private const val marketDetailsPrefix = "market://details?id="
    private const val webDetailsPrefix = "http://play.google.com/store/apps/details?id="

    private const val marketDeveloperPrefix = "market://developer?id="
    private const val webDeveloperPrefix = "https://play.google.com/store/apps/developer?id="
    private const val developerId = "Example-Dev"

    /**
     * Listener for the scan-and-update flow; every method has an empty default, so implementers
     * override only the events they need.
     */
    interface ScanCallback<T> {
        fun onSuccess(value: T) {}
        fun onError(exception: Exception) {}
        fun onStart() {}
    }

    /**
     * Writes the media row that the scanner created for absolutePath, setting its data path,
     * title, MIME type and the three role flags. It reports onSuccess with the Uri only when at
     * least one row changed, and onError otherwise or when the scanner gave no Uri.
     */
    private fun updateRingtoneRecord(
        absolutePath: String,
        ringtone: Ringtone,
        userActionStarted: RingtoneType,
        context: Context,
        callback: ScanCallback<Uri>?,
        path: String?,
        uri: Uri?
    ) {
        if (uri != null) {
            val values = ContentValues()
            values.put(MediaStore.Audio.Media.DATA, absolutePath)
            values.put(MediaStore.Audio.Media.TITLE, ringtone.fileName)

            values.put(
                MediaStore.MediaColumns.MIME_TYPE,
                when {
                    // The extension check is case-sensitive, so a path ending in .MP3 falls
                    // through to the fixed audio/mp3 type.
                    absolutePath.endsWith(".mp3") -> MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension("mp3")

                    absolutePath.endsWith(".wav") -> MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension("wav")

                    else -> "audio/mp3"
                }
            )

            // Each flag is written explicitly as true or false, so one call sets exactly one role:
            // RINGTONE, CONTACT_RINGTONE and WIDGET mark a ringtone, NOTIFICATION a notification,
            // and ALARM and TIMER an alarm; any other type leaves all three false.
            values.put(
                MediaStore.Audio.Media.IS_RINGTONE,
                userActionStarted == RingtoneType.RINGTONE ||
                        userActionStarted == RingtoneType.CONTACT_RINGTONE ||
                        userActionStarted == RingtoneType.WIDGET
            )
            values.put(
                MediaStore.Audio.Media.IS_NOTIFICATION,
                userActionStarted == RingtoneType.NOTIFICATION
            )
            values.put(
                MediaStore.Audio.Media.IS_ALARM,
                userActionStarted == RingtoneType.ALARM ||
                        userActionStarted == RingtoneType.TIMER
            )

            val rowsUpdated =
                context.contentResolver.update(uri, values, null, null)
            Log.d("MediaScanner", "Updated $rowsUpdated rows for $uri")

            // update returns the number of rows changed; zero means no row at the Uri matched,
            // which is reported as an error rather than a success.
            if (rowsUpdated > 0) {
                callback?.onSuccess(uri)
            } else {
                callback?.onError(Exception("rowsUpdated = 0 on devices SDK<29"))
            }
        } else {
            callback?.onError(
                Exception("MediaScannerConnection uriScanned is null on devices SDK<29")
            )
        }
    }

    fun scanAndUpdate(
        absolutePath: String,
        ringtone: Ringtone,
        context: Context,
        userActionStarted: RingtoneType,
        callback: ScanCallback<Uri>?
    ) {
        MediaScannerConnection.scanFile(
            context,
            arrayOf(absolutePath),
            arrayOf("audio/*")
        ) { path, uri ->
            updateRingtoneRecord(
                absolutePath,
                ringtone,
                userActionStarted,
                context,
                callback,
                path,
                uri
            )
        }
    }

    /**
     * Removes the media row at uri; any exception is logged and sent to Crashlytics instead of
     * being thrown, so callers cannot tell whether the delete happened.
     */
    fun deleteMediaRecord(uri: Uri, context: Context) {
        try {
            context.contentResolver.delete(uri, null, null)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("appdebug", "deleteFileAndMediaTableRecord: Can not delete!!!")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Finds a media row by folder and display name and returns its content Uri, or null when the
     * query gives no cursor or no rows.
     */
    fun getExistingRingtoneUri(
        inDestinationDirectory: String,
        displayName: String,
        context: Context
    ): Uri? {
        val projection = arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.RELATIVE_PATH
        )

        val selection =
            "${MediaStore.Audio.Media.RELATIVE_PATH}=? AND " +
                    "${MediaStore.Audio.Media.DISPLAY_NAME}=?"

        Log.d(
            "appdebug", "getExistingRingtoneUriOrNull: " +
                    "selection query is: " +
                    selection
        )

        // RELATIVE_PATH values carry a trailing slash, so a directory of Ringtones is matched as
        // Ringtones/.
        val selectionArgs = arrayOf(
            "$inDestinationDirectory/",
            displayName
        )

        // use closes the cursor on every path, including a null cursor; when several rows match,
        // only the first is taken.
        val returnUri = context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            null
        ).use { cursor ->
            if (cursor != null && cursor.count >= 1) {
                Log.d("appdebug", "getExistingRingtoneUriOrNull: has cursor result")
                cursor.moveToFirst()

                val id = cursor.getLong(
                    cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
                )

                val name = cursor.getString(
                    cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)
                )

                val path = cursor.getString(
                    cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.RELATIVE_PATH)
                )

                val externalContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI

                ContentUris.withAppendedId(
                    externalContentUri,
                    id
                ).also { contentUri ->
                    Log.d(
                        "appdebug",
                        "getExistingRingtoneUriOrNull: " +
                                "Ringtone uri update $name $path $contentUri"
                    )
                }
            } else {
                Log.d("appdebug", "getExistingRingtoneUriOrNull: Ringtone not created yet")
                null
            }
        }
        return returnUri
    }

    /**
     * Reads the stored count and writes it back plus one; apply updates the in-memory preferences
     * at once and persists them asynchronously, so a following getMainActivityReturns sees the new
     * value.
     */
    fun incrementMainActivityReturns(context: Context) {
        val currentCount = getMainActivityReturns(context)
        PreferenceManager
            .getDefaultSharedPreferences(context)
            .edit()
            .putInt("NO_OF_GET_BACK_TO_MAIN_ACTIVITY", currentCount + 1)
            .apply()
    }

    /**
     * Opens the developer page in a store app when an activity resolves the market: URI, and
     * otherwise switches the same intent to the web URL; a missing handler is only printed.
     * NEW_TASK lets a non-Activity Context start it.
     */
    fun openDeveloperStore(context: Context?) {
        if (context != null) {
            val packageManager = context.packageManager
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(marketDeveloperPrefix + developerId)
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                if (intent.resolveActivity(packageManager) != null) {
                    context.startActivity(intent)
                } else {
                    intent.data = Uri.parse(webDeveloperPrefix + developerId)
                    context.startActivity(intent)
                }
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Tries the market: details URI first and retries with the web URL for the same package only
     * when that throws ActivityNotFoundException.
     */
    fun openAppStorePage(context: Context, packageName: String) {
        try {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(marketDetailsPrefix + packageName)
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (anfe: ActivityNotFoundException) {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(webDetailsPrefix + packageName)
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    fun shareText(text: String, context: Context?) {
        val sendIntent = Intent().also {
            it.action = Intent.ACTION_SEND
            it.putExtra(Intent.EXTRA_TEXT, text)
            it.type = "text/plain"
        }

        context?.startActivity(sendIntent)
    }

    fun getAlarmManager(context: Context): AlarmManager {
        return context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    }

    fun getMainActivityReturns(context: Context): Int {
        return PreferenceManager
            .getDefaultSharedPreferences(context)
            .getInt("NO_OF_GET_BACK_TO_MAIN_ACTIVITY", 0)
    }

    /**
     * Returns false for a null Context or when there is no active network; otherwise reports
     * whether that network is connected.
     */
    fun isNetworkConnected(context: Context?) : Boolean {
        context ?: return false
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val networkInfo =
            connectivityManager.activeNetworkInfo

        return networkInfo?.isConnected ?: false
    }

    /**
     * Sets the shared counter back to 0, the same value getMainActivityReturns gives when nothing
     * has been stored yet.
     */
    fun resetMainActivityReturns(context: Context) {
        PreferenceManager
            .getDefaultSharedPreferences(context)
            .edit()
            .putInt("NO_OF_GET_BACK_TO_MAIN_ACTIVITY", 0)
            .apply()
    }

    fun showToast(context: Context?, message: String) {
        if (context != null) {
            Toast.makeText(
                context,
                message,
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
