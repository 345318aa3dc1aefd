package com.eldaza.apps.data

import android.app.Activity
import android.net.Uri
import android.util.Log

/**
 * Tells whether a ringtone's copy for a sound type already stands in shared storage.
 */
object RingtoneSaver {
    /**
     * True when the content resolver finds a record at uri. An empty uri, one that no provider
     * answers or a missing record gives false, and the caller copies the ringtone first.
     */
    fun save(ringtone: Ringtone, uri: Uri, activity: Activity): Boolean {
        val found = try {
            activity.contentResolver.query(uri, null, null, null, null)?.use { it.moveToFirst() } ?: false
        } catch (e: Exception) {
            false
        }
        Log.d("appdebug", "RingtoneSaver: ${ringtone.fileName} at $uri found = $found")
        return found
    }
}
