/*
 * Puts Android permission checks in front of actions that then run on OptionActivity. The
 * ringtone, notification and alarm actions need write-settings access, which only the system
 * settings screen can grant. Saving and the two contact steps use runtime permissions kept in
 * PERMISSIONS under their request code; the system is asked either at once or after the activity's
 * rationale. The contact flow runs in a fixed order: READ_CONTACTS, then pickContact, then
 * WRITE_CONTACTS. The picked intent waits in a static field until it is handed to onContactPicked.
 */
package app.menu;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.eldaza.apps.OptionActivity;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * The permission gate in front of OptionActivity's actions: an action runs at once when its
 * permission is held and otherwise asks for it first. Request codes 1 to 3 match the activity's
 * callbacks onRationaleN, onStorageDeniedN and onStorageNeverAskAgainN.
 */
public final class ActionLauncher {
    private static final int REQUEST_SAVE = 1;
    private static final int REQUEST_READ_CONTACTS = 2;
    private static final int REQUEST_WRITE_CONTACTS = 3;
    private static final int REQUEST_WRITE_SETTINGS = 4;
    /**
     * Indexed by request code, so slot 0 is an unused empty entry and code 1 reads slot 1.
     * REQUEST_WRITE_SETTINGS has no slot, so it must never reach request or be looked up here.
     */
    private static final String[][] PERMISSIONS = {
            {},
            {Manifest.permission.WRITE_EXTERNAL_STORAGE},
            {Manifest.permission.READ_CONTACTS},
            {Manifest.permission.WRITE_CONTACTS}
    };

    /**
     * The picked contact waits here while WRITE_CONTACTS is asked for.
     */
    private static Intent pickedContact;

    private ActionLauncher() {
    }

    public static void setRingtone(OptionActivity activity) {
        withWriteSettings(activity, activity::setAsRingtone);
    }

    public static void setNotification(OptionActivity activity) {
        withWriteSettings(activity, activity::setAsNotification);
    }

    public static void setAlarm(OptionActivity activity) {
        withWriteSettings(activity, activity::setAsAlarm);
    }

    /**
     * Without write-settings access the system screen opens; handleActivityResult then lets
     * onResume apply the recorded action again.
     */
    private static void withWriteSettings(OptionActivity activity, Runnable action) {
        // Settings.System.canWrite exists only from API 23, and below that the permission is
        // granted at install, so older devices run the action directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(activity)) {
            action.run();
        } else {
            // The package: uri opens this app's own page in the settings screen. The action does
            // not run now; the screen's result comes back with REQUEST_WRITE_SETTINGS.
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
        }
    }

    public static void handleActivityResult(OptionActivity activity, int requestCode) {
        // Any other request code is ignored. The result code is never read, so the flag is set
        // whether or not access was given.
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            activity.setPendingWriteSettingsCheck(true);
        }
    }

    /**
     * Shared storage needs no permission from Android 10 on.
     */
    public static void handleSaveFailure(OptionActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.saveRingtone();
        } else {
            // Below Android 10 the save goes through WRITE_EXTERNAL_STORAGE as request code 1 and
            // calls saveRingtone once that is granted.
            request(activity, REQUEST_SAVE);
        }
    }

    public static void setContactRingtone(OptionActivity activity) {
        request(activity, REQUEST_READ_CONTACTS);
    }

    public static void handleContactPicked(OptionActivity activity, Intent intent) {
        // Stored before the request because the answer may come later through
        // handlePermissionResult, which reaches it through proceed.
        pickedContact = intent;
        request(activity, REQUEST_WRITE_CONTACTS);
    }

    private static void request(OptionActivity activity, int requestCode) {
        String[] permissions = PERMISSIONS[requestCode];
        // There are three outcomes. If every permission is held, the action runs now. If the
        // system would explain a refusal, the activity's rationale callback gets a retry object.
        // Otherwise the system dialog is shown at once.
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            proceed(activity, requestCode);
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, permissions)) {
            // proceed asks the system again with the same request code; cancel reports a denial
            // without asking.
            PermissionRequest retry = new PermissionRequest() {
                @Override
                public void proceed() {
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                }

                @Override
                public void cancel() {
                    denied(activity, requestCode);
                }
            };
            if (requestCode == REQUEST_SAVE) activity.onRationale1(retry);
            else if (requestCode == REQUEST_READ_CONTACTS) activity.onRationale2(retry);
            else activity.onRationale3(retry);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * Only codes 1 to 3 arrive here, so the last branch is the write-contacts step. Example:
     * setContactRingtone with READ_CONTACTS held calls pickContact; a later handleContactPicked
     * with WRITE_CONTACTS held calls onContactPicked.
     */
    private static void proceed(OptionActivity activity, int requestCode) {
        if (requestCode == REQUEST_SAVE) {
            activity.saveRingtone();
        } else if (requestCode == REQUEST_READ_CONTACTS) {
            activity.pickContact();
        } else {
            activity.onContactPicked(pickedContact);
            // Cleared once handed over, so a later grant does not reuse an old pick.
            pickedContact = null;
        }
    }

    private static void denied(OptionActivity activity, int requestCode) {
        if (requestCode == REQUEST_SAVE) activity.onStorageDenied1();
        else if (requestCode == REQUEST_READ_CONTACTS) activity.onStorageDenied2();
        else activity.onStorageDenied3();
    }

    /**
     * A refusal after which the system will not ask again goes to onStorageNeverAskAgainN.
     */
    public static void handlePermissionResult(OptionActivity activity, int requestCode, int[] grantResults) {
        // Codes outside 1 to 3, such as REQUEST_WRITE_SETTINGS, belong to other requests and would
        // index past the end of PERMISSIONS.
        if (requestCode < REQUEST_SAVE || requestCode > REQUEST_WRITE_CONTACTS) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            proceed(activity, requestCode);
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS[requestCode])) {
            denied(activity, requestCode);
        } else if (requestCode == REQUEST_SAVE) {
            activity.onStorageNeverAskAgain1();
        } else if (requestCode == REQUEST_READ_CONTACTS) {
            activity.onStorageNeverAskAgain2();
        } else {
            activity.onStorageNeverAskAgain3();
        }
    }
}
